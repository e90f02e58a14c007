/*
 * Screen for adding, editing or deleting one meeting attendee (a farmer with phone, name, village,
 * acreage and purchase amount), shown as a dialog-sized window. Intent extras choose the mode and
 * prefill the fields. A local farmer archive read from the database lets a typed phone number or a
 * name search fill in the other fields. The confirm button checks the fields and then posts an add
 * or update request, and delete posts its own request; every request runs in an AsyncTask that
 * shares one progress dialog. A successful add starts a time-based farmer sync and then a hash
 * check, which refresh the in-memory archive and save it back before the form is cleared for the
 * next entry.
 */
package com.ixvoro.lyy_dnh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.db.DBHelper;
import com.ixvoro.lyy_dnh.db.DBTableUtil;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.FarmerSyncCheck;
import com.ixvoro.lyy_dnh.message.FarmerSyncData;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerBigMeeting;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lyy_dnh.message.T_FarmerMeeting;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.MD5Util;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.ixvoro.lyy_dnh.util.ZdyInfoExitDialog;
import com.ixvoro.lyy_dnh.view.ZdyClearEditText;
import com.ixvoro.lyy_dnh.view.ZdyEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AddNewChRyActivity extends BaseActivity{
	/**
	 * Parsed from the ytjnh and ytjsndh extras, and used only to collect the farmers already
	 * registered on the meeting.
	 */
	private T_FarmerMeeting farmerMeeting;
	private T_FarmerBigMeeting farmerBigMeeting;
	private ImageView iv_search;
	private TextView tv_gml,tv_bt;
	private LinearLayout ll_txl;
	private Button btn_delete,btn_sure,btn_back;
	private ZdyClearEditText et_phone;
	private ZdyEditText et_name;
	private EditText et_cz,et_ms,et_gml;
	private LoadingDialog progressDialog;
	/**
	 * Meeting key and type passed by the caller, sent unchanged with every add, update and delete
	 * request.
	 */
	private String MeetingID = "";
	private String MeetingType = "";
	Gson gson;
	/**
	 * In-memory copy of the local farmer archive; the phone lookup and the name search read it,
	 * and the sync tasks merge into it or replace it.
	 */
	private List<FarmerSyncInfo> dbDnhdaList = new ArrayList<FarmerSyncInfo>();
	private List<FarmerSyncCheck> dnhSyncList = new ArrayList<FarmerSyncCheck>();
	/**
	 * FarmerID of the archive entry whose Mobile equals the phone field, or empty when none
	 * matches; the phone watcher, initData and the name-search picks keep it current.
	 */
	private String farmerID = "";
	/**
	 * Mode chosen by the caller: the add value hides delete and shows the contacts row, while the
	 * modify value locks the phone and shows delete.
	 */
	private String addType = "";
	/**
	 * Server record key of the attendee being edited; update and delete send it, add does not.
	 */
	private String RecordID = "";
	private String chryPhone = "";
	private String chryName = "";
	private String chryCz = "";
	private String chryMs = "";
	private String chryGml = "";
	/**
	 * Unit shown beside the purchase amount and sent as ProductUnit; when the caller gives none it
	 * falls back to the last saved unit.
	 */
	private String chrygmltype = "";
	/**
	 * When non-empty, the duplicate-phone check on confirm is skipped.
	 */
	private String sndhtype = "";
	/**
	 * Parallel lists filled by the name search: index i of each list belongs to the same archive
	 * entry, and the popup rows rely on that alignment.
	 */
	private List<String> dbNameList = new ArrayList<String>();
	private List<String> dbFarmerIdList = new ArrayList<String>();
	private List<String> dbPhoneList = new ArrayList<String>();
	private List<String> dbCzList = new ArrayList<String>();
	private List<String> dbMsList = new ArrayList<String>();
	/**
	 * JSON of the ordinary meeting and of the big meeting; either may be empty.
	 */
	private  String ytjnh="";
	private  String ytjsndh="";
	/**
	 * Farmers already on this meeting, used to reject a phone number that would be listed twice.
	 */
	private List<T_FarmerBuyRecords_Meeting> lstFarmerInfoList = new ArrayList<T_FarmerBuyRecords_Meeting>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_ch_ry);
		// Cleared before filling so the duplicate check sees only the farmers from this launch's
		// extras.
		lstFarmerInfoList.clear();
		Intent intent = getIntent();
		MeetingID = intent.getStringExtra("MeetingID");
		MeetingType = intent.getStringExtra("MeetingType");
		addType = intent.getStringExtra("addType");
		chryPhone = intent.getStringExtra("chryPhone");
		chryName = intent.getStringExtra("chryName");
		chryCz = intent.getStringExtra("chryCz");
		chryMs = intent.getStringExtra("chryMs");
		chryGml = intent.getStringExtra("chryGml");
		RecordID = intent.getStringExtra("RecordID");
		ytjnh = intent.getStringExtra("ytjnh");
		ytjsndh = intent.getStringExtra("ytjsndh");
		chrygmltype = intent.getStringExtra("chrygmltype");
		sndhtype = intent.getStringExtra("sndhtype");
		// Farmers from an ordinary meeting come straight from its lstFarmer.
		if(!TextUtils.isEmpty(ytjnh)){
			farmerMeeting = GsonUtil.GsonToBean(ytjnh, T_FarmerMeeting.class);
			lstFarmerInfoList.addAll(farmerMeeting.lstFarmer);
		}
		// For a big meeting only the first retailer's farmer list is taken, so this extra must
		// hold at least one retailer.
		if(!TextUtils.isEmpty(ytjsndh)){
			farmerBigMeeting= GsonUtil.GsonToBean(ytjsndh, T_FarmerBigMeeting.class);
			lstFarmerInfoList.addAll(farmerBigMeeting.lstRetailer.get(0).lstFarmer);
		}
		// Sizes the window to 95% of screen width and 80% of screen height and centres it; for
		// example, a 1080x1920 display gives 1026x1536 pixels after the int cast truncates.
		WindowManager m = getWindowManager();  
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.ViewGroup.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.8);    //高度设置为屏幕的0.8
		p.width = (int) (d.getWidth() * 0.95);    //宽度设置为屏幕的0.95
		getWindow().setAttributes((android.view.WindowManager.LayoutParams) p); 
		getWindow().setGravity(Gravity.CENTER);
		// Last unit confirmed on this device, saved on each confirm press; it is read before
		// initView because initView uses it as the default unit.
		purchaseUnit = CommonMethod_Share.getFrShare(this, "GML_XSDW");
		// Order matters: the dialog and Gson must exist before any listener fires, and the views
		// must exist before initData reads the phone field.
		initVariable();
		initView();
		initData();
	}
	/**
	 * Creates the shared Gson and the single loading dialog that every request task shows and
	 * dismisses.
	 */
	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}
	private void initView() {
		tv_gml = getTe(R.id.tv_addchry_gml);
		et_phone = (ZdyClearEditText) findViewById(R.id.et_addry_phone);
		et_name = (ZdyEditText) findViewById(R.id.et_addry_name);
		et_cz = getEt(R.id.et_addry_cz);
		et_ms = getEt(R.id.et_addry_ms);
		et_gml = getEt(R.id.et_addry_gml);
		btn_delete = getBtn(R.id.btn_addry_delete);
		btn_sure = getBtn(R.id.btn_addry_sure);
		btn_back = getBtn(R.id.btn_addry_back);
		ll_txl = getLine(R.id.ll_addchry_txl);
		tv_bt = getTe(R.id.tv_title);
		iv_search = getImgview(R.id.iv_addry_search);
		// Modes other than the two known values keep the layout's default visibility and title.
		if("新增".equals(addType)){
			btn_delete.setVisibility(View.GONE);
			tv_bt.setText("新增参会人员");
			ll_txl.setVisibility(View.VISIBLE);
		}else if("修改".equals(addType)){
			// TYPE_NULL stops the soft keyboard from editing the phone, since an update is keyed
			// by RecordID and sends no mobile number.
			et_phone.setInputType(InputType.TYPE_NULL);
			btn_delete.setVisibility(View.VISIBLE);
			tv_bt.setText("修改参会人员");
			ll_txl.setVisibility(View.GONE);
		}
		// Prefilling the phone fires the watcher, but the archive is still empty at this point, so
		// initData repeats the lookup afterwards.
		et_phone.setText(chryPhone);
		et_name.setText(chryName);
		// When the caller gives no village, the village saved after the last successful add or
		// update is offered.
		if(TextUtils.isEmpty(chryCz)){
			et_cz.setText(CommonMethod_Share.getFrShare(this, "RCDJCZ"));
		}else{
			et_cz.setText(chryCz);
		}
		et_ms.setText(chryMs);
		et_gml.setText(chryGml);
		// The unit defaults to the saved one; if that is empty too, the label keeps its layout
		// text and chrygmltype stays empty.
		if(TextUtils.isEmpty(chrygmltype)){
			chrygmltype = purchaseUnit;
		}
		if(!TextUtils.isEmpty(chrygmltype)){
			tv_gml.setText(chrygmltype);
		}
		btn_delete.setOnClickListener(onClick);
		btn_sure.setOnClickListener(onClick);
		tv_gml.setOnClickListener(onClick);
		btn_back.setOnClickListener(onClick);
		ll_txl.setOnClickListener(onClick);
		iv_search.setOnClickListener(onClick);
		// Every touch wipes the village so a new one can be typed; returning false lets the
		// EditText still take focus and place the cursor.
		et_cz.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				et_cz.setText("");
				et_cz.setHint("村庄");
				return false;
			}
		});
		// Links the phone field to the archive: an exact match on Mobile fills name, village and
		// acreage, and clearing the phone clears the dependent fields.
		et_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {   
				if(!TextUtils.isEmpty(CommonClass.getEditText(et_phone))){
					// Each entry that doesn't match resets farmerID, and the loop stops at the
					// first match, so farmerID ends up empty unless some entry matched; an empty
					// archive leaves the previous value in place.
					for (int i = 0; i < dbDnhdaList.size(); i++) {
						
						if(CommonClass.getEditText(et_phone).equals(dbDnhdaList.get(i).Mobile)){
							farmerID = dbDnhdaList.get(i).FarmerID;
							et_name.setText(dbDnhdaList.get(i).RealName);
							et_cz.setText(dbDnhdaList.get(i).Village);
							// Mu is turned into text with String.valueOf, so how it is displayed
							// follows that field's numeric type.
							et_ms.setText(String.valueOf(dbDnhdaList.get(i).Mu));
							break;
						}else{
							farmerID = "";
						}
					}
				}else{
					farmerID = "";
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only an emptied phone clears the rest; changing the phone to a number that isn't
				// in the archive keeps the fields as they were.
				if(TextUtils.isEmpty(CommonClass.getEditText(et_phone))){
					et_name.setText("");
					et_cz.setText("");
					et_ms.setText("");
					et_gml.setText("");
				}
			}
		});
	}
	private void initData(){
		// Reloads the archive from scratch so that repeated calls don't duplicate entries.
		dbDnhdaList.clear();
		dbNameList.clear();
		dbFarmerIdList.clear();
		// Reads every row of Dnh_DBtable with no filter; the third column of each row holds one
		// farmer as JSON, parsed into FarmerSyncInfo.
		List<Map<String, String>> mapList = new DBTableUtil(this)
				.find("Dnh_DBtable", DBHelper.Dnh_DBtabname, null,
						null);
		for(int i = 0;i<mapList.size();i++){
			String dnhdaData = mapList.get(i).get(DBHelper.Dnh_DBtabname[2]);
			FarmerSyncInfo farmerSyncInfo = GsonUtil.GsonToBean(dnhdaData, FarmerSyncInfo.class);
			dbDnhdaList.add(farmerSyncInfo);
		}
		// Same exact-mobile lookup as the watcher, needed because the prefilled phone was set
		// before the archive was loaded.
		for(int i=0;i<dbDnhdaList.size();i++){
			if(CommonClass.getEditText(et_phone).equals(dbDnhdaList.get(i).Mobile)){
				farmerID = dbDnhdaList.get(i).FarmerID;
				break;
			}else{
				farmerID = "";
			}
		}
	}
	/**
	 * Default unit, read in onCreate from the GML_XSDW preference.
	 */
	private String purchaseUnit="";
	/**
	 * Current task instances, kept so the progress dialog's cancel listener can cancel the running
	 * request.
	 */
	SyncFarmerList syncFarmerList;
	CheckSyncData checkSyncData;
	AddChry addChry;
	XgChry xgChry;
	DeleteChry deleteChry;
	/**
	 * One click handler for all the buttons; it compares views by identity, so each branch runs
	 * only for its own view.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Name search: collects every archive entry whose RealName contains the typed text
			// (typing one character matches every name containing it) and shows the matches in a
			// popup; no popup appears when nothing matches.
			if(v==iv_search){
				dbCzList.clear();
				dbFarmerIdList.clear();
				dbMsList.clear();
				dbNameList.clear();
				dbPhoneList.clear();
				if(!TextUtils.isEmpty(CommonClass.getEditText(et_name))){
					for (int i = 0; i < dbDnhdaList.size(); i++) {
						if(dbDnhdaList.get(i).RealName.contains(CommonClass.getEditText(et_name))){
							dbNameList.add(dbDnhdaList.get(i).RealName);
							dbFarmerIdList.add(dbDnhdaList.get(i).FarmerID);
							dbMsList.add(String.valueOf(dbDnhdaList.get(i).Mu));
							dbPhoneList.add(dbDnhdaList.get(i).Mobile);
							dbCzList.add(dbDnhdaList.get(i).Village);
						}
					}
					if(dbNameList.size()>0){
						initName(iv_search);
					}
				}else{
					ShowDialog.showToast(AddNewChRyActivity.this, "请输入姓名进行搜索！");
				}
			}
			// Opens the contacts screen; the chosen name and number come back in onActivityResult
			// under request code 1002.
			if(v==ll_txl){
				Intent intent = new Intent(AddNewChRyActivity.this,TxlActivity.class);
				startActivityForResult(intent, 1002);
			}
			if(v==tv_gml){
				initGmTypeK(v);
			}
			// Returns RESULT_OK even when nothing changed, so the caller refreshes in every case.
			if(v==btn_back){
				setResult(RESULT_OK);
				goback(null);
			}
			// Delete asks for confirmation first; only the confirm button sends the delete
			// request.
			if(v==btn_delete){
				final ZdyInfoExitDialog md = new ZdyInfoExitDialog(AddNewChRyActivity.this);
				md.setMessage("确定要删除吗？");
				md.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initDeleteGmjl();
						md.dismiss();
					}
				});
				md.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						md.dismiss();
					}
				});
				md.show();
			}
			if(v==btn_sure){
				// The unit is saved before the checks run, so it becomes the next default even
				// when the form is rejected.
				CommonMethod_Share.setToShare(AddNewChRyActivity.this, "GML_XSDW", tv_gml.getText().toString());
				// The checks run in order and stop at the first failure: phone present, phone
				// format per CommonClass.isMobileNO, then name, village and acreage.
				if(TextUtils.isEmpty(CommonClass.getEditText(et_phone))){
					ShowDialog.showToast(AddNewChRyActivity.this, "请输入手机号！");
				}else if(!CommonClass.isMobileNO(CommonClass.getEditText(et_phone))){
					ShowDialog.showToast(AddNewChRyActivity.this, "请输入正确格式的手机号！");
				}else if(TextUtils.isEmpty(CommonClass.getEditText(et_name))){
					ShowDialog.showToast(AddNewChRyActivity.this, "请输入姓名！");
				}else if(TextUtils.isEmpty(CommonClass.getEditText(et_cz))){
					ShowDialog.showToast(AddNewChRyActivity.this, "请输入村庄！");
				}else if(TextUtils.isEmpty(CommonClass.getEditText(et_ms))){
					ShowDialog.showToast(AddNewChRyActivity.this, "请输入亩数！");
				}else{
					// An empty purchase amount is sent as 0.
					if(TextUtils.isEmpty(CommonClass.getEditText(et_gml))){
						et_gml.setText("0");
					}
					// Compares the exact phone text with each Mobile in lstFarmerInfoList and
					// stops before sending anything when it is already there.
					if (TextUtils.isEmpty(sndhtype)) {
						List<String> phoneList = new ArrayList<String>();
						for (int i = 0; i < lstFarmerInfoList.size(); i++) {
							phoneList.add(lstFarmerInfoList.get(i).Mobile);
						}
						if (phoneList.contains(CommonClass
								.getEditText(et_phone))) {
							ShowDialog.showToast(AddNewChRyActivity.this,
									"该大农户已在列表中！");
							return;
						}
					}
					// Acreage is parsed as an int. Above 10000 (for example 12000) a dialog asks
					// the user to check it: the button labelled confirm goes on to update or add,
					// and the other button clears the acreage and sends nothing. Values up to
					// 10000 go straight through.
					if(Integer.parseInt(CommonClass.getEditText(et_ms))>10000){
							AlertDialog dialog = new AlertDialog.Builder(
							AddNewChRyActivity.this)
							.setMessage("请核对新增农户的亩数")
							.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
							@Override
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
							if ("修改".equals(addType)) {
							initXgChry();
							} else {
							initAddChry();
							}
							}
					})
					.setPositiveButton("亩数错误", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();
							et_ms.setText("");
							et_ms.setHint("种地亩数");
							}
							}).create();
	                dialog.show();
					}else{
						// Modify mode updates the existing record; any other mode adds a new one.
						if ("修改".equals(addType)) {
							initXgChry();
						} else {
							initAddChry();
						}
					}
				}
			}
		}
	};
	/**
	 * Builds the add request from the form; the current user id is sent as both UserID and
	 * RetailerID, and the unit comes from chrygmltype rather than from the label.
	 */
	protected void initAddChry() {
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/"
						+ "AddFarmerBuyRecords_ByMeeting");
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("MeetingID", MeetingID);
		msgRequest.add("RetailerID",CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("AccountID",CommonMethod_Share.getFrShare(this, "ACCOUNT_ID"));
		msgRequest.add("FarmerMobile", CommonClass.getEditText(et_phone));
		msgRequest.add("FarmerRealName", CommonClass.getEditText(et_name));
		msgRequest.add("FarmerVillage", CommonClass.getEditText(et_cz));
		msgRequest.add("FarmerMu", CommonClass.getEditText(et_ms));
		msgRequest.add("FarmerBuyCount", CommonClass.getEditText(et_gml));
		msgRequest.add("ProductUnit",chrygmltype);
		msgRequest.add("MeetingType", MeetingType);
		// A new task object is created each time because an AsyncTask runs only once; the field
		// keeps it for the cancel listener.
		addChry = new AddChry();
		addChry.execute(msgRequest);
		}
	/**
	 * Posts the add request off the main thread and reports the outcome on it.
	 */
	class AddChry extends AsyncTask<MessageRequest, Integer, MessageResponse>{
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				// Any exception during the request is swallowed and yields null, which
				// onPostExecute reports as a timeout.
				response = MyHttpReq.GetReturnMsg(params[0],AddNewChRyActivity.this);
			} catch (Exception e) { }
			return response;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override  
        protected void onPostExecute(MessageResponse result) {  
            super.onPostExecute(result);  
            try{
                // The dialog is dismissed first, so an exception further down, which the catch
                // below absorbs, still leaves it closed.
                progressDialog.dismiss(); 
                if(result==null){
            		ShowDialog.showAlert(AddNewChRyActivity.this, "访问超时，请重试！");
            	}else{
	                // On success the village is remembered as the next default and a sync starts;
	                // the screen stays open with RESULT_OK set, so another attendee can be
	                // entered.
	                if(result.success.equals("true")){	 
	                	CommonMethod_Share.setToShare(AddNewChRyActivity.this, "RCDJCZ", CommonClass.getEditText(et_cz));
	                	initSyncByTime();
				   		ShowDialog.showToast(AddNewChRyActivity.this, "新增参会人员成功");
					   	setResult(RESULT_OK);
	                }else{
	                	// On a server failure its message is shown and the form keeps its input
	                	// for a retry.
	                	ShowDialog.showToast(AddNewChRyActivity.this,result.message);
	                }
            	}
            }catch(Exception e){
            	e.printStackTrace();
            }
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try {
				// Cancelling the loading dialog cancels this task; AsyncTask then calls
				// onCancelled instead of onPostExecute, so nothing is reported.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						addChry.cancel(true);
					}
				});
				progressDialog.setMsg("正在新增参会人员...");
				progressDialog.show();
		} catch (Exception e) {
				e.printStackTrace();
		}
		}
	}
			
		/**
		 * Builds the update request keyed by RecordID; the phone, which is locked in this mode, is
		 * not sent.
		 */
		private void initXgChry() {
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/"
						+ "UpdateFarmerBuyRecords_ByMeeting");
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("MeetingID", MeetingID);
		msgRequest.add("RetailerID",CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("AccountID",CommonMethod_Share.getFrShare(this, "ACCOUNT_ID"));
		msgRequest.add("RecordID", RecordID);
		msgRequest.add("FarmerRealName", CommonClass.getEditText(et_name));
		msgRequest.add("FarmerVillage", CommonClass.getEditText(et_cz));
		msgRequest.add("FarmerMu", CommonClass.getEditText(et_ms));
		msgRequest.add("FarmerBuyCount", CommonClass.getEditText(et_gml));
		msgRequest.add("ProductUnit",chrygmltype);
		msgRequest.add("MeetingType", MeetingType);
		xgChry = new XgChry();
		xgChry.execute(msgRequest);
}
/**
 * Posts the update; on success it saves the village, starts AADNHService and closes the screen
 * with RESULT_OK, whereas add leaves the screen open.
 */
