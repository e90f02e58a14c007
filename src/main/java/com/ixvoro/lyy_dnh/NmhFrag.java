/*
 * Shows one farmer meeting and its attendee list loaded from a web service, and lets the user add
 * or edit attendees or end the meeting. onCreateView wires the views and listeners, takes the
 * meeting id from the host activity's intent and calls initData, whose GetFarmerMeetingInfo task
 * parses the reply into farmerMeeting, fills the totals and the list, and stores nmhID and
 * nmhlist1. Adding and editing open AddNewChRyActivity for a result; on RESULT_OK the host
 * activity's result is set and the meeting is reloaded. Ending needs a non-empty nmhlist1 and a
 * confirmation, then EndFarmerMeetingInfo finishes the host activity on success; both tasks share
 * progressDialog.
 */
package com.ixvoro.lyy_dnh;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords_Meeting;
import com.ixvoro.lyy_dnh.message.T_FarmerMeeting;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.ixvoro.lyy_dnh.util.ZdyInfoExitDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class NmhFrag extends Fragment implements RefreshSwipeMenuListView.OnRefreshListener {
	private TextView tv_add, tv_save,tv_nmhrs,tv_nhmljms,tv_nmhljxl;
	private RefreshSwipeMenuListView rslv;
	private LinearLayout lin_btn;
	/**
	 * Backing list handed to the adapter; its rows change only through chryAdapter.resetData after
	 * a load.
	 */
	private List<T_FarmerBuyRecords_Meeting> nmhlist = new ArrayList<T_FarmerBuyRecords_Meeting>();
	/**
	 * Attendees from the last successful load, cleared at the start of each initData; the
	 * end-meeting button checks only its size.
	 */
	private List<T_FarmerBuyRecords_Meeting> nmhlist1 = new ArrayList<T_FarmerBuyRecords_Meeting>();
	private AAComAdapter<T_FarmerBuyRecords_Meeting> chryAdapter;
	private LoadingDialog progressDialog;
	/**
	 * Empty-state view shown instead of the list when there are no attendees; tapping it reloads
	 * the meeting.
	 */
	private View wnr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nmhfrag, container, false);
		tv_add = (TextView) view.findViewById(R.id.tv_nmh_addchry);
		tv_save = (TextView) view.findViewById(R.id.tv_nmh_save);
		rslv = (RefreshSwipeMenuListView) view.findViewById(R.id.lv_nmh_chlist);
		tv_nmhrs=(TextView) view.findViewById(R.id.tv_nmh_chcount);
		tv_nhmljms=(TextView) view.findViewById(R.id.tv_nmh_ljms);
		tv_nmhljxl=(TextView) view.findViewById(R.id.tv_nmh_xlcount);
		lin_btn=(LinearLayout)view.findViewById(R.id.lin_btn);
		wnr = view.findViewById(R.id.wnr_view);
		wnr.setOnClickListener(onClick);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);
		tv_add.setOnClickListener(onClick);
		tv_save.setOnClickListener(onClick);
		initVariable();
		initView();
		// id stays "" unless the host intent carries a non-empty "id"; initData sends it as
		// MeetingID.
		if(!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("id"))){
			id=getActivity().getIntent().getStringExtra("id");
		}
		initData();
		return view;
	}
	Gson gson;
	/*模型Model*/
	private T_FarmerMeeting farmerMeeting;
	/**
	 * Set from farmerMeeting.ID after each successful load and used as MeetingID for adding
	 * attendees and for ending the meeting; it is 0 until the first load succeeds.
	 */
	private long nmhID;
	private void initVariable() {
		gson=new Gson();
		progressDialog=new LoadingDialog(getActivity());
	}

	private void initView() {
		chryAdapter = new AAComAdapter<T_FarmerBuyRecords_Meeting>(getActivity(),
				R.layout.nmhfrag_list_item, nmhlist,false) {
			@Override
			public void convert(AAViewHolder holder,
					final T_FarmerBuyRecords_Meeting t) {
				holder.setText(R.id.tv_nmhfrag_item_name, t.RealName);
				holder.setText(R.id.tv_nmhfrag_item_phone, t.Mobile);
				holder.setText(R.id.tv_nmhfrag_item_gml, t.BuyCount+t.ProductUnit);
				TextView tv_ms=holder.getTV(R.id.tv_nmhfrag_item_ms);
				// Large areas get a smaller font so they fit, e.g. Mu 12000 is drawn at 10sp and
				// Mu 350 at 16sp.
				if(t.Mu>=10000){
					tv_ms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
					tv_ms.setText(String.valueOf(t.Mu));
				}else{
					tv_ms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
					tv_ms.setText(String.valueOf(t.Mu));
				}
				// farmerMeeting is read here without a null check; rows only exist after a load
				// has assigned it, because resetData is called after the parse.
				TextView tv_xg=holder.getTV(R.id.tv_nmhfrag_item_xg);
				/*会议状态为"0"时隐藏修改按钮*/
				tv_xg.setVisibility("0".equals(farmerMeeting.State)?View.INVISIBLE:View.VISIBLE);
				tv_xg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AddNewChRyActivity.class);
						intent.putExtra("MeetingID", String.valueOf(t.MeetingMainID));
						intent.putExtra("MeetingType", String.valueOf(t.MeetingType));
						intent.putExtra("RecordID", String.valueOf(t.ID));
						intent.putExtra("addType", "修改");
						intent.putExtra("chryPhone", t.Mobile);
						intent.putExtra("chryName", t.RealName);
						intent.putExtra("chryCz", t.Village);
						intent.putExtra("chryMs", String.valueOf(t.Mu));
						intent.putExtra("chryGml", String.valueOf(t.BuyCount));
						// Spaces are stripped from the unit before it is passed to the edit
						// screen.
						intent.putExtra("chrygmltype", t.ProductUnit.replaceAll(" ", ""));
						// Request code 1111 marks an edit, 1001 an add; onActivityResult treats
						// both the same.
						startActivityForResult(intent, 1111);
					}
				});
			}
		};
		rslv.setAdapter(chryAdapter);
	}
	
	private String id="";
	/**
	 * 初始化数据
	 */
	GetFarmerMeetingInfo getFarmerMeetingInfo;
	private void initData() {
		// Cleared first so addAll in onPostExecute does not duplicate rows; if the load then
		// fails, nmhlist1 stays empty and the end-meeting button refuses until a reload succeeds.
		nmhlist1.clear();
		MessageRequest msgRequest=new MessageRequest("FarmerRecords/Farmer.asmx/GetMeetingInfo");
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(getActivity(),"USER_ID"));
		msgRequest.add("MeetingID", id);
   		msgRequest.add("AppType", "YX");
   		msgRequest.add("UserID", CommonMethod_Share.getFrShare(getActivity(),"USER_ID"));
		getFarmerMeetingInfo=new GetFarmerMeetingInfo();
		// The loading dialog is shown by the task's onPreExecute, not here.
		getFarmerMeetingInfo.execute(msgRequest);
		
	}
	EndFarmerMeetingInfo endFarmerMeetingInfo;
	/**
	 * 结束农户会议
	 */
	protected void initEndMeeting() {
		MessageRequest msgRequest=new MessageRequest("FarmerRecords/Farmer.asmx/EndMeetingInfo");
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(getActivity(),"USER_ID"));
		// Ends the meeting by the ID from the last load (nmhID), not by the id taken from the
		// intent.
		msgRequest.add("MeetingID", String.valueOf(nmhID));
   		msgRequest.add("AppType", "YX");
   		msgRequest.add("UserID", CommonMethod_Share.getFrShare(getActivity(),"USER_ID"));
   		endFarmerMeetingInfo=new EndFarmerMeetingInfo();
   		endFarmerMeetingInfo.execute(msgRequest);
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == tv_add) {
				Intent intent = new Intent(getActivity(),
						AddNewChRyActivity.class);
				intent.putExtra("MeetingType", String.valueOf(2));
				intent.putExtra("MeetingID", String.valueOf(nmhID));
				intent.putExtra("addType", "新增");
				// Before the first successful load there is no meeting, so an empty string is sent
				// instead of its JSON.
				if(farmerMeeting==null){
					intent.putExtra("ytjnh", "");
				}else{
					intent.putExtra("ytjnh", GsonUtil.GsonString(farmerMeeting));
				}
				startActivityForResult(intent, 1001);
			}
			if (v == tv_save) {
				if(nmhlist1.size()==0){
					ShowDialog.showToast(getActivity(), "请添加参会人员!");
					return ;
				}
				final ZdyInfoExitDialog md = new ZdyInfoExitDialog(
						getActivity());
				md.setTitle("结束会议");
				md.setMessage("会议结束后将无法修改");
				// The "取消" label sits on the positive button and only closes the dialog; the "确定"
				// label on the negative button ends the meeting.
				md.setPositiveButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						md.dismiss();
					}
				});
				md.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initEndMeeting();
						md.dismiss();
					}

				});
				md.show();
			}
			if(v==wnr){
				initData();
			}
		}
	};

	@Override
	public void onRefresh() {
		initData();
	}

	/**
	 * There is no paging: loading more reloads the whole meeting, the same as a refresh.
	 */
	@Override
	public void onLoadMore() {
		initData();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The host activity's result is set to OK so its caller can tell data changed, then the
		// meeting is reloaded to show the change.
		if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 1001) {	
					getActivity().setResult(Activity.RESULT_OK);
					initData();
				}
				if (requestCode == 1111) {	
					getActivity().setResult(Activity.RESULT_OK);
					initData();
				}
		}
	}
	/**
	 * 获取农户会议内容
	 */
	class GetFarmerMeetingInfo extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse msgResult = null;
			try {
				// Any exception is swallowed and leaves msgResult null, which onPostExecute
				// reports as a timeout.
				msgResult = MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception ex) {
			}
			return msgResult;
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
				// The refresh indicator is stopped before the result is checked, so it stops on
				// failure as well.
				rslv.complete();
				if (result == null) {
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
					return;
				}
				if (result.success.equals("true")) {
					// If the server returns an empty message, the JSON passed in the host intent
					// as "nmhItem" is parsed instead, when present.
					String nmhItem = getActivity().getIntent().getStringExtra(
							"nmhItem");
					if (TextUtils.isEmpty(result.message) && !TextUtils.isEmpty(nmhItem)) {
						result.message = nmhItem;
					}
					if (TextUtils.isEmpty(result.message)) {
						tv_nmhrs.setText("0人");
						tv_nhmljms.setText("0亩");
						tv_nmhljxl.setText("0件");
						rslv.setVisibility(View.GONE);
						wnr.setVisibility(View.VISIBLE);
					} else {
						farmerMeeting = gson.fromJson(result.message, T_FarmerMeeting.class);
						// A meeting with State "0" hides the button bar, so it can no longer be
						// added to or ended.
						lin_btn.setVisibility("0".equals(farmerMeeting.State)?View.GONE:View.VISIBLE);
						tv_nmhrs.setText(farmerMeeting.lstFarmer.size()+"人");
						tv_nhmljms.setText(farmerMeeting.AllMu+"亩");
						// The piece count shown is CommonClass.div applied to AllConvertBagCount
						// with the arguments 200 and 2.
						tv_nmhljxl.setText(CommonClass.div(farmerMeeting.AllConvertBagCount, 200, 2)+"件");
						chryAdapter.resetData(farmerMeeting.lstFarmer);
						// Both lists receive the same attendees: the adapter for display, nmhlist1
						// for the end-meeting check.
						nmhlist1.addAll(farmerMeeting. lstFarmer);
						nmhID=farmerMeeting.ID;
						// An empty attendee list overrides the totals just set with zeros and
						// swaps the list for the empty-state view.
						if(farmerMeeting.lstFarmer.size()==0){
							tv_nmhrs.setText("0人");
							tv_nhmljms.setText("0亩");
							tv_nmhljxl.setText("0件");
							rslv.setVisibility(View.GONE);
							wnr.setVisibility(View.VISIBLE);
						}else{
							rslv.setVisibility(View.VISIBLE);
							wnr.setVisibility(View.GONE);
						}
					}
				} else {
					ShowDialog.showToast(getActivity(), result.message);
				}
			} catch (Exception ex) {
				// Any failure while updating the views is only printed.
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels this task through the field, so the field
						// must hold the running task; AsyncTask then skips onPostExecute.
						getFarmerMeetingInfo.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取农民会内容...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 结束
	 */
	class EndFarmerMeetingInfo extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {

		/**
		 * Sends the end-meeting request built by initEndMeeting, using the same shared
		 * progressDialog as the load task.
		 */
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse msgResult = null;
			try {
				// As in the load task, exceptions leave a null result that is reported as a
				// timeout.
				msgResult = MyHttpReq.GetReturnMsg(params[0], getActivity());
			} catch (Exception ex) {
			}
			return msgResult;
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
					return;
				}
				if (result.success.equals("true")) {
					// On success the meeting is cleared and a reload is started, then the host
					// activity reports OK and finishes.
					farmerMeeting=null;
					initData();
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				} else {
					ShowDialog.showToast(getActivity(), result.message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the end request through
						// endFarmerMeetingInfo, which initEndMeeting assigns before executing.
						endFarmerMeetingInfo.cancel(true);
					}
				});
				progressDialog.setMsg("正在结束会议...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
