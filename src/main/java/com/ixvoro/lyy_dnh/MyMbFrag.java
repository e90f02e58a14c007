/*
 * Shows the retailer's SMS templates fetched from the server and lets the user open one in the
 * send screen or delete one. onCreateView wires the buttons, initView binds an adapter to the
 * ListView, and initData starts GetMyMb, which parses the reply and pushes it into the adapter. A
 * delete, from the long-press dialog or the delete button, sends msgID as TplID through
 * DeleteMyMb, and a successful delete calls initData again to reload the list. Both tasks share
 * one LoadingDialog, and each task's onPreExecute points its cancel listener at the task that is
 * running.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsTpl_Retailer;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.MyAlertDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MyMbFrag extends Fragment{
	Gson gson;
	private LoadingDialog progressDialog;
	private AAComAdapter<T_FarmerSmsTpl_Retailer> myMbAdapter;
	/**
	 * myMbList collects the parsed server results and is handed to the adapter; myMbList1 is only
	 * the adapter's starting list.
	 */
	private List<T_FarmerSmsTpl_Retailer> myMbList=new ArrayList<T_FarmerSmsTpl_Retailer>();
	private List<T_FarmerSmsTpl_Retailer> myMbList1 = new ArrayList<T_FarmerSmsTpl_Retailer>();
	private ListView lv_mymb;
	GetMyMb getMyMb;
	DeleteMyMb deleteMyMb;
	/**
	 * Holds the ID of the last tapped or long-pressed row and is sent as TplID by initDeleteMsg;
	 * it is empty until a row is chosen.
	 */
	private String msgID = "";
	private String msgContent = "";
	private Button btn_delete,btn_sure;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mymbfrag,container,false);
		lv_mymb = (ListView) view.findViewById(R.id.mymbfrag_list);
		btn_delete = (Button) view.findViewById(R.id.btn_mymb_delete);
		btn_sure = (Button) view.findViewById(R.id.btn_mymb_sure);
		// Both buttons stay disabled until a row is tapped, because msgID and msgContent are empty
		// before that.
		btn_delete.setEnabled(false);
		btn_sure.setEnabled(false);
		btn_delete.setOnClickListener(onClick);
		btn_sure.setOnClickListener(onClick);
		// The order matters: initVariable creates progressDialog before GetMyMb.onPreExecute shows
		// it, and initView creates myMbAdapter before GetMyMb.onPostExecute resets it.
		initVariable();
		initView();
		initData();
		return view;
	}
	private void initVariable(){
		gson=new Gson();
		progressDialog = new LoadingDialog(getActivity());
	}
	
	private void initView(){
		myMbAdapter=new AAComAdapter<T_FarmerSmsTpl_Retailer>(getActivity(), R.layout.msgmb_item,myMbList1, false) {
			
			@Override
			public void convert(AAViewHolder holder, T_FarmerSmsTpl_Retailer t) {
				
				holder.setText(R.id.tv_msgmb_item_content, t.TplContent);
			}
		};
		lv_mymb.setAdapter(myMbAdapter);
		lv_mymb.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap records the row's ID and text, then passes the text to QfMsgActivity as
				// "msgContent".
				msgID = String.valueOf(myMbAdapter.getItem(position).ID);
				msgContent = myMbAdapter.getItem(position).TplContent;
				btn_delete.setEnabled(true);
				btn_sure.setEnabled(true);
				Intent intent = new Intent(getActivity(),QfMsgActivity.class);
				intent.putExtra("msgContent", msgContent);
				startActivity(intent);
				// Finishing the host activity means the user does not come back to this list from
				// QfMsgActivity.
				getActivity().finish();
			}
		});
		// A long press on a row stores that row's ID for the delete. Returning true consumes the
		// long press.
		lv_mymb.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				msgID = String.valueOf(myMbAdapter.getItem(position).ID);
				final MyAlertDialog md = new MyAlertDialog(getActivity());
				md.setTitle("删除模板");
				md.setMessage("确定要删除吗？");
				md.setPositiveButton("确定", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The delete uses the msgID stored at the start of this long press.
						initDeleteMsg();
						md.dismiss();
					}
				});
				md.setNegativeButton("取消", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					md.dismiss();
					}
				});
				md.show();
				return true;
			} 
			
		});
	}
	private void initData(){
		// The list is cleared so that a reload after a delete replaces the rows instead of adding
		// to them, since GetMyMb uses addAll.
		myMbList.clear();
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsRetailerTplList");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(this.getActivity(), "ACCOUNT_ID"));
		msgRequest.add("WangDianID", CommonMethod_Share.getFrShare(this.getActivity(), "WANGDIAN_ID"));
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(this.getActivity(), "USER_ID"));
		// AppType is the fixed value "YX", and RetailerID and UserID both take the stored USER_ID.
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(this.getActivity(), "USER_ID"));
		getMyMb = new GetMyMb();
		getMyMb.execute(msgRequest);
	}
	private void initDeleteMsg() {

		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/DeleteSmsRetailerTpl");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(this.getActivity(), "ACCOUNT_ID"));
		msgRequest.add("WangDianID", CommonMethod_Share.getFrShare(this.getActivity(), "WANGDIAN_ID"));
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(this.getActivity(), "USER_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("TplID", msgID);
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(this.getActivity(), "USER_ID"));
		deleteMyMb = new DeleteMyMb();
		deleteMyMb.execute(msgRequest);
		
	}
	/**
	 * One listener serves both buttons and tells them apart by comparing the view reference.
	 */
	OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == btn_delete) {
				initDeleteMsg();
			}
			if (v == btn_sure) {
				Intent intent = new Intent(getActivity(),QfMsgActivity.class);
				intent.putExtra("msgContent", msgContent);
				startActivity(intent);
				getActivity().finish();
			}
		}
	};
	/**
	 * doInBackground swallows every exception, so any request failure reaches onPostExecute as
	 * null and is shown as the timeout alert.
	 */
	class GetMyMb extends AsyncTask<MessageRequest, Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse result = null;
			try {
				result=MyHttpReq.GetReturnMsg(params[0],getActivity());
			} catch (Exception e) {
				
			}
			return result;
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
				if(null==result){
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				}else{
					// success is compared with the string "true"; on success message holds a JSON
					// list that GsonUtil turns into template objects, otherwise message is shown
					// as a toast.
					if(result.success.equals("true")){
						myMbList.addAll(GsonUtil.GsonToList(result.message, T_FarmerSmsTpl_Retailer.class));
						
								
						
						myMbAdapter.resetData(myMbList);
			
					}else{
						ShowDialog.showToast(getActivity(),result.message);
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
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// getMyMb points at the latest instance; AsyncTask's cancel(true) makes
						// onCancelled run instead of onPostExecute.
						getMyMb.cancel(true);									
					}
				});
				progressDialog.setMsg("正在获取我的模板...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		
	}
	/**
	 * Follows the same pattern as GetMyMb, but on success it reloads the list instead of reading
	 * any data from the reply.
	 */
	class DeleteMyMb extends AsyncTask<MessageRequest, Integer, MessageResponse>{

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse result = null;
			try {
				result=MyHttpReq.GetReturnMsg(params[0],getActivity());
			} catch (Exception e) {
				
			}
			return result;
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
				if(null==result){
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				}else{
					if(result.success.equals("true")){
						
						// The dialog dismissed above is shown again by the GetMyMb that initData
						// starts.
						initData();
			
					}else{
						ShowDialog.showToast(getActivity(),result.message);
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
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						deleteMyMb.cancel(true);									
					}
				});
				progressDialog.setMsg("正在删除我的模板...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		
	}
	
	
}