class XgChry extends AsyncTask<MessageRequest, Integer, MessageResponse>{
	@Override
	protected MessageResponse doInBackground(MessageRequest... params) {
		MessageResponse response = null;
		try {
			response = MyHttpReq.GetReturnMsg(params[0],AddNewChRyActivity.this);
		} catch (Exception e) { }
		return response;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	@Override  
    protected void onPostExecute(MessageResponse result) {  
        super.onPostExecute(result);  
        try{
            progressDialog.dismiss(); 
            if(result==null){
        		ShowDialog.showAlert(AddNewChRyActivity.this, "访问超时，请重试！");
        	}else{
                if(result.success.equals("true")){	  
                	CommonMethod_Share.setToShare(AddNewChRyActivity.this, "RCDJCZ", CommonClass.getEditText(et_cz));
                	Intent serviceIntent = new Intent(AddNewChRyActivity.this, AADNHService.class);
                	startService(serviceIntent);
				   	ShowDialog.showToast(AddNewChRyActivity.this, "修改参会人员成功");
				   	setResult(RESULT_OK);
				   	goback(null);
                }else{
                	ShowDialog.showToast(AddNewChRyActivity.this,result.message);
                }
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
	}
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		try {
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					xgChry.cancel(true);
				}
			});
			progressDialog.setMsg("正在修改参会人员...");
			progressDialog.show();
	} catch (Exception e) {
			e.printStackTrace();
	}
	}
}
	/**
	 * Builds the delete request for RecordID; it carries no farmer fields.
	 */
	private void initDeleteGmjl() {
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/"
						+ "DeleteFarmerBuyRecords_ByMeeting");
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("MeetingID", MeetingID);
		msgRequest.add("RetailerID",CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("AccountID",CommonMethod_Share.getFrShare(this, "ACCOUNT_ID"));
		msgRequest.add("RecordID", RecordID);
		msgRequest.add("MeetingType", MeetingType);
		deleteChry = new DeleteChry();
		deleteChry.execute(msgRequest);
}
	/**
	 * Same flow as the update task, except that the village default is left unchanged.
	 */
	class DeleteChry extends AsyncTask<MessageRequest, Integer, MessageResponse>{
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0],AddNewChRyActivity.this);
			} catch (Exception e) { }
			return response;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override  
        protected void onPostExecute(MessageResponse result) {  
            super.onPostExecute(result);  
            try{
                progressDialog.dismiss(); 
                if(result==null){
            		ShowDialog.showAlert(AddNewChRyActivity.this, "访问超时，请重试！");
            	}else{
	                if(result.success.equals("true")){	  
	                	Intent serviceIntent = new Intent(AddNewChRyActivity.this, AADNHService.class);
	                	startService(serviceIntent);
					   	ShowDialog.showToast(AddNewChRyActivity.this, "删除参会人员成功");
					   	setResult(RESULT_OK);
					   	goback(null);
	                }else{
	                	ShowDialog.showToast(AddNewChRyActivity.this,result.message);
	                }
            	}
            }catch(Exception e){
            	e.printStackTrace();
            }
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						deleteChry.cancel(true);
					}
				});
				progressDialog.setMsg("正在删除参会人员...");
				progressDialog.show();
		} catch (Exception e) {
				e.printStackTrace();
		}
		}
	}
	/**
	 * Asks the server for farmer changes since LASTUPDATETIME, the time stored by the previous
	 * sync, so only newer entries come back.
	 */
	private void initSyncByTime() {
		String lastUpdateTime = CommonMethod_Share.getFrShare(this,
				"LASTUPDATETIME");
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/"
						+ "SyncFarmerByTime");
		msgRequest.add("ClientLastUpdateTime", lastUpdateTime);
		msgRequest.add("RetailerID",CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserId", CommonMethod_Share.getFrShare(this, "USER_ID"));
		syncFarmerList = new SyncFarmerList();
		syncFarmerList.execute(msgRequest);
	}
	class SyncFarmerList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0],AddNewChRyActivity.this);
			} catch (Exception e) { }
			return response;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override  
        protected void onPostExecute(MessageResponse result) {  
            super.onPostExecute(result);  
            try{
                progressDialog.dismiss(); 
                if(result==null){
            		ShowDialog.showAlert(AddNewChRyActivity.this, "访问超时，请重试！");
            	}else{
	                if(result.success.equals("true")){	  
	                	// message carries FarmerSyncData JSON; its lstFarmerSyncInfo must be
	                	// present, because its size is read directly.
	                	FarmerSyncData farmerSyncData = gson.fromJson(
	            				result.message, FarmerSyncData.class);
	                	// The stored time moves forward only when the server returned entries, so
	                	// an empty reply keeps the old time for the next request.
	                	if(farmerSyncData.lstFarmerSyncInfo.size()!=0){
	                		CommonMethod_Share.setToShare(AddNewChRyActivity.this, "LASTUPDATETIME",
	                		farmerSyncData.LastUpdateTime);
	    					for (int i = 0; i < farmerSyncData.lstFarmerSyncInfo.size(); i++) { 
	    						FarmerSyncInfo farmerSyncInfo = farmerSyncData.lstFarmerSyncInfo.get(i);
	    						// indexOf uses FarmerSyncInfo.equals: an entry equal to an
	    						// existing one replaces it in place, and any other entry is
	    						// appended.
	    						int index = dbDnhdaList.indexOf(farmerSyncInfo);
	    						if (index == -1) {
	    							dbDnhdaList.add(farmerSyncInfo);
	    						} else {
	    							dbDnhdaList.set(index, farmerSyncInfo);
	    						}
	    					}
	                	}
						// Resets the form for the next attendee, refilling the village from the
						// default that the add just saved.
						et_phone.setText("");
						et_gml.setText("");
						et_ms.setText("");
						et_name.setText("");
						et_cz.setText(CommonMethod_Share.getFrShare(AddNewChRyActivity.this, "RCDJCZ"));
						// The merged list goes on to the hash check, which runs even when the sync
						// returned no changes.
						initCheckSyncData(dbDnhdaList);											
				   	}else{
				   		ShowDialog.showToast(AddNewChRyActivity.this, result.message);
				   	}
            	}
            }catch(Exception e){
            	e.printStackTrace();
            }
		}
		@Override
		protected void onPreExecute()
		{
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
		/**
		 * Summarises the archive as an MD5 digest over the JSON of its FarmerID and HashCode pairs
		 * sorted by FarmerID, so the same set of farmers gives the same digest whatever order they
		 * were merged in.
		 */
		private void initCheckSyncData(List<FarmerSyncInfo> lstFarmerSyncInfo) {
			// Sorts the caller's list in place, which here is dbDnhdaList itself; a null FarmerID
			// would throw inside compareTo.
			Collections.sort(lstFarmerSyncInfo, new Comparator<FarmerSyncInfo>() {  
				@Override
				public int compare(FarmerSyncInfo o1, FarmerSyncInfo o2) {
					 return o1.FarmerID.compareTo(o2.FarmerID);  
				}  
	        });
			// A local list is built here; the dnhSyncList field is left as it was.
			List<FarmerSyncCheck> dnhSyncList = new ArrayList<FarmerSyncCheck>();
			for(int i=0;i<lstFarmerSyncInfo.size();i++){
				FarmerSyncCheck farmerSyncCheck = new FarmerSyncCheck();
				farmerSyncCheck.FarmerID = lstFarmerSyncInfo.get(i).FarmerID;
				farmerSyncCheck.HashCode = lstFarmerSyncInfo.get(i).HashCode;
				dnhSyncList.add(farmerSyncCheck);
			}
			String md5 = MD5Util.MD5(GsonUtil.GsonString(dnhSyncList));
			MessageRequest msgRequest = new MessageRequest(
					"FarmerRecords/Farmer.asmx/"
							+ "SyncFarmerCheckHashCode");
			msgRequest.add("HashCode",md5);
			msgRequest.add("RetailerID",CommonMethod_Share.getFrShare(this, "USER_ID"));
			msgRequest.add("AppType", "YX");
			msgRequest.add("UserId", CommonMethod_Share.getFrShare(this, "USER_ID"));
			checkSyncData = new CheckSyncData();
			checkSyncData.execute(msgRequest);
		}
		/**
		 * Sends the digest; a successful reply can carry a full farmer list that replaces the
		 * in-memory archive.
		 */
		class CheckSyncData extends AsyncTask<MessageRequest, Integer, MessageResponse> {
			@Override
			protected MessageResponse doInBackground(MessageRequest... params) {
				MessageResponse response = null;
				try {
					response = MyHttpReq.GetReturnMsg(params[0],AddNewChRyActivity.this);
				} catch (Exception e) { }
				return response;
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
			@Override
	        protected void onPostExecute(MessageResponse result) {  
	            super.onPostExecute(result);  
	            try{
	                progressDialog.dismiss(); 
	                if(result==null){
	            		ShowDialog.showAlert(myActivity, "访问超时，请重试！");
	            	}else{
	    				if(result.success.equals("true")){	
	    					et_phone.setText("");
					   		et_gml.setText("");
					   		et_ms.setText("");
					   		et_name.setText("");
					   		et_cz.setText(CommonMethod_Share.getFrShare(AddNewChRyActivity.this, "RCDJCZ"));
					   		FarmerSyncData farmerSyncDataFuben = gson.fromJson(
				    				result.message, FarmerSyncData.class);
				    		// A non-empty list replaces the archive wholesale and updates
				    		// LASTUPDATETIME; an empty list keeps the merged archive.
				    		if(farmerSyncDataFuben.lstFarmerSyncInfo.size()!=0){
				    			CommonMethod_Share.setToShare(myActivity, "LASTUPDATETIME",gson.fromJson(result.message, FarmerSyncData.class).LastUpdateTime);
				    			dbDnhdaList.clear();
								dbDnhdaList.addAll(farmerSyncDataFuben.lstFarmerSyncInfo);
				    		}
				    		// On every successful check the archive, whether replaced or not, is
				    		// handed to CommonClass.SaveDnh.
				    		CommonClass.SaveDnh(AddNewChRyActivity.this,dbDnhdaList,null);
	   					}else{
	    					ShowDialog.showToast(myActivity, result.message);
	    				}
	            	}
	            }catch(Exception e){
	            	e.printStackTrace();
	            }
			}
			@Override
			protected void onPreExecute()
			{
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
	/**
	 * Drop-down of four unit choices, as wide as the tapped label; the chosen row's own text
	 * becomes chrygmltype and the label text, and it is saved as the default on the next confirm.
	 */
	protected void initGmTypeK(View v) {
		View popView = getLayoutInflater().inflate(
				R.layout.popwindow_gmtype_item, null);
		final PopupWindow popupWindow = new PopupWindow(popView,v.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT,true);
		TextView tv_pop_he = (TextView) popView.findViewById(R.id.tv_pop_he);
		TextView tv_pop_jian = (TextView) popView.findViewById(R.id.tv_pop_jian);
		TextView tv_pop_bao = (TextView) popView.findViewById(R.id.tv_pop_bao);
		TextView tv_pop_ping = (TextView) popView.findViewById(R.id.tv_pop_ping);
		View.OnClickListener oListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (v instanceof TextView) {
					TextView textView = (TextView) v;
					String text = textView.getText().toString();
					chrygmltype = text;
					tv_gml.setText(chrygmltype);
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
		popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
		// A background drawable is set so that touches outside the focusable popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// 在指定控件的下方显示该对话框
		popupWindow.showAsDropDown(v);
	}
	/**
	 * Shows up to five matches from dbNameList under the search icon; rows beyond the match count
	 * are hidden and unclickable. The list must not be empty, because the last branch reads
	 * indices 0 to 4.
	 */
	protected void initName(ImageView iv) {
		// The search text is stored under DBNAME before the popup opens.
		CommonMethod_Share.setToShare(AddNewChRyActivity.this, "DBNAME", CommonClass.getEditText(et_name));
		View popView = getLayoutInflater().inflate(
				R.layout.popwindow_dnname_item, null);
		final PopupWindow popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView tv_name1 = (TextView) popView.findViewById(R.id.tv_pop_name1);
		TextView tv_name2 = (TextView) popView.findViewById(R.id.tv_pop_name2);
		TextView tv_name3 = (TextView) popView.findViewById(R.id.tv_pop_name3);
		TextView tv_name4 = (TextView) popView.findViewById(R.id.tv_pop_name4);
		TextView tv_name5 = (TextView) popView.findViewById(R.id.tv_pop_name5);
		if(dbNameList.size()==1){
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
		}else if(dbNameList.size()==2){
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
		}else if(dbNameList.size()==3){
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
		}else if(dbNameList.size()==4){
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
		}else if(dbNameList.size()==5){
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
		}else{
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
		//农户1
		tv_name1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(0);
				et_phone.setText(dbPhoneList.get(0));
				et_name.setText(dbNameList.get(0));
				et_cz.setText(dbCzList.get(0));
				et_ms.setText(dbMsList.get(0));
				try {
					popupWindow.dismiss();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//农户2
		tv_name2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(1);
				et_phone.setText(dbPhoneList.get(1));
				et_name.setText(dbNameList.get(1));
				et_cz.setText(dbCzList.get(1));
				et_ms.setText(dbMsList.get(1));
				try {
					popupWindow.dismiss();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//农户3
		tv_name3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(2);
				et_phone.setText(dbPhoneList.get(2));
				et_name.setText(dbNameList.get(2));
				et_cz.setText(dbCzList.get(2));
				et_ms.setText(dbMsList.get(2));
				try {
					popupWindow.dismiss();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//农户4
		tv_name4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(3);
				et_phone.setText(dbPhoneList.get(3));
				et_name.setText(dbNameList.get(3));
				et_cz.setText(dbCzList.get(3));
				et_ms.setText(dbMsList.get(3));
				try {
					popupWindow.dismiss();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//农户5
		tv_name5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				farmerID = dbFarmerIdList.get(4);
				et_phone.setText(dbPhoneList.get(4));
				et_name.setText(dbNameList.get(4));
				et_cz.setText(dbCzList.get(4));
				et_ms.setText(dbMsList.get(4));
				try {
					popupWindow.dismiss();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		popupWindow.setTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		iv.getLocationOnScreen(location);
		// 在指定控件的下方显示该对话框
		popupWindow.showAsDropDown(iv);   
        // 使其获取焦点  
        popupWindow.setTouchable(true);  
        popupWindow.setFocusable(true);  
        popupWindow.setOutsideTouchable(true);  
	}
	/**
	 * Only a RESULT_OK reply to request 1002 is handled, and data is read without a null check, so
	 * the contacts screen must return an Intent. Setting the number runs the phone watcher, which
	 * can overwrite the contact's name with the archive's name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1002:
				et_name.setText(data.getStringExtra("name"));
				et_phone.setText(data.getStringExtra("number"));
				break;
			}
		}
	}
}
