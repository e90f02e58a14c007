/*
 * Static helpers shared across screens: reading and checking input text, reporting network state
 * with a toast, reading version info, building and comparing yyyy-MM-dd dates, rounded division
 * and unit conversion, and rewriting the local farmer table. Every date helper builds a new
 * SimpleDateFormat per call, so no formatter is shared between threads. SaveDnh copies the
 * caller's list and hands it to a SaveDnhTask. That task builds the rows on a background thread,
 * calls the table delete and then the bulk insert, and finally runs the optional callback on the
 * main thread.
 */
package com.ixvoro.lyy_dnh.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixvoro.lyy_dnh.db.DBHelper;
import com.ixvoro.lyy_dnh.db.DBTableUtil;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 公共静态方法：输入框取值、手机号校验、网络状态、版本号、日期、计算、农户本地表保存等。
 */
public class CommonClass {

	/** 日期框里的日期格式 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** 手机号：1 开头的 11 位数字 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

	/** 物流码：1 位字母 + 9 位数字 */
	private static final Pattern WLM_PATTERN = Pattern.compile("^[a-zA-Z]\\d{9}$");

	/**
	 * 取输入框的内容（去掉首尾空格）
	 */
	public static String getEditText(EditText editText) {
		return editText.getText().toString().trim();
	}

	/**
	 * 是否为手机号（1 开头的 11 位数字）
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches() requires the whole string to fit, so a number with a leading or trailing space
		// fails; a null argument throws.
		return MOBILE_PATTERN.matcher(mobiles).matches();
	}

	/**
	 * 手机号中间 4 位用 **** 代替，例如 13812345678 显示为 138****5678；不是 11 位数字的原样返回
	 */
	public static String hidePhoneNumber(String phone) {
		// The anchors mean only a string of exactly 11 digits is masked; 10 or 12 digits match
		// nothing and come back unchanged.
		return phone.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2");
	}

	/**
	 * 网络是否可用；不可用时提示用户
	 */
	public static boolean NetWorkStatus(Context context) {
		// connectedNetwork gives null both when there is no active network and when it is not yet
		// connected, so either case leads to the toast.
		if (connectedNetwork(context) != null) {
			return true;
		}
		ShowDialog.showToast(context, "当前无网络，请检查网络设置后重试！");
		return false;
	}

	/**
	 * 当前网络类型名称（WIFI、MOBILE 等），没有网络时返回“当前无网络”
	 */
	public static String getNetworkStateName(Context context) {
		NetworkInfo info = connectedNetwork(context);
		if (info == null) {
			return "当前无网络";
		}
		// getTypeName gives the legacy type name of the active network, e.g. WIFI or MOBILE.
		return info.getTypeName();
	}

