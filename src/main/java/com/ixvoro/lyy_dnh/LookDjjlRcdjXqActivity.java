/*
 * Shows one farmer's purchase records. onCreate reads the farmer ID, builds an empty list adapter
 * and starts GetFarmerInfo with a request for that farmer. The task shows a loading dialog,
 * fetches the response off the main thread through MyHttpReq, then back on the main thread parses
 * the JSON message into T_FarmerRecords, puts the farmer's name in the title and hands lstBuyLog
 * to the adapter. Cancelling the loading dialog cancels the task, so no result is applied.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerBuyRecords;
import com.ixvoro.lyy_dnh.message.T_FarmerRecords;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 日常登记详情：一个农户（extra farmerID）的全部购买记录，最新的在前；标题显示农户姓名。
 */
public class LookDjjlRcdjXqActivity extends BaseActivity {

	private TextView title;// 标题控件
	private TextView tv_right;// 右边控件
	private ListView lv_list;// 购买记录列表
	private AAComAdapter<T_FarmerBuyRecords> rcdjAdapter;
	private List<T_FarmerBuyRecords> rcdjList = new ArrayList<T_FarmerBuyRecords>();
	/**
	 * Read in onCreate through getInt and sent as the FarmerID request field.
	 */
	private String farmerID = "";
	private LoadingDialog progressDialog;
	Gson gson;
	GetFarmerInfo getFarmerInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_djjl_rcdj_xq);
		farmerID = getInt("farmerID");
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("购买记录");
		title.setTextColor(getResources().getColor(R.color.shen_color));
		tv_right.setVisibility(View.GONE);
		// initVariable must run before initData, since the task's onPreExecute uses progressDialog
		// and onPostExecute uses gson.
		initVariable();
		initView();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		lv_list = getListview(R.id.lv_lookdjjlrcdjxq_list);
		// 每行一条购买记录：时间、数量（数量 + 单位）
		rcdjAdapter = new AAComAdapter<T_FarmerBuyRecords>(this,
				R.layout.rcdj_list_item, rcdjList, false) {

			@Override
			public void convert(AAViewHolder holder, T_FarmerBuyRecords t) {
				holder.setText(R.id.tv_rcdj_item_date, t.AddTime);
				holder.setText(R.id.tv_rcdj_item_gml, String.valueOf(t.BuyCount)
						+ t.ProductUnit);
			}
		};
		// The adapter copies rcdjList (keepList is false), so rows change only through resetData
		// in onPostExecute.
		lv_list.setAdapter(rcdjAdapter);
	}

	// 获取农户信息（含购买记录）
	private void initData() {
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetFarmerInfo");
		msgRequest.add("FarmerID", farmerID);
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserId", CommonMethod_Share.getFrShare(this, "USER_ID"));

		// Kept in a field so the dialog's cancel listener in onPreExecute can reach this same
		// task.
		getFarmerInfo = new GetFarmerInfo();
		getFarmerInfo.execute(msgRequest);
	}

	class GetFarmerInfo extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// Stays null when the request throws; onPostExecute treats null as a timeout and shows
			// a retry alert.
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0],
						LookDjjlRcdjXqActivity.this);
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
				// Dismissed first so the dialog closes on every branch, including the error and
				// parse paths.
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(LookDjjlRcdjXqActivity.this, "访问超时，请重试！");
				} else {
					// success is compared as the string "true"; on success message holds JSON for
					// T_FarmerRecords, otherwise it is text shown as a toast.
					if (result.success.equals("true")) {
						T_FarmerRecords farmerRecords = gson.fromJson(
								result.message, T_FarmerRecords.class);
						title.setText(farmerRecords.RealName + "的购买记录");
						// resetData replaces the adapter's rows; an empty list still clears the
						// view, and the toast below reports it.
						rcdjAdapter.resetData(farmerRecords.lstBuyLog);
						if (farmerRecords.lstBuyLog.size() == 0) {
							ShowDialog.showToast(LookDjjlRcdjXqActivity.this, "暂无购买记录");
						}
					} else {
						ShowDialog.showToast(LookDjjlRcdjXqActivity.this, result.message);
					}
				}
			} catch (Exception e) {
				// Parse or view errors are only logged, leaving the list as it was.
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
						// cancel(true) interrupts doInBackground where possible and makes
						// AsyncTask call onCancelled instead of onPostExecute, so the screen keeps
						// its empty list.
						getFarmerInfo.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取购买记录...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
