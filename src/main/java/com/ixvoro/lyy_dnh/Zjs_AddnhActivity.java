/*
 * Lets the user enter one farmer (phone, name, village, acreage, yearly purchase amount and unit),
 * appends it to a list passed in as JSON, and hands the whole list back as the activity result. A
 * local cache of farmer records, loaded from the database in initData, fills in the form when a
 * typed phone matches exactly and backs a name search popup. When a result arrives for request
 * code 1001, a two-step server sync runs. First SyncFarmerList fetches changes since the stored
 * LASTUPDATETIME and merges them into the cache. Then initCheckSyncData sends an MD5 of the sorted
 * IDs and hash codes, and CheckSyncData replaces and saves the cache if records come back. Both
 * tasks share one progress dialog and run as AsyncTask, so their result callbacks touch the cache
 * on the main thread.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.db.DBHelper;
import com.ixvoro.lyy_dnh.db.DBTableUtil;
import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.FarmerSyncCheck;
import com.ixvoro.lyy_dnh.message.FarmerSyncData;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerIntroducCardSub;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.MD5Util;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/*
 * 添加农户
 */
public class Zjs_AddnhActivity extends BaseActivity {
	private TextView tv_title;
	private LinearLayout lin_gml;
	private LinearLayout ll_txl;
	private Button btn_sure;

	private EditText et_addry_gml;
	private EditText et_phone;
	private EditText et_name;
	private EditText et_cz;
	private EditText et_ms;
	private ImageView iv_search;

	/**
	 * In-memory copy of the locally stored farmers. The phone watcher and the name search read it,
	 * and the two sync tasks merge into it or replace it.
	 */
	private List<FarmerSyncInfo> dbDnhdaList = new ArrayList<FarmerSyncInfo>();
	private List<FarmerSyncCheck> dnhSyncList = new ArrayList<FarmerSyncCheck>();

