/*
 * Shows a pull-to-refresh list of meetings fetched from the server and returns the one the user
 * taps to the calling activity. onCreate sets the title, builds the adapter and click handler,
 * then starts the first fetch, and both refresh and load-more repeat that fetch. Each fetch builds
 * a request from saved account values and runs it in a GetNmhList task. The task shows the loading
 * dialog first; afterwards it dismisses the dialog, ends the refresh animation, and either
 * replaces the whole list or reports the failure. The chosen meeting goes back as JSON in the
 * "item" extra with RESULT_OK.
 */
package com.ixvoro.lyy_dnh;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.IntroducMeetingInfo;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.List;

/**
 * 选择会议
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Zjs_add_xzhyActivity extends BaseActivity implements
		RefreshSwipeMenuListView.OnRefreshListener {
	private TextView title, tv_right;
	private RefreshSwipeMenuListView refreshListView;
	private AAComAdapter<IntroducMeetingInfo> nmhInfoAdapter;
	Gson gson;
	/**
	 * Holds the most recently started fetch task, and the loading dialog's cancel listener cancels
	 * whichever task this field points to.
	 */
	GetNmhList getNmhList;
	private LoadingDialog progressDialog;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zjs_add_xzhy);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("选择会议");
		tv_right.setVisibility(View.GONE);
		// initVariable must run before initGetNmh, because the task's onPreExecute uses the
		// progress dialog created there.
		initVariable();
		initView();
		initGetNmh();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		refreshListView = (RefreshSwipeMenuListView) findViewById(R.id.lv_hytj);
		emptyView = findViewById(R.id.view_hytj);
		refreshListView.setEmptyView(emptyView);
		refreshListView.setOnRefreshListener(this);
		refreshListView.setListViewMode(1);
		nmhInfoAdapter = new AAComAdapter<IntroducMeetingInfo>(myActivity,
				R.layout.activity_zjs_add_xzhy_list_item) {
			@Override
			public void convert(AAViewHolder holder, IntroducMeetingInfo t) {
				// An error while filling a row is printed and the rest of that row is left as it
				// was.
				try {
					holder.setText(R.id.tv_hymc, t.MeetingName);
					LinearLayout lin_hydd = holder.getLine(R.id.lin_hydd);
					if (!TextUtils.isEmpty(t.MeetingAddr)) {
						holder.setText(R.id.tv_hydd, t.MeetingAddr);
						lin_hydd.setVisibility(View.VISIBLE);
					} else {
						lin_hydd.setVisibility(View.GONE);
					}
					holder.setText(R.id.tv_hysj, t.MeetingTime);

					// Type codes "1", "2" and "3" map to the three labels below, and any other
					// value, such as "4", is shown as the raw code; calling equals on the constant
					// sends a null type to the last branch.
					if ("1".equals(t.MeetingType)) {
						holder.setText(R.id.tv_hylx, "势能大会");
					} else if ("2".equals(t.MeetingType)) {
						holder.setText(R.id.tv_hylx, "农民会");
					} else if ("3".equals(t.MeetingType)) {
						holder.setText(R.id.tv_hylx, "日常录入");
					} else {
						holder.setText(R.id.tv_hylx, t.MeetingType);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		refreshListView.setAdapter(nmhInfoAdapter);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IntroducMeetingInfo meetingInfo = nmhInfoAdapter
						.getItem(refreshListView, position);
				Intent intent = new Intent();
				// The meeting is serialized to a JSON string so the caller can rebuild it from the
				// "item" extra.
				intent.putExtra("item", GsonUtil.GsonString(meetingInfo));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void initGetNmh() {
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetIntroducMeetingList");
		// RetailerID and UserID both take the saved USER_ID value.
		msgRequest.add("AccountID",
				CommonMethod_Share.getFrShare(myActivity, "ACCOUNT_ID"));
		msgRequest.add("WangDianID",
				CommonMethod_Share.getFrShare(myActivity, "WANGDIAN_ID"));
		msgRequest.add("RetailerID",
				CommonMethod_Share.getFrShare(myActivity, "USER_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID",
				CommonMethod_Share.getFrShare(myActivity, "USER_ID"));
		getNmhList = new GetNmhList();
		getNmhList.execute(msgRequest);
	}

	@Override
	public void onRefresh() {
		initGetNmh();
	}

	@Override
	public void onLoadMore() {
		// Load-more reruns the same full request, and its result replaces the list instead of
		// appending to it.
		initGetNmh();
	}

	class GetNmhList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			// Any exception leaves response null, which onPostExecute reports as a timeout alert.
			try {
				response = MyHttpReq.GetReturnMsg(params[0], myActivity);
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				// Dialog and refresh state are cleared before the result is checked, so the
				// loading state also ends on null and failed responses.
				refreshListView.complete();
				if (result == null) {
					ShowDialog.showAlert(myActivity, "访问超时，请重试！");
					return;
				}
				// On success the message field holds the JSON list of meetings; otherwise it holds
				// the text shown in the toast.
				if (result.success.equals("true")) {
					List<IntroducMeetingInfo> list = GsonUtil.GsonToList(
							result.message, IntroducMeetingInfo.class);
					nmhInfoAdapter.resetData(list);
				} else {
					ShowDialog.showToast(myActivity, result.message);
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
								// Cancelling makes AsyncTask call onCancelled instead of
								// onPostExecute, so the list keeps its previous contents.
								getNmhList.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取会议列表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
