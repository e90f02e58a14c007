/*
 * Lets the user pick an SMS template text and hand it back to the calling activity as the
 * "msgContent" extra with RESULT_OK. On creation it shows the system-template tab and requests
 * that list from the server; tapping the other tab header switches panels, builds the
 * retailer-template adapter and requests that list. Three AsyncTask inner classes send the
 * requests through MyHttpReq and share one LoadingDialog, which is shown in onPreExecute and
 * dismissed in onPostExecute. Tapping a system template returns it at once; tapping a retailer
 * template opens a dialog that either returns it or deletes it on the server and then reloads that
 * list.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.ixvoro.lyy_dnh.message.T_FarmerSmsTpl_Retailer;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.MyAlertDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Each tab switch starts a new request and overwrites the matching task field, so cancel listeners
 * act on the task most recently started of that kind.
 */
public class XzmbActivity extends BaseActivity {
	GetMyMb getMyMb;
	DeleteMyMb deleteMyMb;
	GetXtMb getXtMb;
	Gson gson;
	/**
	 * One dialog is shared by all three tasks; each task's onPreExecute replaces its message and
	 * cancel listener, so cancelling cancels whichever task showed it last.
	 */
	private LoadingDialog progressDialog;
	/**
	 * ID of the retailer template last tapped; it is set before the action dialog opens and read
	 * by initDeleteMsg when the delete button is pressed.
	 */
	private String msgID = "";

	private TextView tv_back, tv_mymb, tv_xtmb;

	private View view_my, view_xt;

	private Button btn_back;

	private LinearLayout ll_xm, ll_ym, ll_mymb, ll_xtmb;

	private AAComAdapter<T_FarmerSmsTpl_Retailer> myMbAdapter;

	/**
	 * Collects the retailer templates from the server. initData clears it before each request and
	 * GetMyMb appends the parsed reply, so a reload does not duplicate entries.
	 */
	private List<T_FarmerSmsTpl_Retailer> myMbList = new ArrayList<T_FarmerSmsTpl_Retailer>();
	/**
	 * Empty list the retailer adapter is built on; the fetched data is handed to the adapter later
	 * through resetData(myMbList).
	 */
	private List<T_FarmerSmsTpl_Retailer> myMbList1 = new ArrayList<T_FarmerSmsTpl_Retailer>();

	private ListView lv_mymb;

	/**
	 * Holds the parsed system templates; GetXtMb clears it only after a successful reply, so a
	 * failed reload leaves the previous entries in place.
	 */
	private List<T_FarmerSmsTpl> MbList = new ArrayList<T_FarmerSmsTpl>();

	private AAComAdapter<T_FarmerSmsTpl> xtMbAdapter;

	private List<T_FarmerSmsTpl> msgMbXmList = new ArrayList<T_FarmerSmsTpl>();
	private List<T_FarmerSmsTpl> msgMbYmList = new ArrayList<T_FarmerSmsTpl>();
	private List<T_FarmerSmsTpl> msgMbXmList1 = new ArrayList<T_FarmerSmsTpl>();
	private List<T_FarmerSmsTpl> msgMbYmList1 = new ArrayList<T_FarmerSmsTpl>();

	private ListView lv_xtmb;

	/**
	 * Text of the chosen template, written just before it is put into the result intent.
	 */
	private String msgContent = "";