	/**
	 * Default title, kept when no non-empty "title" value is supplied.
	 */
	private String title_text = "填写详细信息";
	/**
	 * Mode value. "0" shows the purchase amount row and closes the screen after one successful
	 * add; any other value keeps the screen open for more entries.
	 */
	private String type = "";
	/**
	 * Phone of the introducing person. A farmer with the same number is refused.
	 */
	private String tel = "";
	private TextView tv_addchry_gml;
	/**
	 * Farmers collected so far, seeded from the "list" value. Every successful add is appended,
	 * and the full list is returned under "item".
	 */
	private List<T_FarmerIntroducCardSub> list = new ArrayList<>();
	Gson gson;
	private LoadingDialog progressDialog;
	/**
	 * The task references are kept in fields so the progress dialog's cancel listener can cancel
	 * the running task.
	 */
	SyncFarmerList syncFarmerList;
	CheckSyncData checkSyncData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zjs_add_nh);
		// Each value read through getInt replaces its default only when it is non-empty.
		if (!TextUtils.isEmpty(getInt("title"))) {
			title_text = getInt("title");
		}
		if (!TextUtils.isEmpty(getInt("type"))) {
			type = getInt("type");
		}
		if (!TextUtils.isEmpty(getInt("tel"))) {
			tel = getInt("tel");
		}
		if (!TextUtils.isEmpty(getInt("list"))) {
			list = GsonUtil.GsonToList(getInt("list"),
					T_FarmerIntroducCardSub.class);
		}
		// Gson and the dialog must exist before any sync task runs. The cache is filled last and
		// stays empty until initData finishes.
		initVariable();
		initView();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);

	}

	private void initView() {
		tv_title = getTe(R.id.tv_title);
		tv_title.setText(title_text);
		lin_gml = getLine(R.id.lin_gml);
		// Only mode "0" shows the yearly purchase row.
		lin_gml.setVisibility("0".equals(type) ? View.VISIBLE : View.GONE);
		btn_sure = getBtn(R.id.btn_add_sure);
		tv_addchry_gml = getTe(R.id.tv_addchry_gml);
		et_addry_gml = getEt(R.id.et_addry_gml);
		et_phone = getEt(R.id.et_add_phone);
		et_name = getEt(R.id.et_add_name);
		et_cz = getEt(R.id.et_add_cz);
		et_ms = getEt(R.id.et_add_ms);
		ll_txl = getLine(R.id.ll_add_dnhda_txl);
		iv_search = getImgview(R.id.iv_addry_search);

		btn_sure.setOnClickListener(onClick);
		ll_txl.setOnClickListener(onClick);
		tv_addchry_gml.setOnClickListener(onClick);
		iv_search.setOnClickListener(onClick);
		// 添加监听事件
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Every text change rescans the whole cache. Only an exact Mobile match fills
					// name, village and acreage; if several records share the number, the last one
					// in the list wins.
					if (!TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
						for (int i = 0; i < dbDnhdaList.size(); i++) {
							if (CommonClass.getEditText(et_phone).equals(
									dbDnhdaList.get(i).Mobile)) {
								et_name.setText(dbDnhdaList.get(i).RealName);
								et_cz.setText(dbDnhdaList.get(i).Village);
								et_ms.setText(dbDnhdaList.get(i).Mu + "");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	// 查找本地存储的所有农户
	private void initData() {
		dbDnhdaList.clear();
		DBTableUtil db_util = new DBTableUtil(this);
		// Each row holds one farmer as JSON in the column at index 2 of Dnh_DBtabname, which is
		// parsed back into FarmerSyncInfo. An empty table leaves the cache empty.
		List<Map<String, String>> mapList = db_util.find("Dnh_DBtable",
				DBHelper.Dnh_DBtabname, null, null);
		for (int i = 0; i < mapList.size(); i++) {
			String dnhdaData = mapList.get(i).get(DBHelper.Dnh_DBtabname[2]);
			FarmerSyncInfo farmerSyncInfo = GsonUtil.GsonToBean(dnhdaData,
					FarmerSyncInfo.class);
			dbDnhdaList.add(farmerSyncInfo);
		}
	}

	// 增量同步
	private void initSyncByTime() {
		// Asks the server only for farmers changed since the stored LASTUPDATETIME. SyncFarmerList
		// handles the response.
		String lastUpdateTime = CommonMethod_Share
				.getFrShare(this, "LASTUPDATETIME");
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/SyncFarmerByTime");
		msgRequest.add("ClientLastUpdateTime", lastUpdateTime);
		msgRequest.add("RetailerID",
				CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserId",
				CommonMethod_Share.getFrShare(this, "USER_ID"));

		syncFarmerList = new SyncFarmerList();
		syncFarmerList.execute(msgRequest);
	}

	// 校验同步
	private void initCheckSyncData(List<FarmerSyncInfo> lstFarmerSyncInfo) {
		// The list is sorted in place, so when called with dbDnhdaList the cache itself is
		// reordered. Sorting by FarmerID makes the digest independent of the order in which
		// records were merged.
		Collections.sort(lstFarmerSyncInfo, new Comparator<FarmerSyncInfo>() {
			// 按FarmerID升序排序
			public int compare(FarmerSyncInfo o1, FarmerSyncInfo o2) {
				return o1.FarmerID.compareTo(o2.FarmerID);
			}
		});
		// Only FarmerID and HashCode of each record go into the digest, so other fields do not
		// affect it.
		List<FarmerSyncCheck> dnhSyncList = new ArrayList<FarmerSyncCheck>();
		for (int i = 0; i < lstFarmerSyncInfo.size(); i++) {
			FarmerSyncCheck farmerSyncCheck = new FarmerSyncCheck();
			farmerSyncCheck.FarmerID = lstFarmerSyncInfo.get(i).FarmerID;
			farmerSyncCheck.HashCode = lstFarmerSyncInfo.get(i).HashCode;
			dnhSyncList.add(farmerSyncCheck);

		}

		// The JSON array of {FarmerID, HashCode} pairs is reduced to one MD5 string, and only this
		// digest is sent, not the records.
		String md5 = MD5Util.MD5(GsonUtil.GsonString(dnhSyncList));
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/SyncFarmerCheckHashCode");
		msgRequest.add("HashCode", md5);
		msgRequest.add("RetailerID",
				CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserId",
				CommonMethod_Share.getFrShare(this, "USER_ID"));

		checkSyncData = new CheckSyncData();
		checkSyncData.execute(msgRequest);
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Request code 1002 ties the contact picker's answer to onActivityResult.
			if (v == ll_txl) {
				Intent intent = new Intent(Zjs_AddnhActivity.this,
						TxlActivity.class);
				startActivityForResult(intent, 1002);
			}
			if (v == btn_sure) {
				// 判断是否填写
				if (TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
					ShowDialog.showToast(Zjs_AddnhActivity.this, "请输入手机号！");
					return;
				}
				// 判断手机格式
				if (!CommonClass.isMobileNO(CommonClass.getEditText(et_phone))) {
					ShowDialog
							.showToast(Zjs_AddnhActivity.this, "请输入正确格式的手机号！");
					return;
				}
				// 判断是否与转介绍人同一人
				if (tel.equals(CommonClass.getEditText(et_phone))) {
					ShowDialog.showToast(Zjs_AddnhActivity.this, "转介绍人不能与农户为同一人!");
					return;
				}
				if (TextUtils.isEmpty(CommonClass.getEditText(et_name))) {
					ShowDialog.showToast(Zjs_AddnhActivity.this, "请输入姓名！");
					return;
				}
				if (TextUtils.isEmpty(CommonClass.getEditText(et_cz))) {
					ShowDialog.showToast(Zjs_AddnhActivity.this, "请输入村庄！");
					return;
				}
				if (TextUtils.isEmpty(CommonClass.getEditText(et_ms))) {
					ShowDialog.showToast(Zjs_AddnhActivity.this, "请输入亩数！");
					return;
				}
				// 判断亩数是否正确
				try {
					// Acreage above 10000 is refused. A non-integer value such as "12.5" makes
					// parseInt throw; the toast is shown but the flow continues, and the
					// Integer.valueOf step below then fails again and returns.
					if (Integer.parseInt(CommonClass.getEditText(et_ms)) > 10000) {
						ShowDialog.showToast(Zjs_AddnhActivity.this,
								"请核对亩数是否正确！");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ShowDialog.showToast(Zjs_AddnhActivity.this, "请核对亩数是否正确！");
				}
				// 判断年购买量
				if (TextUtils.isEmpty(CommonClass.getEditText(et_addry_gml))) {
					// An empty purchase amount becomes "0", so the Integer.valueOf below yields 0
					// instead of throwing.
					et_addry_gml.setText("0");
				}
				T_FarmerIntroducCardSub bean = new T_FarmerIntroducCardSub();
				bean.RealName = CommonClass.getEditText(et_name);
				bean.Mobile = CommonClass.getEditText(et_phone);
				bean.Village = CommonClass.getEditText(et_cz);
				bean.ProductUnit = tv_addchry_gml.getText().toString();
				try {
					bean.Mu = Integer.valueOf(CommonClass.getEditText(et_ms));
					bean.BuyCountAll = Integer.valueOf(CommonClass
							.getEditText(et_addry_gml));
				} catch (Exception e) {
					e.printStackTrace();
					ShowDialog.showToast(Zjs_AddnhActivity.this, "请核对亩数是否正确！");
					return;
				}
				// Duplicate detection relies on T_FarmerIntroducCardSub.equals against every entry
				// already collected, including those passed in.
				if (list.contains(bean)) {
					ShowDialog.showToast(Zjs_AddnhActivity.this,
							"该手机号已存在，请勿重复添加！");
					return;
				} else {
					list.add(bean);
				}
				Intent intent = new Intent();
				// setResult is repeated after each add, so the caller receives the latest full
				// list whenever this screen closes.
				intent.putExtra("item", GsonUtil.GsonString(list));
				setResult(RESULT_OK, intent);
				// 判断是跳转到页面还是重新填写
				if ("0".equals(type)) {
					finish();
				} else {
					// Resets the unit to its default text and clears the form for the next farmer.
					// The collected list keeps the earlier entries.
					tv_addchry_gml.setText("盒");
					et_addry_gml.setText("");
					et_phone.setText("");
					et_name.setText("");
					et_cz.setText("");
					et_ms.setText("");
					ShowDialog.showToast(Zjs_AddnhActivity.this, "农户添加成功");
				}
			}
			if (Zjs_AddnhActivity.this.tv_addchry_gml == v) {
				initGmTypeK(v);
			}
			if (iv_search == v) {
				// Matches are found by substring against RealName and shown in a popup anchored to
				// the name field.
				if (!TextUtils.isEmpty(CommonClass.getEditText(et_name))) {
					List<FarmerSyncInfo> list = new ArrayList<>();
					for (int i = 0; i < dbDnhdaList.size(); i++) {
						if (dbDnhdaList.get(i).RealName.contains(CommonClass
								.getEditText(et_name))) {
							list.add(dbDnhdaList.get(i));
						}
					}
					if (list.size() == 0) {
						ShowDialog.showToast(myActivity, "为查询到内容！");
					} else {
						initItemList(et_name, list);
					}
				} else {
					ShowDialog.showToast(myActivity, "请输入姓名进行搜索！");
				}
			}
		}

	};

	/*
	 * 选择购买单位
	 */
	protected void initGmTypeK(View v) {
		// The popup is as wide as the tapped unit field. Each of the four options copies its own
		// text into that field and dismisses the popup.
		View popView = getLayoutInflater().inflate(R.layout.popwindow_gmtype_item,
				null);

		final PopupWindow popupWindow = new PopupWindow(popView,
				v.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView tv_pop_he = (TextView) popView.findViewById(R.id.tv_pop_he);
		TextView tv_pop_jian = (TextView) popView.findViewById(R.id.tv_pop_jian);
		TextView tv_pop_bao = (TextView) popView.findViewById(R.id.tv_pop_bao);
		TextView tv_pop_ping = (TextView) popView.findViewById(R.id.tv_pop_ping);
		android.view.View.OnClickListener oListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (v instanceof TextView) {
					TextView textView = (TextView) v;
					String text = textView.getText().toString();
					tv_addchry_gml.setText(text);
				}
			}
		};
		tv_pop_he.setOnClickListener(oListener);
		tv_pop_jian.setOnClickListener(oListener);
		tv_pop_bao.setOnClickListener(oListener);
		tv_pop_ping.setOnClickListener(oListener);
		popupWindow.setTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// 动画效果
		popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.showAsDropDown(v);

	}

	// 弹出模糊匹配的内容
	protected void initItemList(View v, List<FarmerSyncInfo> list) {
		View popView = getLayoutInflater().inflate(R.layout.popwindow_item_list,
				null);

		final PopupWindow popupWindow = new PopupWindow(popView,
				v.getWidth() * 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ListView mlistview = (ListView) popView.findViewById(R.id.mlistview);

		final AAComAdapter<FarmerSyncInfo> adapter = new AAComAdapter<FarmerSyncInfo>(
				myActivity, R.layout.popwindow_item_list_item) {
			@Override
			public void convert(AAViewHolder holder, FarmerSyncInfo t) {
				holder.setText(R.id.tv_name, t.RealName + " " + t.Mobile);
			}
		};
		adapter.resetData(list);
		mlistview.setAdapter(adapter);
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a row fills all four fields. Setting et_phone also fires the phone
				// watcher, which finds the same record and writes the same values again.
				popupWindow.dismiss();
				// 获取信息
				et_name.setText(adapter.getItem(position).RealName);
				et_phone.setText(adapter.getItem(position).Mobile);
				et_cz.setText(adapter.getItem(position).Village);
				et_ms.setText(adapter.getItem(position).Mu + "");

			}
		});
		popupWindow.setTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// 动画效果
		popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup is twice the anchor width and shifted left by half of it. For a 300 px name
		// field it is 600 px wide and starts 150 px left of the field's left edge.
		popupWindow.showAsDropDown(v, -(v.getWidth() / 2), 0);

	}
	/*
	 * 重写onActivityResult
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Code 1001 clears the phone field and starts the incremental sync, which then chains
			// into the check sync.
			if (requestCode == 1001) {
				et_phone.setText("");
				initSyncByTime();
			}
			if (requestCode == 1002) {
				// The name is written before the phone. If the picked number matches a cached
				// farmer, the phone watcher then replaces the name with the cached RealName.
				et_name.setText(data.getStringExtra("name"));
				et_phone.setText(data.getStringExtra("number"));
			}
		}
	}

	/**
	 * First sync step. It fetches changed farmers, merges them into dbDnhdaList by index, and then
	 * starts the hash check.
	 */
	class SyncFarmerList extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse msg = null;
			try {
				// Any exception becomes a null result, which onPostExecute reports as a timeout
				// alert.
				msg = MyHttpReq.GetReturnMsg(params[0], Zjs_AddnhActivity.this);
			} catch (Exception e) {
			}
			return msg;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog
							.showAlert(Zjs_AddnhActivity.this, "访问超时，请重试！");
				} else {
					// The success flag is compared as the string "true"; any other value shows the
					// server message as a toast.
					if (result.success.equals("true")) {
						FarmerSyncData farmerSyncData = gson.fromJson(
								result.message, FarmerSyncData.class);
						// LASTUPDATETIME advances only when records came back, so an empty
						// response keeps the old time for the next request.
						if (farmerSyncData.lstFarmerSyncInfo.size() != 0) {
							CommonMethod_Share.setToShare(Zjs_AddnhActivity.this,
									"LASTUPDATETIME",
									farmerSyncData.LastUpdateTime);
							for (int i = 0; i < farmerSyncData.lstFarmerSyncInfo
									.size(); i++) {
								FarmerSyncInfo farmerSyncInfo = farmerSyncData.lstFarmerSyncInfo
										.get(i);
								// The entry equal under FarmerSyncInfo.equals (same FarmerID) is
								// overwritten with the new data; a new farmer is appended.
								int index = dbDnhdaList
										.indexOf(farmerSyncInfo);
								if (index == -1) {
									dbDnhdaList.add(farmerSyncInfo);
								} else {
									dbDnhdaList.set(index, farmerSyncInfo);
								}
							}
						}
						// The check sync runs after every successful incremental response, even
						// when nothing changed.
						initCheckSyncData(dbDnhdaList);
					} else {
						ShowDialog.showToast(Zjs_AddnhActivity.this, result.message);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The dialog is shared with CheckSyncData. Each task's onPreExecute replaces the
				// cancel listener, so cancelling the dialog stops whichever task showed it last.
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								syncFarmerList.cancel(true);
							}
						});
				progressDialog.setMsg("正在同步列表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Second sync step. It sends the digest built in initCheckSyncData and persists the resulting
	 * cache.
	 */
	class CheckSyncData extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse msg = null;
			try {
				// As in SyncFarmerList, a failed request yields null and is reported as a timeout.
				msg = MyHttpReq.GetReturnMsg(params[0], Zjs_AddnhActivity.this);
			} catch (Exception e) {
			}
			return msg;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(Zjs_AddnhActivity.myActivity,
							"访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						FarmerSyncData farmerSyncData
						= gson.fromJson(result.message,
								FarmerSyncData.class);
						// Records returned here replace the whole cache rather than being merged,
						// and LASTUPDATETIME is taken from the same message.
						if (farmerSyncData.lstFarmerSyncInfo.size() != 0) {
							CommonMethod_Share.setToShare(
									Zjs_AddnhActivity.myActivity,
									"LASTUPDATETIME",
									gson.fromJson(result.message,
											FarmerSyncData.class).LastUpdateTime);
							dbDnhdaList.clear();
							dbDnhdaList.addAll(farmerSyncData.lstFarmerSyncInfo);
						}
						// On every successful response the cache, whether replaced or not, is
						// written back through SaveDnh, so the sorted and merged list from the
						// first step is stored.
						CommonClass.SaveDnh(Zjs_AddnhActivity.this, dbDnhdaList, null);
					} else {
						ShowDialog
								.showToast(Zjs_AddnhActivity.myActivity, result.message);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								checkSyncData.cancel(true);
							}
						});
				progressDialog.setMsg("正在检测同步列表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
