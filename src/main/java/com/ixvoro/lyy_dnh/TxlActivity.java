/*
 * Lets the user pick a phone contact. initData reads every phone row from the contacts provider,
 * normalizes each number with getPhoneNumber, drops rows without one, sorts by name with a Chinese
 * collator and shows the list through filterData. The filter box calls filterData after each edit,
 * and tapping a row returns the name and cleaned number to the caller as the activity result.
 * getPhoneNumber is public and static, usable without an instance.
 */
package com.ixvoro.lyy_dnh;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.util.ShowDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 手机通讯录：列出手机联系人（可按姓名或号码筛选），点一个返回 RESULT_OK，
 * 附带 "name" 和 "number"（去掉空格、横线和 +86 前缀的号码）。
 */
public class TxlActivity extends BaseActivity {

	private TextView title;// 标题控件
	private TextView tv_right;// 右边控件
	private EditText filter_edit;// 筛选框
	private ListView sortlist;// 联系人列表
	private AAComAdapter<PhoneContact> txlAdapter;
	/** 手机里的全部联系人（按姓名排序） */
	private List<PhoneContact> contactList = new ArrayList<PhoneContact>();

	/** 一条联系人号码 */
	public static class PhoneContact {
		/**
		 * The provider gives one row per phone number, so a contact with two numbers becomes two
		 * entries.
		 */
		public String name = "";
		public String number = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txl);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("手机通讯录");
		title.setTextColor(getResources().getColor(R.color.shen_color));
		tv_right.setVisibility(View.GONE);
		initView();
		initData();
	}

	private void initView() {
		filter_edit = getEt(R.id.filter_edit);
		sortlist = getListview(R.id.sortlist);
		txlAdapter = new AAComAdapter<PhoneContact>(TxlActivity.this,
				R.layout.phone_constacts_item) {
			@Override
			public void convert(AAViewHolder holder, PhoneContact t) {
				holder.setText(R.id.title, t.name);
				holder.setText(R.id.phone, t.number);
			}
		};
		sortlist.setAdapter(txlAdapter);
		sortlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This overload subtracts the list's header count; this list adds no headers, so
				// position maps straight to the filtered row.
				PhoneContact contact = txlAdapter.getItem(sortlist, position);
				Intent intent = new Intent();
				intent.putExtra("name", contact.name);
				intent.putExtra("number", contact.number);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so typing only spaces shows the full list.
				filterData(s.toString().trim());
			}
		});
	}

	/** 读手机联系人 */
	private void initData() {
		// Cleared first so a repeat call does not duplicate contacts; contactList is changed only
		// here and filterData builds new lists from it.
		contactList.clear();
		ContentResolver resolver = getContentResolver();
		Cursor cursor = null;
		try {
			// Only the name and number columns are read, with no selection or sort order; sorting
			// happens below.
			cursor = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] {
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String number = getPhoneNumber(cursor.getString(1));
					// Rows whose number is null or becomes empty after cleanup are skipped.
					if (TextUtils.isEmpty(number)) {
						continue;
					}
					PhoneContact contact = new PhoneContact();
					String name = cursor.getString(0);
					// Null names become "" so the collator and the contains calls in filterData
					// get a string.
					contact.name = name == null ? "" : name;
					contact.number = number;
					contactList.add(contact);
				}
			}
		} catch (Exception e) {
			// 没有通讯录权限时查询会抛 SecurityException
			e.printStackTrace();
			ShowDialog.showToast(this, "读取通讯录失败，请检查通讯录权限！");
		} finally {
			// Closed in finally so the cursor is released even when reading throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		// 中文按拼音顺序排
		final Collator collator = Collator.getInstance(Locale.CHINA);
		Collections.sort(contactList, new Comparator<PhoneContact>() {
			@Override
			public int compare(PhoneContact a, PhoneContact b) {
				return collator.compare(a.name, b.name);
			}
		});
		// Shows the loaded list through the current filter text; an empty box shows all.
		filterData(filter_edit.getText().toString().trim());
	}

	/**
	 * 号码整理成调用方比较用的形式：去掉空格、横线，以及 +86 / 0086 / 86 前缀（仅当剩下 11 位）。
	 * 例如 "+86 138-0013-8000" 得到 "13800138000"。
	 */
	public static String getPhoneNumber(String number) {
		if (number == null) {
			return "";
		}
		String phone = number.replace(" ", "").replace("-", "");
		// "+86" and "0086" are removed whatever length remains, while a bare "86" goes only when
		// the string is 13 characters, e.g. "8613800138000" gives "13800138000" but "86123" stays;
		// a number like "0571-8888 8888" just becomes "057188888888".
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		} else if (phone.startsWith("0086")) {
			phone = phone.substring(4);
		} else if (phone.startsWith("86") && phone.length() == 13) {
			phone = phone.substring(2);
		}
		return phone;
	}

	/** 按姓名或号码筛选，空内容显示全部 */
	private void filterData(String filterStr) {
		List<PhoneContact> filterList = new ArrayList<PhoneContact>();
		if (TextUtils.isEmpty(filterStr)) {
			filterList.addAll(contactList);
		} else {
			for (PhoneContact contact : contactList) {
				// contains matches anywhere in the string, e.g. "0013" matches "13800138000".
				if (contact.name.contains(filterStr)
						|| contact.number.contains(filterStr)) {
					filterList.add(contact);
				}
			}
		}
		// resetData copies filterList into the adapter's own list, so the adapter never holds
		// contactList itself.
		txlAdapter.resetData(filterList);
	}
}
