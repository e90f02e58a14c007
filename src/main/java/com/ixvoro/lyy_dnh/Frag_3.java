/*
 * Shows the user's sent SMS batches and their audit status in a pull-to-refresh list. onCreateView
 * wires the views and calls initData, which clears list and starts a GetMsgList task that posts
 * the GetSmsList request. onPostExecute appends the parsed T_FarmerSmsMain records to list, hands
 * them to msgAdapter, and shows wnr in place of the list when nothing came back. Refresh,
 * load-more and an OK return from the send-to-all screen all rerun initData, so each round
 * replaces the whole list rather than paging. Tapping a row serializes that record into the static
 * txlList before QfMsgXqActivity opens.
 */
package com.ixvoro.lyy_dnh;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsMain;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近信息
 *
 */
public class Frag_3 extends Fragment implements RefreshSwipeMenuListView.OnRefreshListener {
	private View wnr;
	private RefreshSwipeMenuListView rslv;
	private TextView tv_sendtoall;
	private LoadingDialog progressDialog;

	Gson gson;

	/**
	 * Receives the records in onPostExecute; initData clears it before each request so a reload
	 * does not append to the previous results.
	 */
	private List<T_FarmerSmsMain> list = new ArrayList<>();
	private AAComAdapter<T_FarmerSmsMain> msgAdapter;
	/**
	 * Initial, empty data the adapter is built on; fetched records reach the adapter later through
	 * resetData(list).
	 */
	private List<T_FarmerSmsMain> list1 = new ArrayList<>();
	/**
	 * JSON of the last tapped record, set just before QfMsgXqActivity starts; being static, it
	 * outlives this fragment instance.
	 */
	public static String txlList = "";
	/**
	 * Most recently started task; the progress dialog's cancel listener cancels whatever this
	 * field points to at that moment.
	 */
	GetMsgList getMsgList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag3, container, false);
		rslv = (RefreshSwipeMenuListView) view.findViewById(R.id.frag3_list);
		tv_sendtoall = (TextView) view.findViewById(R.id.tv_frag3_sendall);
		wnr = view.findViewById(R.id.view);
		tv_sendtoall.setOnClickListener(onClick);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);
		// Order matters: initVariable creates progressDialog, which the task's onPreExecute shows
		// as soon as initData calls execute, and initView must create msgAdapter before any
		// response arrives.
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
		msgAdapter = new AAComAdapter<T_FarmerSmsMain>(getActivity(),
				R.layout.qfmsg_list_item, list1, false) {
			@SuppressLint("NewApi")
			@Override
			public void convert(AAViewHolder holder, T_FarmerSmsMain t) {
				TextView tv_msgfailedreason = holder
						.getTV(R.id.tv_qfmsg_item_msgfailedreason);
				// More than five recipients adds an ellipsis after the top-five names: a count of
				// 7 gives "names...(共7人)", while a count of 5 gives "names(共5人)".
				if (t.SendToUserCount > 5) {
					holder.setText(R.id.tv_qfmsg_item_name,
							t.SendToTop5UserName + "...(共" + t.SendToUserCount
									+ "人)");
				} else {
					holder.setText(R.id.tv_qfmsg_item_name,
							t.SendToTop5UserName + "(共" + t.SendToUserCount
									+ "人)");
				}
				Button btn_shstate = holder.getBtn(R.id.btn_frag3_msglist_sh);
				// Every branch sets the reason line's visibility: it is shown with AuditRemark
				// only when AuditState is 2, and hidden for 1 and for any other value, which reads
				// as pending.
				if (t.AuditState == 1) {// 审核通过
					tv_msgfailedreason.setVisibility(View.GONE);
					btn_shstate.setText("已通过");
					btn_shstate.setBackground(getResources().getDrawable(
							R.drawable.button_bg_green));
				} else if (t.AuditState == 2) {// 审核不通过
					tv_msgfailedreason.setVisibility(View.VISIBLE);
					tv_msgfailedreason.setText("未通过原因："+t.AuditRemark);
					btn_shstate.setText("未通过");
					btn_shstate.setBackground(getResources().getDrawable(
							R.drawable.button_bg_red));
				} else {// 待审核
					tv_msgfailedreason.setVisibility(View.GONE);
					btn_shstate.setText("待审核");
					btn_shstate.setBackground(getResources().getDrawable(
							R.drawable.button_bg_cheng));
				}
				holder.setText(R.id.tv_qfmsg_item_sendtime, t.AddTime);
				holder.setText(R.id.tv_qfmsg_item_msgcontent, t.MsgContent);
				TextView tv_wd = holder.getTV(R.id.tv_frag3_wdmsg);
				tv_wd.setVisibility(View.GONE);
			}
		};
		rslv.setAdapter(msgAdapter);
		rslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						QfMsgXqActivity.class);
				// The reported position is one past the adapter index, so a tap at position 1
				// serializes item 0; the record travels through txlList, not through the Intent.
				txlList = GsonUtil.GsonString(msgAdapter.getItem(position - 1));
				// onActivityResult ignores request 1001, so coming back from the detail screen
				// does not reload the list.
				startActivityForResult(intent, 1001);
			}
		});
	}

	private void initData() {
		list.clear();
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetSmsList");
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(
				getActivity(), "USER_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(
				getActivity(), "USER_ID"));
		getMsgList = new GetMsgList();
		// execute runs onPreExecute on this thread immediately, so the loading dialog is up before
		// the request goes out.
		getMsgList.execute(msgRequest);
	}

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		// Load-more does not page: it clears and sends the same full request as a refresh.
		initData();
	}

	/**
	 * 点击监听器
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == tv_sendtoall) {// 发送所有人
				Intent intent = new Intent(getActivity(),
						QfMsgActivity.class);
				startActivityForResult(intent, 2222);
			}
		}
	};

	/**
	 * 获取短信列表
	 */
	class GetMsgList extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// Only params[0] is read; any further requests passed to execute are ignored.
			MessageResponse response = null;
			try {
				response = MyHttpReq
						.GetReturnMsg(params[0], getActivity());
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
				// Dismissing the dialog and calling rslv.complete come first so the spinner and
				// refresh indicator stop on every outcome, failures included.
				progressDialog.dismiss();
				rslv.complete();
				// A null result, which includes any exception swallowed in doInBackground, shows
				// the timeout alert; a pull or load-more asks again.
				if (result == null) {
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else {
					// success is compared as the string "true"; when it is true, message holds the
					// JSON array of records, and otherwise it holds the text shown as a toast. A
					// null success throws into the catch below, which only prints the stack trace.
					if (result.success.equals("true")) {
						list.addAll(GsonUtil.GsonToList(result.message,
								T_FarmerSmsMain.class));
						msgAdapter.resetData(list);
						// An empty result hides the list and shows wnr in its place.
						if (list.size() == 0) {
							rslv.setVisibility(View.GONE);
							wnr.setVisibility(View.VISIBLE);
						} else {
							rslv.setVisibility(View.VISIBLE);
							wnr.setVisibility(View.GONE);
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
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Goes through the field, so it targets the latest task; true
								// allows the background request to be interrupted.
								getMsgList.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取短信列表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the send-to-all screen (2222) triggers a reload.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2222:// 处理发送的短信
				initData();
				break;
			}
		}
	}
}
