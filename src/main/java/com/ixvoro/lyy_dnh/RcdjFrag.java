/*
 * Lets an operator register a farmer's purchase, submit it to the server and keep the local farmer
 * records in step with the server. Farmer records are read from the local database into
 * dbDnhdaList. A matching phone number or a name search fills the form and sets farmerID, which
 * drives GetFarmerInfo to show past purchases and a running total. The IsUseScanWLM flag chooses
 * between a typed quantity with a unit and a list of codes entered by hand or by the scanner, and
 * the same flag decides what initTjDj sends. After a successful TjFarmerInfo submission for a
 * phone not in the local list, SyncFarmerList fetches changes since the stored time, then
 * CheckSyncData sends an MD5 of the sorted ID and hash pairs, may replace the local list, and
 * saves it; all four tasks share one progressDialog and one gson.
 */
package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.db.DBHelper;
import com.ixvoro.lyy_dnh.db.DBTableUtil;
import com.ixvoro.lyy_dnh.db.TestDBHelper;
import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.FarmerSyncCheck;
import com.ixvoro.lyy_dnh.message.FarmerSyncData;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords;
import com.ixvoro.lyy_dnh.message.T_FarmerRecords;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.MD5Util;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog.showTwoBtnfaec;
import com.ixvoro.lyy_dnh.view.ZdyEditText;
import com.ixvoro.lyy_dnh.view.ZdyListView;
import com.ixvoro.lyy_dnh.zxing.view.MipcaActivityCapture;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class RcdjFrag extends Fragment {
	private EditText et_rcdj_wlm, et_phone, et_name, et_cz, et_gml, et_ms;
	private ImageView img_sys, iv_namesearch;
	private Button btn_tjwlm, btn_tj;
	private TextView tv_ljgm, tv_gmjs, tv_gmltype;
	private LinearLayout lin_sr, lin_sm, ll_txl;
	private ZdyListView mlistview, rslv;
	private View wnr;
	private List<T_FarmerBuyRecords> list = new ArrayList<T_FarmerBuyRecords>();
	/**
	 * Initial backing list of rcdjAdapter; the purchase history rows that GetFarmerInfo receives
	 * are swapped in through resetData rather than added here.
	 */
	private List<T_FarmerBuyRecords> rcdjList = new ArrayList<T_FarmerBuyRecords>();
	// 数据库电农户档案数据
	private List<FarmerSyncInfo> dbDnhdaList = new ArrayList<FarmerSyncInfo>();
	private List<FarmerSyncCheck> dnhSyncList = new ArrayList<FarmerSyncCheck>();
	/**
	 * An empty value means no farmer is matched, and initGetGmlInfo then skips the server query;
	 * it is set by the phone watcher or by picking a name in the search popup.
	 */
	private String farmerID = "";
	/**
	 * Unit sent with every submission; it starts as 盒 and is replaced by the unit saved at the
	 * last submit (GML_XSDW) or by a choice in the unit popup.
	 */
	private String ProductUnit = "盒";
	private LoadingDialog progressDialog;
	Gson gson;
	/**
	 * These five lists are parallel: index i in each describes the same matched record, and the
	 * name popup reads all five at the same index, so they must always be cleared and filled
	 * together.
	 */
	private List<String> dbNameList = new ArrayList<String>();
	private List<String> dbFarmerIdList = new ArrayList<String>();
	private List<String> dbPhoneList = new ArrayList<String>();
	private List<String> dbCzList = new ArrayList<String>();
	private List<String> dbMsList = new ArrayList<String>();
	/**
	 * Unit saved under GML_XSDW by the submit button; when it is non-empty it overrides the
	 * default ProductUnit on start.
	 */
	private String purchaseUnit = "";
	/**
	 * Codes for the purchase being entered; the scanner result replaces the whole list, a tap on a
	 * row removes one entry, and a successful submission clears it.
	 */
	private List<String> ewmlist = new ArrayList<String>();
	private TestDBHelper testDBHelper;
	/**
	 * Shows ewmlist in mlistview; the row layout is shared with the history list, but the quantity
	 * view is hidden.
	 */
	private AAComAdapter<String> adapter;
	private AAComAdapter<T_FarmerBuyRecords> rcdjAdapter;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rcdjfrag, container, false);

		testDBHelper = new TestDBHelper(getActivity());

		lin_sr = (LinearLayout) view.findViewById(R.id.lin_sr);
		lin_sm = (LinearLayout) view.findViewById(R.id.lin_sm);
		// A value of 1 shows the code panel and hides manual entry; the submit checks and initTjDj
		// test the same flag, so what is visible always matches what is validated and sent.
		if (CommonMethod_Share.getIndexPageInfo(getActivity()).IsUseScanWLM == 1) {
			lin_sr.setVisibility(View.GONE);
			lin_sm.setVisibility(View.VISIBLE);
		} else {
			lin_sr.setVisibility(View.VISIBLE);
			lin_sm.setVisibility(View.GONE);
		}

		et_rcdj_wlm = (EditText) view.findViewById(R.id.et_rcdj_wlm);
		btn_tjwlm = (Button) view.findViewById(R.id.btn_tjwlm);
		tv_gmjs = (TextView) view.findViewById(R.id.tv_gmjs);
		img_sys = (ImageView) view.findViewById(R.id.img_sys);
		mlistview = (ZdyListView) view.findViewById(R.id.mlistview);
		rslv = (ZdyListView) view.findViewById(R.id.rcdj_list);
		// wnr is the empty view of the history list, so it shows only while there are no rows, and
		// tapping it reruns initGetGmlInfo.
		wnr = view.findViewById(R.id.view);
		wnr.setOnClickListener(onClick);
		rslv.setEmptyView(wnr);

		purchaseUnit = CommonMethod_Share.getFrShare(getActivity(), "GML_XSDW");

		btn_tj = (Button) view.findViewById(R.id.btn_rcdj_tj);
		tv_gmltype = (TextView) view.findViewById(R.id.tv_rcdjfrag_gml);
		tv_ljgm = (TextView) view.findViewById(R.id.tv_rcdj_ljgm);

		et_phone = (EditText) view.findViewById(R.id.et_rcdj_phone);
		et_name = (ZdyEditText) view.findViewById(R.id.et_rcdj_name);
		et_cz = (EditText) view.findViewById(R.id.et_rcdj_cz);
		et_ms = (EditText) view.findViewById(R.id.et_rcdj_ms);
		et_gml = (EditText) view.findViewById(R.id.et_rcdj_gml);
		ll_txl = (LinearLayout) view.findViewById(R.id.ll_rcdj_txl);
		iv_namesearch = (ImageView) view.findViewById(R.id.iv_addry_search);

		// The village field starts with the village from the last successful submission, which
		// TjFarmerInfo stores under RCDJCZ.
		et_cz.setText(CommonMethod_Share.getFrShare(getActivity(), "RCDJCZ"));

		if (!TextUtils.isEmpty(purchaseUnit)) {
			tv_gmltype.setText(purchaseUnit);
			ProductUnit = purchaseUnit;
		}

		tv_gmltype.setOnClickListener(onClick);
		btn_tj.setOnClickListener(onClick);
		ll_txl.setOnClickListener(onClick);
		iv_namesearch.setOnClickListener(onClick);
		img_sys.setOnClickListener(onClick);
		btn_tjwlm.setOnClickListener(onClick);

		// Any touch on the village field wipes its text; returning false lets the EditText still
		// handle the touch, so focus and the keyboard behave normally.
		et_cz.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				et_cz.setText("");
				et_cz.setHint("村庄");
				return false;
			}
		});

		// initVariable must run before any request because every task uses gson and
		// progressDialog, and initView must create the adapters before initData's phone watcher
		// can deliver results into them.
		initVariable();
		initView();
		initData();

		return view;
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(getActivity());
	}

	private void initView() {
		// Each history row shows the time and the count joined to its unit, so BuyCount 3 with
		// unit 盒 is shown as "3盒".
		rcdjAdapter = new AAComAdapter<T_FarmerBuyRecords>(getActivity(), R.layout.rcdj_list_item, rcdjList, false) {

			@Override
			public void convert(AAViewHolder holder, T_FarmerBuyRecords t) {
				holder.setText(R.id.tv_rcdj_item_date, t.AddTime);
				holder.setText(R.id.tv_rcdj_item_gml, new StringBuilder().append(t.BuyCount).append(t.ProductUnit).toString());
			}
		};
		rslv.setAdapter(rcdjAdapter);
		
		adapter = new AAComAdapter<String>(getActivity(), R.layout.rcdj_list_item) {

			@Override
			public void convert(AAViewHolder holder, String t) {
				holder.setText(R.id.tv_rcdj_item_date, t);
				holder.getTV(R.id.tv_rcdj_item_gml).setVisibility(View.GONE);
			}
		};
		mlistview.setAdapter(adapter);
		// Tapping a code asks for confirmation, and only "确定" removes the entry at the tapped
		// position from ewmlist and refreshes the list and the "N件" count.
		mlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				ShowDialog.showTwoBtn(getActivity(), "温馨提示：", "确定删除物流码：" + adapter.getItem(position) + "吗？", "确定", "取消", new showTwoBtnfaec() {

					@Override
					public void Clickpos() {
						ewmlist.remove(position);
						adapter.resetData(ewmlist);
						tv_gmjs.setText(new StringBuilder().append(ewmlist.size()).append("件").toString());
					}

					@Override
					public void Clickneg() {

					}
				});

			}
		});
	}

	private void initData() {
		// farmerID is still empty here, so this first call only resets the total label to "0包" and
		// starts no request.
		try {
			initGetGmlInfo();
			dbDnhdaList.clear();
			dnhSyncList.clear();
			// Each row of Dnh_DBtable holds one farmer as JSON in column index 2 of Dnh_DBtabname,
			// which is parsed back into a FarmerSyncInfo.
			List<Map<String, String>> mapList = new DBTableUtil(getActivity()).find("Dnh_DBtable", DBHelper.Dnh_DBtabname, null, null);
			for (int i = 0; i < mapList.size(); i++) {
				String dnhdaData = mapList.get(i).get(DBHelper.Dnh_DBtabname[2]);
				FarmerSyncInfo farmerSyncInfo = GsonUtil.GsonToBean(dnhdaData, FarmerSyncInfo.class);
				dbDnhdaList.add(farmerSyncInfo);
			}
			// The watcher is registered inside the same try, so an exception while reading or
			// parsing the stored rows leaves the phone field without auto-fill.
			et_phone.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
						for (int i = 0; i < dbDnhdaList.size(); i++) {
							if (CommonClass.getEditText(et_phone).equals(dbDnhdaList.get(i).Mobile)) {
								farmerID = dbDnhdaList.get(i).FarmerID;
								et_name.setText(dbDnhdaList.get(i).RealName);
								et_cz.setText(dbDnhdaList.get(i).Village);
								et_ms.setText(String.valueOf(dbDnhdaList.get(i).Mu));
								initGetGmlInfo();
								break;
							} else {
								farmerID = "";
							}
						}
					} else {
						farmerID = "";
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
						et_name.setText("");
						et_cz.setText("");
						et_gml.setText("");
						et_ms.setText("");
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取农户购买信息
	private void initGetGmlInfo() {
		// With no matched farmer only the total label is reset to "0包"; the history adapter is
		// left as it is.
		if (!TextUtils.isEmpty(farmerID)) {
			MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetFarmerInfo");
			msgRequest.add("FarmerID", farmerID);
			msgRequest.add("AppType", "YX");
			msgRequest.add("UserId", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));

			// A new task is created for each call and kept in the field, because the shared
			// dialog's cancel listener cancels whatever instance the field holds.
			getFarmerInfo = new GetFarmerInfo();
			getFarmerInfo.execute(msgRequest);
		} else {
			tv_ljgm.setText("0包");
		}
	}

	private void initTjDj() {
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/AddFarmerBuyRecords");
		msgRequest.add("AppType", "YX");
		// RetailerID and UserID are both filled from the stored USER_ID.
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(getActivity(), "ACCOUNT_ID"));
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		msgRequest.add("FarmerMobile", CommonClass.getEditText(et_phone));
		msgRequest.add("FarmerRealName", CommonClass.getEditText(et_name));
		msgRequest.add("FarmerVillage", CommonClass.getEditText(et_cz));
		msgRequest.add("FarmerMu", CommonClass.getEditText(et_ms));
		msgRequest.add("ProductUnit", ProductUnit);
		// Manual mode sends the typed count with an empty jsonInfo; code mode sends a count of "0"
		// and the codes as a JSON array, for example two codes A1 and B2 become ["A1","B2"].
		if (CommonMethod_Share.getIndexPageInfo(getActivity()).IsUseScanWLM != 1) {
			msgRequest.add("FarmerBuyCount", CommonClass.getEditText(et_gml));
			msgRequest.add("jsonInfo", "");
		} else {
			msgRequest.add("FarmerBuyCount", "0");
			msgRequest.add("jsonInfo", GsonUtil.GsonString(ewmlist));
		}

		tjFarmerInfo = new TjFarmerInfo();
		tjFarmerInfo.execute(msgRequest);
	}

	private void initSyncByTime() {
		// The time stored by the previous sync makes this an incremental request for changes after
		// that moment.
		String lastUpdateTime = CommonMethod_Share.getFrShare(getActivity(), "LASTUPDATETIME");
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SyncFarmerByTime");
		msgRequest.add("ClientLastUpdateTime", lastUpdateTime);
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserId", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		syncFarmerList = new SyncFarmerList();
		syncFarmerList.execute(msgRequest);
	}

	private void initCheckSyncData(List<FarmerSyncInfo> lstFarmerSyncInfo) {

		// 对集合中的元素进行排序
		Collections.sort(lstFarmerSyncInfo, new Comparator<FarmerSyncInfo>() {
			@Override
			public int compare(FarmerSyncInfo o1, FarmerSyncInfo o2) {
				return o1.FarmerID.compareTo(o2.FarmerID);
			}
		});

		// This local list hides the field of the same name; only the FarmerID and HashCode of each
		// record go into the digest.
		List<FarmerSyncCheck> dnhSyncList = new ArrayList<FarmerSyncCheck>();
		for (int i = 0; i < lstFarmerSyncInfo.size(); i++) {
			FarmerSyncCheck farmerSyncCheck = new FarmerSyncCheck();
			farmerSyncCheck.FarmerID = lstFarmerSyncInfo.get(i).FarmerID;
			farmerSyncCheck.HashCode = lstFarmerSyncInfo.get(i).HashCode;
			dnhSyncList.add(farmerSyncCheck);
		}

		// 对校验列表整体取MD5
		String md5 = MD5Util.MD5(GsonUtil.GsonString(dnhSyncList));

		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SyncFarmerCheckHashCode");
		msgRequest.add("HashCode", md5);
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserId", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		checkSyncData = new CheckSyncData();
		checkSyncData.execute(msgRequest);
	}

	protected void initName(EditText et) {
		// Stores the current name text under DBNAME before the popup is built.
		CommonMethod_Share.setToShare(getActivity(), "DBNAME", CommonClass.getEditText(et_name));
		View popView1 = getActivity().getLayoutInflater().inflate(R.layout.popwindow_dnname_item, null);
		final PopupWindow popupWindow1 = new PopupWindow(popView1, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		TextView tv_name1 = (TextView) popView1.findViewById(R.id.tv_pop_name1);
		TextView tv_name2 = (TextView) popView1.findViewById(R.id.tv_pop_name2);
		TextView tv_name3 = (TextView) popView1.findViewById(R.id.tv_pop_name3);
		TextView tv_name4 = (TextView) popView1.findViewById(R.id.tv_pop_name4);
		TextView tv_name5 = (TextView) popView1.findViewById(R.id.tv_pop_name5);

		// Shows one label per match up to five; the caller opens the popup only when there is at
		// least one match, so the final else handles six or more matches and shows the first five.
		if (dbNameList.size() == 1) {
			tv_name1.setText(dbNameList.get(0));
			tv_name1.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.GONE);
			tv_name3.setVisibility(View.GONE);
			tv_name4.setVisibility(View.GONE);
			tv_name5.setVisibility(View.GONE);

			tv_name1.setClickable(true);
			tv_name2.setClickable(false);
			tv_name3.setClickable(false);
			tv_name4.setClickable(false);
			tv_name5.setClickable(false);
		} else if (dbNameList.size() == 2) {
			tv_name1.setText(dbNameList.get(0));
			tv_name2.setText(dbNameList.get(1));
			tv_name1.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			tv_name3.setVisibility(View.GONE);
			tv_name4.setVisibility(View.GONE);
			tv_name5.setVisibility(View.GONE);

			tv_name1.setClickable(true);
			tv_name2.setClickable(true);
			tv_name3.setClickable(false);
			tv_name4.setClickable(false);
			tv_name5.setClickable(false);
		} else if (dbNameList.size() == 3) {
			tv_name1.setText(dbNameList.get(0));
			tv_name2.setText(dbNameList.get(1));
			tv_name3.setText(dbNameList.get(2));
			tv_name1.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			tv_name3.setVisibility(View.VISIBLE);
			tv_name4.setVisibility(View.GONE);
			tv_name5.setVisibility(View.GONE);

			tv_name1.setClickable(true);
			tv_name2.setClickable(true);
			tv_name3.setClickable(true);
			tv_name4.setClickable(false);
			tv_name5.setClickable(false);
		} else if (dbNameList.size() == 4) {
			tv_name1.setText(dbNameList.get(0));
			tv_name2.setText(dbNameList.get(1));
			tv_name3.setText(dbNameList.get(2));
			tv_name4.setText(dbNameList.get(3));
			tv_name1.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			tv_name3.setVisibility(View.VISIBLE);
			tv_name4.setVisibility(View.VISIBLE);
			tv_name5.setVisibility(View.GONE);

			tv_name1.setClickable(true);
			tv_name2.setClickable(true);
			tv_name3.setClickable(true);
			tv_name4.setClickable(true);
			tv_name5.setClickable(false);
		} else if (dbNameList.size() == 5) {
			tv_name1.setText(dbNameList.get(0));
			tv_name2.setText(dbNameList.get(1));
			tv_name3.setText(dbNameList.get(2));
			tv_name4.setText(dbNameList.get(3));
			tv_name5.setText(dbNameList.get(4));
			tv_name1.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			tv_name3.setVisibility(View.VISIBLE);
			tv_name4.setVisibility(View.VISIBLE);
			tv_name5.setVisibility(View.VISIBLE);

			tv_name1.setClickable(true);
			tv_name2.setClickable(true);
			tv_name3.setClickable(true);
			tv_name4.setClickable(true);
			tv_name5.setClickable(true);
		} else {
			tv_name1.setText(dbNameList.get(0));
			tv_name2.setText(dbNameList.get(1));
			tv_name3.setText(dbNameList.get(2));
			tv_name4.setText(dbNameList.get(3));
			tv_name5.setText(dbNameList.get(4));
			tv_name1.setVisibility(View.VISIBLE);
			tv_name2.setVisibility(View.VISIBLE);
			tv_name3.setVisibility(View.VISIBLE);
			tv_name4.setVisibility(View.VISIBLE);
			tv_name5.setVisibility(View.VISIBLE);

			tv_name1.setClickable(true);
			tv_name2.setClickable(true);
			tv_name3.setClickable(true);
			tv_name4.setClickable(true);
			tv_name5.setClickable(true);
		}

		// Each label copies the record at its own index from the parallel lists into the form and
		// then queries that farmer's history.
		tv_name1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(0);
				// Setting the phone runs the phone watcher, which re-derives farmerID from the
				// first record with that mobile and may start its own query before the explicit
				// call below.
				et_phone.setText(dbPhoneList.get(0));
				et_name.setText(dbNameList.get(0));
				et_cz.setText(dbCzList.get(0));
				et_ms.setText(dbMsList.get(0));
				initGetGmlInfo();
				try {
					popupWindow1.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_name2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(1);
				et_phone.setText(dbPhoneList.get(1));
				et_name.setText(dbNameList.get(1));
				et_cz.setText(dbCzList.get(1));
				et_ms.setText(dbMsList.get(1));
				initGetGmlInfo();
				try {
					popupWindow1.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_name3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(2);
				et_phone.setText(dbPhoneList.get(2));
				et_name.setText(dbNameList.get(2));
				et_cz.setText(dbCzList.get(2));
				et_ms.setText(dbMsList.get(2));
				initGetGmlInfo();
				try {
					popupWindow1.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_name4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(3);
				et_phone.setText(dbPhoneList.get(3));
				et_name.setText(dbNameList.get(3));
				et_cz.setText(dbCzList.get(3));
				et_ms.setText(dbMsList.get(3));
				initGetGmlInfo();
				try {
					popupWindow1.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		tv_name5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(4);
				et_phone.setText(dbPhoneList.get(4));
				et_name.setText(dbNameList.get(4));
				et_cz.setText(dbCzList.get(4));
				et_ms.setText(dbMsList.get(4));
				initGetGmlInfo();
				try {
					popupWindow1.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		popupWindow1.setTouchable(true);
		popupWindow1.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popupWindow1.setAnimationStyle(R.style.dialogWindowAnim);
		popupWindow1.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		et.getLocationOnScreen(location);
		// The popup drops down under the name field it was opened from.
		popupWindow1.showAsDropDown(et);
		popupWindow1.setTouchable(true);
		popupWindow1.setFocusable(true);
		popupWindow1.setOutsideTouchable(true);

	}

	// 弹出PopuWindow供用户选择单位
	protected void initGmTypeK(View v) {
		View popView = getActivity().getLayoutInflater().inflate(R.layout.popwindow_gmtype_item, null);
		// The popup is as wide as the unit label it drops from, and all four options share one
		// listener.
		final PopupWindow popupWindow = new PopupWindow(popView, v.getWidth(), LayoutParams.WRAP_CONTENT, true);

		TextView tv_pop_he = (TextView) popView.findViewById(R.id.tv_pop_he);
		TextView tv_pop_jian = (TextView) popView.findViewById(R.id.tv_pop_jian);
		TextView tv_pop_bao = (TextView) popView.findViewById(R.id.tv_pop_bao);
		TextView tv_pop_ping = (TextView) popView.findViewById(R.id.tv_pop_ping);

		OnClickListener oListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen option's text becomes both the label and ProductUnit; it is saved to
				// GML_XSDW only when the submit button is pressed.
				popupWindow.dismiss();
				if (v instanceof TextView) {
					TextView textView = (TextView) v;
					String text = textView.getText().toString();
					tv_gmltype.setText(text);
					ProductUnit = text;
				}
			}
		};

		tv_pop_he.setOnClickListener(oListener);
		tv_pop_jian.setOnClickListener(oListener);
		tv_pop_bao.setOnClickListener(oListener);
		tv_pop_ping.setOnClickListener(oListener);

		popupWindow.setTouchable(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		popupWindow.showAsDropDown(v);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The contact screen returns a name and a number; the name is set first, so when the
			// number matches a stored record, the watcher then replaces it with that record's
			// RealName.
			if (requestCode == 1002) {

				et_name.setText(data.getStringExtra("name"));
				et_phone.setText(data.getStringExtra("number"));
			}
			// The scanner was given the current list as the "ewmlist" extra, and its JSON array
			// result replaces ewmlist as a whole instead of being appended; an empty result leaves
			// the list unchanged.
			if (requestCode == 298) {
				String scanResult = data.getStringExtra("result");
				if (!TextUtils.isEmpty(scanResult)) {
					ewmlist = GsonUtil.GsonToList(scanResult, String.class);
					adapter.resetData(ewmlist);
					tv_gmjs.setText(new StringBuilder().append(ewmlist.size()).append("件").toString());
				}
			}

		}

	}

	/**
	 * One listener serves every clickable view and picks its branch by comparing the clicked
	 * view's identity with each field.
	 */
	OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (btn_tjwlm == v) {
				// 禁止在同一次购买中重复添加相同物流码
				if (ewmlist.contains(et_rcdj_wlm.getText().toString())) {
					ShowDialog.showToast(getActivity(), "该物流码已存在，请勿重复添加");
					et_rcdj_wlm.getText().clear();
					return;
				}
				// 校验物流码合法性的方法
				if (CommonClass.getSMWlmbool(getActivity(), et_rcdj_wlm.getText().toString(), true)) {
					ewmlist.add(et_rcdj_wlm.getText().toString());
					adapter.resetData(ewmlist);
					tv_gmjs.setText(new StringBuilder().append(ewmlist.size()).append("件").toString());
					et_rcdj_wlm.getText().clear();
				}
			}

			if (v == img_sys) {
				Intent intent = new Intent(getActivity(), MipcaActivityCapture.class);
				intent.putExtra("type", "rcdj");
				intent.putExtra("ewmlist", GsonUtil.GsonString(ewmlist));
				startActivityForResult(intent, 298);
			}

			if (v == iv_namesearch) {
				// All five parallel lists are emptied first so that matches from an earlier search
				// cannot mix with this one.
				dbCzList.clear();
				dbFarmerIdList.clear();
				dbMsList.clear();
				dbNameList.clear();
				dbPhoneList.clear();
				if (!TextUtils.isEmpty(CommonClass.getEditText(et_name))) {
					for (int i = 0; i < dbDnhdaList.size(); i++) {
						// A record matches when its RealName contains the typed text anywhere, so
						// typing 张 matches every name that includes that character.
						if (dbDnhdaList.get(i).RealName.contains(CommonClass.getEditText(et_name))) {
							dbNameList.add(dbDnhdaList.get(i).RealName);
							dbFarmerIdList.add(dbDnhdaList.get(i).FarmerID);
							dbMsList.add(String.valueOf(dbDnhdaList.get(i).Mu));
							dbPhoneList.add(dbDnhdaList.get(i).Mobile);
							dbCzList.add(dbDnhdaList.get(i).Village);
						}

					}
					if (dbNameList.size() > 0) {
						initName(et_name);
					}

				} else {
					ShowDialog.showToast(getActivity(), "请输入姓名进行搜索！");
				}

			}

			if (v == ll_txl) {
				Intent intent = new Intent(getActivity(), TxlActivity.class);
				startActivityForResult(intent, 1002);
			}

			if (v == tv_gmltype) {
				initGmTypeK(v);
			}

			if (v == wnr) {
				initGetGmlInfo();
			}

			if (v == btn_tj) {
				// The unit is saved before validation, so it is kept even when the checks below
				// stop the submission.
				CommonMethod_Share.setToShare(getActivity(), "GML_XSDW", tv_gmltype.getText().toString());
				// Checks run in a fixed order and stop at the first failure: phone present, phone
				// format, name, village, mu, then the quantity or code list for the active mode.
				if (TextUtils.isEmpty(CommonClass.getEditText(et_phone))) {
					ShowDialog.showToast(getActivity(), "请输入手机号！");
				} else if (!CommonClass.isMobileNO(CommonClass.getEditText(et_phone))) {
					ShowDialog.showToast(getActivity(), "请输入正确格式的手机号！");
				} else if (TextUtils.isEmpty(CommonClass.getEditText(et_name))) {
					ShowDialog.showToast(getActivity(), "请输入姓名！");
				} else if (TextUtils.isEmpty(CommonClass.getEditText(et_cz))) {
					ShowDialog.showToast(getActivity(), "请输入村庄！");
				} else if (TextUtils.isEmpty(CommonClass.getEditText(et_ms))) {
					ShowDialog.showToast(getActivity(), "请输入亩数！");
				} else {
					if (CommonMethod_Share.getIndexPageInfo(getActivity()).IsUseScanWLM != 1) {
						if (TextUtils.isEmpty(CommonClass.getEditText(et_gml))) {
							ShowDialog.showToast(getActivity(), "请输入购买数量！");
							return;
						}
						// Only the exact text "0" is rejected here; an empty quantity was already
						// caught by the check above.
						if ("0".equals(CommonClass.getEditText(et_gml))) {
							ShowDialog.showToast(getActivity(), "购买量不能是0！");
							return;
						}
					} else {
						if (ewmlist.size() == 0) {
							ShowDialog.showToast(getActivity(), "请添加物流码！");
							return;
						}
					}

					// More than 10000 mu asks for confirmation before submitting, for example
					// 12000 opens the dialog while 800 submits at once; "确定" submits anyway and
					// "亩数错误" clears the field instead.
					if (Integer.parseInt(CommonClass.getEditText(et_ms)) > 10000) {
						AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("请核对新增农户的亩数").setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								initTjDj();
							}
						}).setPositiveButton("亩数错误", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								et_ms.setText("");
								et_ms.setHint("种地亩数");
							}
						}).create();
						dialog.show();
					} else {
						initTjDj();
					}

				}
			}
		}
	};
	/**
	 * Each field holds the most recently started task of its kind, so its onPreExecute cancel
	 * listener on the shared dialog cancels that instance.
	 */
	GetFarmerInfo getFarmerInfo;
	SyncFarmerList syncFarmerList;
	CheckSyncData checkSyncData;
	TjFarmerInfo tjFarmerInfo;

	// 获取农户信息
	class GetFarmerInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// Any exception from the request is swallowed and leaves the response null, which
			// onPostExecute reports as a timeout.
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception e) {
			}
			return response;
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
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else {
					// On success the message is parsed as T_FarmerRecords: its purchase log fills
					// the history list and BuyCountAll followed by "包" becomes the total; any
					// other value of success shows the server's message.
					if (result.success.equals("true")) {
						T_FarmerRecords farmerRecords = gson.fromJson(result.message, T_FarmerRecords.class);
						rcdjAdapter.resetData(farmerRecords.lstBuyLog);
						tv_ljgm.setText(new StringBuilder().append(farmerRecords.BuyCountAll).append("包").toString());
						// 没有购买记录时显示0包
						if (farmerRecords.lstBuyLog.size() == 0) {
							tv_ljgm.setText("0包");
						}
					} else {
						ShowDialog.showToast(getActivity(), result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The progress dialog is shared by all four tasks, so the cancel listener is
				// replaced on every start to point at the current task.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						getFarmerInfo.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取农户购买信息...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 获取同步过来的列表
	class SyncFarmerList extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception e) {
			}
			return response;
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
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						FarmerSyncData farmerSyncData = gson.fromJson(result.message, FarmerSyncData.class);
						// New records move LASTUPDATETIME forward, and each one replaces the entry
						// that equals it in dbDnhdaList, as decided by FarmerSyncInfo's equals, or
						// is appended when none does.
						if (farmerSyncData.lstFarmerSyncInfo.size() != 0) {
							CommonMethod_Share.setToShare(getActivity(), "LASTUPDATETIME", farmerSyncData.LastUpdateTime);

							for (int i = 0; i < farmerSyncData.lstFarmerSyncInfo.size(); i++) {

								FarmerSyncInfo farmerSyncInfo = farmerSyncData.lstFarmerSyncInfo.get(i);
								int index = dbDnhdaList.indexOf(farmerSyncInfo);
								if (index == -1) {
									dbDnhdaList.add(farmerSyncInfo);
								} else {
									dbDnhdaList.set(index, farmerSyncInfo);
								}
							}

						}
						// The hash check runs even when no records came back, so the full local
						// list is still compared with the server.
						initCheckSyncData(dbDnhdaList);
					} else {
						ShowDialog.showToast(getActivity(), result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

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

	class CheckSyncData extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception e) {
			}
			return response;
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
					// Alerts and stored values in this task go through BaseActivity.myActivity
					// instead of getActivity().
					ShowDialog.showAlert(BaseActivity.myActivity, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						FarmerSyncData farmerSyncDataFuben = gson.fromJson(result.message, FarmerSyncData.class);
						// When the server returns records, they replace the whole local list and
						// LASTUPDATETIME is updated from the same message.
						if (farmerSyncDataFuben.lstFarmerSyncInfo.size() != 0) {
							CommonMethod_Share.setToShare(BaseActivity.myActivity, "LASTUPDATETIME", gson.fromJson(result.message, FarmerSyncData.class).LastUpdateTime);

							dbDnhdaList.clear();
							dbDnhdaList.addAll(farmerSyncDataFuben.lstFarmerSyncInfo);
						}
						// 存入数据库
						CommonClass.SaveDnh(getActivity(), dbDnhdaList, null);

					} else {
						ShowDialog.showToast(BaseActivity.myActivity, result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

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

	// 提交农户购买信息
	class TjFarmerInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception e) {
			}
			return response;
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
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						ShowDialog.showToast(getActivity(), "提交成功！");
						// The village is saved under RCDJCZ before the form is cleared, so it can
						// be restored below.
						CommonMethod_Share.setToShare(getActivity(), "RCDJCZ", CommonClass.getEditText(et_cz));
						List<String> phoneList = new ArrayList<String>();
						for (int i = 0; i < dbDnhdaList.size(); i++) {
							phoneList.add(dbDnhdaList.get(i).Mobile);
						}
						// The phone is compared with the known mobiles before the fields are
						// cleared; an unknown phone starts an incremental sync so the new farmer
						// reaches the local list.
						if (!phoneList.contains(CommonClass.getEditText(et_phone))) {
							initSyncByTime();
						}
						// Clearing the phone runs the watcher, which also empties the village; the
						// village is then set again from RCDJCZ, so this order must be kept.
						et_phone.setText("");
						et_name.setText("");
						et_cz.setText(CommonMethod_Share.getFrShare(getActivity(), "RCDJCZ"));
						et_ms.setText("");
						et_gml.setText("");
						tv_ljgm.setText("0包");
						// 物流码
						et_rcdj_wlm.setText("");
						// Resets the code list, its display and the "N件" count, ready for the next
						// purchase.
						ewmlist.clear();
						adapter.resetData(ewmlist);
						tv_gmjs.setText(new StringBuilder().append(ewmlist.size()).append("件").toString());
					} else {
						ShowDialog.showToast(getActivity(), result.message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Like the other tasks, this one points the shared dialog's cancel listener at
				// itself before showing the dialog.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						tjFarmerInfo.cancel(true);
					}
				});
				progressDialog.setMsg("正在提交农户购买信息...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
