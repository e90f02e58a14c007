/*
 * Fetches the system SMS templates from a web service in a background task, shows the first two
 * template types in two switchable lists, and passes the chosen template's text to QfMsgActivity.
 * onCreateView binds the views and then calls initVariable, initView and initData in that order,
 * because GetXtMb's callbacks use the loading dialog and both adapters. msgMbXmList and
 * msgMbYmList hold the fetched templates and decide whether the two tab labels may switch lists.
 * msgContent holds the last tapped template for the confirm button.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsTpl;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsTplType;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class XtMbFrag extends Fragment {
	private ListView lv_xm;
	private ListView lv_ym;
	private TextView tv_xmxzmb;
	private TextView tv_ymxzmb;
	private LinearLayout ll_xm;
	private LinearLayout ll_ym;
	private Button btn_sure;
	private TextView tv_mbtype1;
	private TextView tv_mbtype2;
	
	private LoadingDialog progressDialog;
	private List<T_FarmerSmsTplType> MbList=new ArrayList<T_FarmerSmsTplType>();
	private List<T_FarmerSmsTpl> msgMbXmList1=new ArrayList<T_FarmerSmsTpl>();
	private List<T_FarmerSmsTpl> msgMbYmList1=new ArrayList<T_FarmerSmsTpl>();
	private List<T_FarmerSmsTpl> msgMbXmList=new ArrayList<T_FarmerSmsTpl>();
	private List<T_FarmerSmsTpl> msgMbYmList=new ArrayList<T_FarmerSmsTpl>();
	private AAComAdapter<T_FarmerSmsTpl> xmMbAdapter;
	private AAComAdapter<T_FarmerSmsTpl> ymMbAdapter;
	
	private String msgContent="";
	
	Gson gson;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xtmbfrag, container, false);
		
		lv_xm=(ListView)view.findViewById(R.id.xtmbfrag_xm_list);
		lv_ym=(ListView)view.findViewById(R.id.xtmbfrag_ym_list);
		tv_xmxzmb=(TextView)view.findViewById(R.id.tv_xtmb_xm);
		tv_ymxzmb=(TextView)view.findViewById(R.id.tv_xtmb_ym);
		ll_xm=(LinearLayout)view.findViewById(R.id.ll_xtmb_xm);
		ll_ym=(LinearLayout)view.findViewById(R.id.ll_xtmb_ym);
		tv_mbtype1=(TextView)view.findViewById(R.id.tv_xtmb_mbtype1);
		tv_mbtype2=(TextView)view.findViewById(R.id.tv_xtmb_mbtype2);
		btn_sure=(Button)view.findViewById(R.id.btn_mymb_sure);
		// The button stays disabled until a tap in a list sets msgContent, so confirming can never
		// send the initial empty text.
		btn_sure.setEnabled(false);
		btn_sure.setOnClickListener(onClick);
		tv_xmxzmb.setOnClickListener(onClick);
		tv_ymxzmb.setOnClickListener(onClick);
		
		initVariable();
		initView();
		initData();
		return view;
	}

	private void initVariable() {
		gson=new Gson();
		progressDialog=new LoadingDialog(getActivity());
	}
	
	private void initView() {
		// Both adapters start on the empty msgMbXmList1 and msgMbYmList1 lists; onPostExecute
		// later hands them the fetched templates through resetData.
		xmMbAdapter=new AAComAdapter<T_FarmerSmsTpl>(getActivity(),R.layout.msgmb_item,msgMbXmList1,false) {
			@Override
			public void convert(AAViewHolder holder, T_FarmerSmsTpl t) {
				holder.setText(R.id.tv_msgmb_item_content, t.TplContent);
			}
		};
		lv_xm.setAdapter(xmMbAdapter);
		lv_xm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
				// A tap in the first list only records the text and enables confirm; the user must
				// then press btn_sure to send it.
				msgContent = xmMbAdapter.getItem(position).TplContent;
				btn_sure.setEnabled(true);
			}
		});
		
		ymMbAdapter=new AAComAdapter<T_FarmerSmsTpl>(getActivity(),R.layout.msgmb_item,msgMbYmList1,false) {
			@Override
			public void convert(AAViewHolder holder, T_FarmerSmsTpl t) {
				holder.setText(R.id.tv_msgmb_item_content, t.TplContent);
			}
		};
		lv_ym.setAdapter(ymMbAdapter);
		lv_ym.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Unlike the first list, a tap here forwards the template at once and finishes the
				// host activity, without waiting for btn_sure.
				msgContent=ymMbAdapter.getItem(position).TplContent;
				btn_sure.setEnabled(true);
				Intent intent=new Intent(getActivity(),QfMsgActivity.class);
				intent.putExtra("msgContent", msgContent);
				startActivity(intent);
				getActivity().finish();
			}
		});
	}
	
	View.OnClickListener onClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tab switches only if its list received templates; otherwise a toast appears and
			// the current list stays visible. The active tab gets a white background with
			// shen_color text, the other gray with green text.
			if(v==tv_xmxzmb){
				if (msgMbXmList.size()==0) {
					ShowDialog.showToast(getActivity(), "暂无模板信息！");
				}else{
					lv_xm.setVisibility(View.VISIBLE);
					lv_ym.setVisibility(View.GONE);
					ll_xm.setBackgroundColor(getResources().getColor(
							R.color.white_color));
					ll_ym.setBackgroundColor(getResources().getColor(
							R.color.gray));
					tv_xmxzmb.setTextColor(getResources().getColor(
							R.color.shen_color));
					tv_ymxzmb.setTextColor(getResources()
							.getColor(R.color.green));
				}
			}
			if(v==tv_ymxzmb){
				if (msgMbYmList.size()==0) {
					ShowDialog.showToast(getActivity(), "暂无模板信息！");
				}else{
					lv_xm.setVisibility(View.GONE);
					lv_ym.setVisibility(View.VISIBLE);
					ll_xm.setBackgroundColor(getResources().getColor(
							R.color.gray));
					ll_ym.setBackgroundColor(getResources().getColor(
							R.color.white_color));
					tv_xmxzmb.setTextColor(getResources()
							.getColor(R.color.green));
					tv_ymxzmb.setTextColor(getResources().getColor(
							R.color.shen_color));
				}
			}
			if(v==btn_sure){
				// The selected text travels under the "msgContent" extra, and the host activity is
				// finished so that going back does not return to this picker.
				Intent intent=new Intent(getActivity(),QfMsgActivity.class);
				intent.putExtra("msgContent", msgContent);
				startActivity(intent);
				getActivity().finish();
			}
		}
	};
	
	private void initData() {
		// The displayed template lists are emptied before each request so that a new fetch does
		// not append to old results.
		msgMbXmList.clear();
		msgMbYmList.clear();
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsSystemTplList");

		// The request parameters come from shared preferences; USER_ID is sent as both RetailerID
		// and UserID.
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(getActivity(), "ACCOUNT_ID"));
		msgRequest.add("WangDianID",CommonMethod_Share.getFrShare(getActivity(), "WANGDIAN_ID"));
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID",CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		getXtMb=new GetXtMb();
		getXtMb.execute(msgRequest);
	}
	
	/**
	 * Kept in a field so the loading dialog's cancel listener can reach and cancel the running
	 * task.
	 */
	GetXtMb getXtMb;
	class GetXtMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				// Any exception from the request is swallowed and leaves response null, which
				// onPostExecute reports as a timeout.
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
			// UI updates are wrapped so that an exception here is printed instead of crashing the
			// fragment.
			try {
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else {
					// success is compared as the string "true"; any other value shows
					// result.message as the error text.
					if (result.success.equals("true")) {
						// result.message is parsed as a JSON list of template types; if three
						// types come back, only entries 0 and 1 are shown and the third is
						// ignored.
						MbList.addAll(GsonUtil.GsonToList(result.message, T_FarmerSmsTplType.class));
						if(MbList.size()!=0){
							// When types are returned, entry 0 fills the first list and its label
							// and entry 1, if there is one, fills the second.
							msgMbXmList.addAll(MbList.get(0).lstTpl);
							xmMbAdapter.resetData(msgMbXmList);
							tv_mbtype1.setText(MbList.get(0).TplTypeName);
							if(MbList.size()>1){
								msgMbYmList.addAll(MbList.get(1).lstTpl);
								ymMbAdapter.resetData(msgMbYmList);
								tv_mbtype2.setText(MbList.get(1).TplTypeName);
							}
						}else{
							// With no types, both labels are cleared and both lists stay empty, so
							// either tab tap only shows the "no templates" toast.
							tv_mbtype1.setText("");
							tv_mbtype2.setText("");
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
				// Cancelling the dialog cancels the task with interruption; AsyncTask then calls
				// onCancelled instead of onPostExecute, so the lists stay empty.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getXtMb.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取系统模板...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
