/*
 * Loads the user's messages from the GetMessageList service ten at a time, with pull-to-refresh
 * and load-more. The page field is the shared state: onRefresh resets it to 1, onLoadMore raises
 * it, and initData sends it through a GetInfoList task along with the account and user IDs from
 * shared preferences. After a load-more that fails, is cancelled or returns nothing, the task's
 * handlers step page back, so the next attempt repeats that page.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.InfoCenter;
import com.ixvoro.lyy_dnh.message.InfoCenterList;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class InfoCenterActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {
	private TextView title;
	private TextView tv_right;
	private ImageView iv_back;
	private RefreshSwipeMenuListView rslv;// 消息列表
	private AAComAdapter<InfoCenter> infoAdapter;
	/**
	 * This 1-based page number picks the result handling. Page 1 resets the adapter and higher
	 * pages append to it.
	 */
	private int page = 1;
	Gson gson;
	GetInfoList getInfoList;
	/**
	 * Initial list handed to the adapter. Rows are later replaced or extended through resetData
	 * and addData.
	 */
	private List<InfoCenter> infoList = new ArrayList<InfoCenter>();
	private LoadingDialog progressDialog;
	/**
	 * Placeholder made visible instead of the list whenever the adapter ends up with no rows after
	 * a successful reply.
	 */
	private View wnr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_center);

		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		iv_back = getImgview(R.id.iv_back);
		title.setText("消息中心");
		title.setTextColor(getResources().getColor(R.color.shen_color));
		tv_right.setVisibility(View.GONE);
		// onClick is a field, so it is initialised during construction and is already set when
		// onCreate registers it here.
		iv_back.setOnClickListener(onClick);

		// initVariable must precede initData because the task shows the loading dialog created
		// there. initView must also come first, since the reply is written into its adapter.
		initVariable();
		initView();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		rslv = (RefreshSwipeMenuListView) findViewById(R.id.infocenter_list);
		wnr = getVi(R.id.view);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(3);// 两边
		// 消息列表
		infoAdapter = new AAComAdapter<InfoCenter>(this,
				R.layout.infocenter_list_item, infoList, false) {
			@Override
			public void convert(AAViewHolder holder, InfoCenter t) {
				holder.setText(R.id.tv_infocenter_item_shzx, t.Title);
				holder.setText(R.id.tv_infocenter_item_msgcontent, t.Content);
				holder.setText(R.id.tv_infocenter_item_time, t.AddTime);
				TextView tv_state = holder
						.getTV(R.id.tv_infocenter_item_state);
				// IsRead 0 shows the unread marker and 1 hides it; any other value leaves the
				// marker as it was.
				if (t.IsRead == 0) {
					tv_state.setVisibility(View.VISIBLE);
				} else if (1 == t.IsRead) {
					tv_state.setVisibility(View.GONE);
				}
			}
		};
		rslv.setAdapter(infoAdapter);
	}

	private void initData() {
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetMessageList");
		msgRequest.add("limit", "10");// 每页显示数
		msgRequest.add("page", String.valueOf(page));// 页码
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(InfoCenterActivity.this,
				"ACCOUNT_ID"));
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(InfoCenterActivity.this,
				"USER_ID"));
		// Each load needs a fresh task because an AsyncTask runs only once. Storing it first lets
		// the dialog's cancel listener cancel this one.
		getInfoList = new GetInfoList();
		getInfoList.execute(msgRequest);
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == iv_back) {
				// The result is set before goback(null) is called, so it is already in place if
				// that call finishes the screen.
				setResult(RESULT_OK);
				goback(null);
			}
		}
	};

	@Override
	public void onRefresh() {
		page = 1;
		initData();
	}

	@Override
	public void onLoadMore() {
		// Example: with pages 1 and 2 shown, load-more asks for page 3. If page 3 comes back
		// empty, page returns to 2 and the next load-more asks for 3 again.
		page++;
		initData();
	}

	// 消息列表
	class GetInfoList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// 耗时的操作
			MessageResponse responce = null;
			try {
				// Exceptions from the call are swallowed and leave null, which onPostExecute shows
				// as a timeout alert.
				responce = MyHttpReq.GetReturnMsg(params[0],
						InfoCenterActivity.this);
			} catch (Exception e) {

			}
			return responce;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled load ends the list's refresh or load-more state; a load-more steps page back.
			rslv.complete();
			if (page > 1) {
				page--;
			}
		}

		@Override
		// 当doInBack完成任务时执行，有返回值
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				rslv.complete();
				// A failed load-more steps page back, so the next one asks for the same page again.
				if ((result == null || !"true".equals(result.success)) && page > 1) {
					page--;
				}
				if (result == null) {
					ShowDialog.showAlert(InfoCenterActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						InfoCenterList infoCenterList = gson.fromJson(
								result.message, InfoCenterList.class);
						// Page 1 resets the adapter before the emptiness check, so an empty reply also
						// clears previously shown rows.
						if (page == 1) {
							infoAdapter.resetData(infoCenterList.result);
						} else {
							// Later pages are added; an empty one steps page back for the next load-more.
							infoAdapter.addData(infoCenterList.result);
							if (infoCenterList.result.size() == 0) {
								page--;
							}
						}
						// Visibility is switched by hand from the adapter count rather than
						// relying on an empty-view mechanism.
						if(infoAdapter.getCount()== 0){
							rslv.setVisibility(View.GONE);
							wnr.setVisibility(View.VISIBLE);
						}else{
							rslv.setVisibility(View.VISIBLE);
							wnr.setVisibility(View.GONE);
						}
					} else {
						ShowDialog.showToast(InfoCenterActivity.this, result.message);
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
							public void onCancel(DialogInterface dialogInterface) {
								// Cancelling from the dialog makes AsyncTask call onCancelled
								// rather than onPostExecute.
								getInfoList.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取消息列表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