	/** 当前已连接的网络，没有时为 null */
	private static NetworkInfo connectedNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Requiring isConnected as well means a network that is still connecting counts as no
		// network.
		return info != null && info.isConnected() ? info : null;
	}

	/**
	 * 应用的版本号（versionCode），登录等请求作为 NowVersion 上传
	 */
	public static String getNewVersionCode(String packageName, Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// versionCode is an int turned into text, e.g. 12 becomes "12"; a package name that is
			// not installed yields the empty string instead.
			return String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 应用的版本名称（versionName），显示在门店页
	 */
	public static String getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Unlike getNewVersionCode, this always looks up the app's own package.
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 新版本安装包的下载目录（不存在时创建）
	 */
	public static String getApkPath() {
		// The directory is lyy_dnh/apk under the external storage root; mkdirs also creates the
		// lyy_dnh parent when it is missing.
		File dir = new File(Environment.getExternalStorageDirectory(), "lyy_dnh" + File.separator + "apk");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Map 按键升序排列（请求验签用）
	 */
	public static List<Map.Entry<String, String>> sortMap(Map<String, String> map) {
		// A copy of the entry set is sorted, so the map itself is untouched. String.compareTo
		// orders by character code, so uppercase keys come first, e.g. "Sign" before "appid".
		List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(map.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
				return o1.getKey().compareTo(o2.getKey());
			}
		});
		return list;
	}

	/**
	 * 当前时间 yyyyMMddHHmmss（请求验签用）
	 */
	public static String getDateTime0() {
		// Fourteen digits with no separators; HH means afternoon hours read 13 to 23.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * 今天 yyyy-MM-dd
	 */
	public static String getDateTime3() {
		return formatDate(new Date());
	}

	/**
	 * 今天加 days 天的日期 yyyy-MM-dd（负数为之前，例如 -7 为一周前）
	 */
	public static String getDateTime4(int days) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls the month and year as needed, e.g. adding -7 on the 3rd gives a day
		// in the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return formatDate(calendar.getTime());
	}

	/**
	 * 今天加 months 个月的日期 yyyy-MM-dd（负数为之前，例如 -1 为一个月前）
	 */
	public static String getDateTime5(int months) {
		Calendar calendar = Calendar.getInstance();
		// Adding months clamps the day when the target month is shorter, e.g. -1 from March 31
		// gives the last day of February.
		calendar.add(Calendar.MONTH, months);
		return formatDate(calendar.getTime());
	}

	/**
	 * 今年第一天 yyyy-01-01
	 */
	public static String getDateOfFirstDayByYear() {
		Calendar calendar = Calendar.getInstance();
		// Only the date part matters here, since formatDate drops the time of day.
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		return formatDate(calendar.getTime());
	}

	private static String formatDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(date);
	}

	/**
	 * yyyy-MM-dd 文本转成 Calendar（日期选择框的初值）；解析不了时为今天
	 */
	public static Calendar getCalendar(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			// On a ParseException the calendar keeps the current time, so a malformed or empty
			// date opens the picker on today. Parsing is lenient by default, so an out-of-range
			// month rolls into the next year instead of failing.
			calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * 日期区间是否错误：结束日期早于开始日期（或日期无法解析）时返回 true
	 */
	public static boolean getComparisonTime(String startDate, String endDate) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA);
		try {
			Date start = format.parse(startDate);
			Date end = format.parse(endDate);
			// Equal dates return false, so a one-day range is accepted; only an end strictly
			// before the start counts as an error.
			return end.before(start);
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * 除法，保留 scale 位小数，四舍五入
	 */
	public static double div(double v1, double v2, int scale) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// Going through Double.toString uses the short decimal form rather than the binary
		// expansion of the double. For example, div(10, 3, 2) gives 3.33, and div(1, 8, 2) rounds
		// 0.125 HALF_UP to 0.13. A v2 of 0 throws ArithmeticException.
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g. 3
		// dp at density 1.5 is 4.5 + 0.5, which gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 带颜色的 HTML 文本：&lt;font color='#rrggbb'&gt;text&lt;/font&gt;，交给 Html.fromHtml 显示
	 */
	@SuppressWarnings("deprecation")
	public static String getColorHtmlText(Context context, int colorRes, String text) {
		int color = context.getResources().getColor(colorRes);
		// Masking with 0xFFFFFF drops the alpha byte, and %06x pads to six hex digits, e.g. opaque
		// red 0xFFFF0000 becomes #ff0000. The text is inserted as is, without escaping.
		return "<font color='" + String.format("#%06x", color & 0xFFFFFF) + "'>" + text + "</font>";
	}

	/**
	 * 隐藏输入法键盘
	 */
	public static void hideSoftKeyboard(Activity activity) {
		// With no focused view, the decor view's window token is used instead; it belongs to the
		// same window.
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 打开拨号界面并填好号码
	 */
	public static void setTelephone(Activity activity, String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		activity.startActivity(intent);
	}

	/**
	 * 物流码是否合法（1 位字母 + 9 位数字）；不合法且 isToast 为 true 时提示
	 */
	public static boolean getSMWlmbool(Context context, String wlm, boolean isToast) {
		// The null check comes first, so a missing code is reported like a malformed one instead
		// of throwing, e.g. A123456789 passes and 123456789A fails.
		if (wlm != null && WLM_PATTERN.matcher(wlm).matches()) {
			return true;
		}
		if (isToast) {
			ShowDialog.showToast(context, "输入的物流码为空或有问题，请检查后重新输入！");
		}
		return false;
	}

	/**
	 * 农户本地表保存完成的回调
	 */
	public interface onSaveDnh {
		/**
		 * Called on the main thread after the background write has returned.
		 */
		void onPostExecute();
	}

	/**
	 * 用 list 替换本地农户表 Dnh_DBtable 的内容（按顺序每个农户一行，syncData 为农户 JSON）。
	 * 在后台写入，写完后（onSave 不为 null 时）在主线程回调。
	 */
	public static void SaveDnh(Context context, List<FarmerSyncInfo> list, onSaveDnh onSave) {
		// The user id is read once, on the calling thread, and written into every row of this
		// save.
		String userid = CommonMethod_Share.getFrShare(context, "USER_ID");
		// 复制一份，调用者之后再改自己的列表不影响这次保存
		new SaveDnhTask(context, userid, new ArrayList<FarmerSyncInfo>(list), onSave).execute();
	}

	/**
	 * Holds the context, user id, copied list and callback for one save; each SaveDnh call creates
	 * and runs a new task.
	 */
	private static class SaveDnhTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private String userid;
		private List<FarmerSyncInfo> list;
		private onSaveDnh onSave;

		SaveDnhTask(Context context, String userid, List<FarmerSyncInfo> list, onSaveDnh onSave) {
			this.context = context;
			this.userid = userid;
			this.list = list;
			this.onSave = onSave;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// All rows are built before any database call. Columns follow Dnh_DBtabname: user id,
			// farmer id, then the farmer as JSON.
			List<ContentValues> valuesList = new ArrayList<ContentValues>();
			for (int i = 0; i < list.size(); i++) {
				FarmerSyncInfo farmer = list.get(i);
				ContentValues values = new ContentValues();
				values.put(DBHelper.Dnh_DBtabname[0], userid);
				values.put(DBHelper.Dnh_DBtabname[1], farmer.FarmerID);
				values.put(DBHelper.Dnh_DBtabname[2], GsonUtil.GsonString(farmer));
				valuesList.add(values);
			}
			DBTableUtil dbTableUtil = new DBTableUtil(context);
			// The delete call runs before the insert, so the rows written here are not caught by
			// it; an empty list still triggers the delete.
			dbTableUtil.deleteTableByName(DBHelper.Dnh_DBtable);
			dbTableUtil.add_Fast(DBHelper.Dnh_DBtable, valuesList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null callback is allowed when the caller does not need to know when saving ends.
			if (onSave != null) {
				onSave.onPostExecute();
			}
		}
	}
}