	/**
	 * Placeholder views shown instead of each list when the server returns zero templates.
	 */
	private View my_wnr, xt_wnr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xzmb);
		// Show as a centered window, 70% of the screen height and full width
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The 0.7 factor sets the window height, e.g. a 1920-pixel-tall display gives (int)(1920 *
		// 0.7) = 1344 pixels.
		lp.height = (int) (display.getHeight() * 0.7);
		lp.width = (int) (display.getWidth() * 1.0);
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.CENTER);
		// The dialog must exist before initGetXtMb, because the task's onPreExecute calls show on
		// progressDialog.
		initVariable();
		initView();
		initGetXtMb();
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(this);
	}

	private void initView() {
		tv_back = getTe(R.id.tv_xzmb_back);
		btn_back = getBtn(R.id.btn_xzmb_back);
		tv_mymb = getTe(R.id.tv_xzmb_mymb);
		tv_xtmb = getTe(R.id.tv_xzmb_xtmb);
		view_my = getVi(R.id.view_xzmb_my);
		view_xt = getVi(R.id.view_xzmb_xt);
		ll_mymb = getLine(R.id.ll_xzmb_mymb);
		ll_xtmb = getLine(R.id.ll_xtmb_xm);
		lv_mymb = getListview(R.id.mymbfrag_list);
		my_wnr = getVi(R.id.view);
		xt_wnr = getVi(R.id.view_xt);
		lv_xtmb = getListview(R.id.xtmbfrag_xt_list);
		ll_xm = getLine(R.id.ll_xtmb_xm);
		ll_ym = getLine(R.id.ll_xtmb_ym);
		// Starts on the system-template tab, matching the request made at the end of onCreate; the
		// colours mirror the tv_xtmb branch of onClick.
		ll_mymb.setVisibility(View.GONE);
		ll_xtmb.setVisibility(View.VISIBLE);
		tv_mymb.setTextColor(getResources().getColor(R.color.qian_color));
		view_my.setBackgroundColor(getResources().getColor(R.color.gray));
		tv_xtmb.setTextColor(getResources().getColor(R.color.green));
		view_xt.setBackgroundColor(getResources().getColor(R.color.green));
		tv_mymb.setOnClickListener(onClick);
		tv_xtmb.setOnClickListener(onClick);
		tv_back.setOnClickListener(onClick);
		btn_back.setOnClickListener(onClick);
		// The system adapter only renders TplContent; the list it starts with is replaced when
		// GetXtMb calls resetData.
		xtMbAdapter = new AAComAdapter<T_FarmerSmsTpl>(this, R.layout.msgmb_item, msgMbXmList1, false) {
			@Override
			public void convert(AAViewHolder holder, T_FarmerSmsTpl msg) {
				holder.setText(R.id.tv_msgmb_item_content, msg.TplContent);
			}
		};
		lv_xtmb.setAdapter(xtMbAdapter);
		lv_xtmb.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the item from the adapter rather than MbList, so the text matches the row
				// actually displayed.
				msgContent = xtMbAdapter.getItem(position).TplContent;
				Intent intent = new Intent();
				intent.putExtra("msgContent", msgContent);
				XzmbActivity.this.setResult(RESULT_OK, intent);
				XzmbActivity.goback(null);
			}
		});
	}

	/**
	 * One listener serves all four clickable views and tells them apart by reference. Both back
	 * controls call goback, and each tab branch swaps colours and panels before starting a fresh
	 * request.
	 */
	OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == tv_mymb) {
				tv_mymb.setTextColor(getResources().getColor(R.color.green));
				view_my.setBackgroundColor(getResources().getColor(R.color.green));
				tv_xtmb.setTextColor(getResources().getColor(R.color.qian_color));
				view_xt.setBackgroundColor(getResources().getColor(R.color.gray));
				ll_mymb.setVisibility(View.VISIBLE);
				ll_xtmb.setVisibility(View.GONE);
				// The adapter is created before the request starts, because GetMyMb.onPostExecute
				// calls resetData on myMbAdapter. A new adapter and click listener are attached
				// every time this tab is opened.
				initMyMbView();
				initData();
			}
			if (v == tv_xtmb) {
				tv_mymb.setTextColor(getResources().getColor(R.color.qian_color));
				view_my.setBackgroundColor(getResources().getColor(R.color.gray));
				tv_xtmb.setTextColor(getResources().getColor(R.color.green));
				view_xt.setBackgroundColor(getResources().getColor(R.color.green));
				ll_mymb.setVisibility(View.GONE);
				ll_xtmb.setVisibility(View.VISIBLE);
				initGetXtMb();
			}
			if (v == tv_back) {
				goback(tv_back);
			}
			if (v == btn_back) {
				goback(btn_back);
			}
		}
	};

	/**
	 * Requests the retailer template list, sending the account and user IDs read from shared
	 * preferences and the fixed app type "YX".
	 */
	private void initData() {
		myMbList.clear();
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsRetailerTplList");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(XzmbActivity.this, "ACCOUNT_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(XzmbActivity.this, "USER_ID"));
		getMyMb = new GetMyMb();
		getMyMb.execute(msgRequest);
	}

	/**
	 * Sends the delete request for the template whose ID is in msgID; DeleteMyMb reloads the list
	 * if the server reports success.
	 */
	private void initDeleteMsg() {
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/DeleteSmsRetailerTpl");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(XzmbActivity.this, "ACCOUNT_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("TplID", msgID);
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(XzmbActivity.this, "USER_ID"));
		deleteMyMb = new DeleteMyMb();
		deleteMyMb.execute(msgRequest);
	}

	private void initMyMbView() {
		myMbAdapter = new AAComAdapter<T_FarmerSmsTpl_Retailer>(this, R.layout.msgmb_item, myMbList1, false) {
			@Override
			public void convert(AAViewHolder holder, T_FarmerSmsTpl_Retailer msg) {
				holder.setText(R.id.tv_msgmb_item_content, msg.TplContent);
			}
		};
		lv_mymb.setAdapter(myMbAdapter);
		lv_mymb.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// ID is converted with String.valueOf so it can be added to the request as text.
				msgID = String.valueOf(myMbAdapter.getItem(position).ID);
				final MyAlertDialog md = new MyAlertDialog(XzmbActivity.this);
				md.setTitle("我的模板");
				md.setMessage(myMbAdapter.getItem(position).TplContent);
				// Delete only sends the request; the list refreshes once DeleteMyMb sees success
				// and calls initData.
				md.setPositiveButton("删除该模板", new OnClickListener() {
					@Override
					public void onClick(View view) {
						initDeleteMsg();
						md.dismiss();
					}
				});
				// Selecting returns the template text to the caller in the same way a
				// system-template tap does, then closes the dialog.
				md.setNegativeButton("选择该模板", new OnClickListener() {
					@Override
					public void onClick(View view) {
						msgContent = myMbAdapter.getItem(position).TplContent;
						Intent intent = new Intent();
						intent.putExtra("msgContent", msgContent);
						XzmbActivity.this.setResult(RESULT_OK, intent);
						XzmbActivity.goback(null);
						md.dismiss();
					}
				});
				md.show();
			}
		});
	}

	/**
	 * Requests the system template list; unlike the retailer request it also sends the WANGDIAN_ID
	 * stored in shared preferences.
	 */
	private void initGetXtMb() {
		msgMbXmList.clear();
		msgMbYmList.clear();
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsSystemTplList");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(XzmbActivity.this, "ACCOUNT_ID"));
		msgRequest.add("WangDianID", CommonMethod_Share.getFrShare(XzmbActivity.this, "WANGDIAN_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(XzmbActivity.this, "USER_ID"));
		getXtMb = new GetXtMb();
		getXtMb.execute(msgRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	/**
	 * Loads the retailer templates. The HTTP call runs in doInBackground, and the list and views
	 * are updated in onPostExecute on the UI thread.
	 */
	class GetMyMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				// Any exception from the request is dropped and leaves response null, which
				// onPostExecute reports as a timeout alert.
				response = MyHttpReq.GetReturnMsg(params[0], XzmbActivity.this);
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
				// A null result covers both a failed request and an exception in doInBackground.
				if (result == null) {
					ShowDialog.showAlert(XzmbActivity.this, "访问超时，请重试！");
				} else {
					// success is compared as the string "true"; otherwise the server's message
					// text is shown as a toast.
					if (result.success.equals("true")) {
						// The message field carries a JSON array that GsonUtil parses into
						// template objects. A parse failure lands in the catch below and leaves
						// the list unchanged.
						myMbList.addAll(GsonUtil.GsonToList(result.message, T_FarmerSmsTpl_Retailer.class));
						myMbAdapter.resetData(myMbList);
						// With zero templates the list is hidden and the placeholder view is shown
						// instead.
						if (myMbList.size() == 0) {
							lv_mymb.setVisibility(View.GONE);
							my_wnr.setVisibility(View.VISIBLE);
						} else {
							lv_mymb.setVisibility(View.VISIBLE);
							my_wnr.setVisibility(View.GONE);
						}
					} else {
						ShowDialog.showToast(XzmbActivity.this, result.message);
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
				// The listener is set again on every run because the dialog is shared, so
				// cancelling stops this task instead of a previous one.
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getMyMb.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取我的模板...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Deletes one retailer template. It follows the same pattern as GetMyMb but sends its own
	 * loading message and handles success differently.
	 */
	class DeleteMyMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], XzmbActivity.this);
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
					ShowDialog.showAlert(XzmbActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						// Reload the list after a successful delete
						initData();
					} else {
						ShowDialog.showToast(XzmbActivity.this, result.message);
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
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Loads the system templates into MbList and refreshes xtMbAdapter, toggling the empty
	 * placeholder xt_wnr in the same way as GetMyMb.
	 */
	class GetXtMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], XzmbActivity.this);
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
					ShowDialog.showAlert(XzmbActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {
						// Clearing here rather than before the request keeps repeated tab switches
						// from stacking duplicate entries.
						MbList.clear();
						MbList.addAll(GsonUtil.GsonToList(result.message, T_FarmerSmsTpl.class));
						xtMbAdapter.resetData(MbList);
						if (MbList.size() == 0) {
							xt_wnr.setVisibility(View.VISIBLE);
							lv_xtmb.setVisibility(View.GONE);
						} else {
							xt_wnr.setVisibility(View.GONE);
							lv_xtmb.setVisibility(View.VISIBLE);
						}
					} else {
						ShowDialog.showToast(XzmbActivity.this, result.message);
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
						getXtMb.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取系统模板...");
				progressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
}
