/*
 * Builds a home dashboard. On view creation it sends the stored account and user IDs to an
 * index-page endpoint through the background GetData task. On success it parses the JSON reply
 * into IndexPageInfo and fills counters, a per-village stats list, a top image slideshow and two
 * auto-scrolling tickers. Gson, the loading dialog and the list adapter are fields shared by
 * onCreateView and the task, so they must exist before a result arrives. Tapping a ticker item or
 * a shortcut panel opens another activity, and hiding the fragment stops the tickers from
 * scrolling.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.IndexPageBigMeeting;
import com.ixvoro.lyy_dnh.message.IndexPageInfo;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.RetailerFarmerStat;
import com.ixvoro.lyy_dnh.message.RetailerSendSms;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.ixvoro.lyy_dnh.view.AutoVerticalScrollTextView;
import com.ixvoro.lyy_dnh.view.SlideShowView;
import com.ixvoro.lyy_dnh.view.VerticalTextview;
import com.ixvoro.lyy_dnh.view.ZdyListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Frag_1 extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private SlideShowView ssV;
	private AutoVerticalScrollTextView tv_sndhtitle;
	private RelativeLayout rl_sndh, rl_lbmsg, rl_msg;
	private VerticalTextview lbMsgTv;
	private TextView tv_allhy, tv_newaddhy, tv_pm, tv_firstpm, tv_allmsg,
			tv_bsend, tv_dsh, tv_bthrs, tv_bthtime, tv_bsyth, tv_sthrs,
			tv_sthtime, tv_ssyth, tv_czs, tv_zrs, tv_zms, tv_zxl;
	private VerticalTextview mTextview;
	private LinearLayout ll_addnewhy, ll_gmdj, ll_qfmsg, ll_searchwlm,
			ll_frag1_gmdj, ll_frag1_zjs;
	private ZdyListView lv_xq;
	/**
	 * Set from the tapped meeting just before it is put into the intent extra.
	 */
	private String sndhID = "";
	/**
	 * Position i in this list matches position i in sndhTitle, so a ticker click position can be
	 * mapped back to its meeting.
	 */
	private List<IndexPageBigMeeting> sndhContentList = new ArrayList<IndexPageBigMeeting>();
	/**
	 * Kept aligned with msgContent, so the message ticker's click position indexes back into this
	 * list.
	 */
	private List<RetailerSendSms> yfsMsgList = new ArrayList<RetailerSendSms>();
	private List<String> sndhTitle = new ArrayList<String>();
	private List<String> msgContent = new ArrayList<String>();
	private List<RetailerFarmerStat> czxqList = new ArrayList<RetailerFarmerStat>();
	/**
	 * Empty list handed to the adapter at construction; czxqList holds the server rows and is
	 * pushed in later through resetData.
	 */
	private List<RetailerFarmerStat> czxqList1 = new ArrayList<RetailerFarmerStat>();
	Gson gson;
	private LoadingDialog progressDialog;
	private AAComAdapter<RetailerFarmerStat> czxqAdapter;
	private View view_msg;
	/**
	 * Read once from shared preferences in onCreateView and parsed as an int when the slideshow is
	 * initialised.
	 */
	private String homePageImgTime = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag1, container, false);
		ssV = (SlideShowView) view.findViewById(R.id.slideshowView);
		tv_sndhtitle = (AutoVerticalScrollTextView) view
				.findViewById(R.id.tv_frag1_tzmsgtitle);
		rl_sndh = (RelativeLayout) view.findViewById(R.id.rl_frag1_sndh);
		rl_lbmsg = (RelativeLayout) view.findViewById(R.id.rl_frag1_msg);
		lbMsgTv = (VerticalTextview) view.findViewById(R.id.vtv_frag1_msg);
		tv_allhy = (TextView) view.findViewById(R.id.tv_frag1_allusers);
		tv_newaddhy = (TextView) view.findViewById(R.id.tv_frag1_newadd);
		tv_pm = (TextView) view.findViewById(R.id.tv_frag1_pm);
		tv_firstpm = (TextView) view.findViewById(R.id.tv_frag1_firstuser);
		tv_allmsg = (TextView) view.findViewById(R.id.tv_frag1_allmsgs);
		tv_bsend = (TextView) view.findViewById(R.id.tv_frag1_bsend);
		tv_dsh = (TextView) view.findViewById(R.id.tv_frag1_dsh);
		tv_bthrs = (TextView) view.findViewById(R.id.tv_frag1_bthrs);
		tv_bthtime = (TextView) view.findViewById(R.id.tv_frag1_bthtime);
		tv_bsyth = (TextView) view.findViewById(R.id.tv_frag1_bsyth);
		tv_sthrs = (TextView) view.findViewById(R.id.tv_frag1_sthrs);
		tv_sthtime = (TextView) view.findViewById(R.id.tv_frag1_sthtime);
		tv_ssyth = (TextView) view.findViewById(R.id.tv_frag1_ssyth);
		mTextview = (VerticalTextview) view.findViewById(R.id.tv_frag1_vtv);
		tv_czs = (TextView) view.findViewById(R.id.tv_frag1_czs);
		tv_zrs = (TextView) view.findViewById(R.id.tv_frag1_zrs);
		tv_zms = (TextView) view.findViewById(R.id.tv_frag1_zms);
		tv_zxl = (TextView) view.findViewById(R.id.tv_frag1_zxl);
		lv_xq = (ZdyListView) view.findViewById(R.id.lv_frag1_xq);
		ll_frag1_gmdj = (LinearLayout) view.findViewById(R.id.ll_frag1_gmdj);
		ll_frag1_zjs = (LinearLayout) view.findViewById(R.id.ll_frag1_zjs);
		ll_addnewhy = (LinearLayout) view
				.findViewById(R.id.ll_frag1_newaddhy);
		ll_qfmsg = (LinearLayout) view.findViewById(R.id.ll_frag1_qfmsg);
		ll_gmdj = (LinearLayout) view.findViewById(R.id.ll_frag1_paydj);
		ll_searchwlm = (LinearLayout) view
				.findViewById(R.id.ll_frag1_searchwlm);
		view_msg = view.findViewById(R.id.view_frag1_msg);
		rl_msg = (RelativeLayout) view.findViewById(R.id.rl_frag1_msg1);
		// Both ticker panels stay hidden until a successful reply shows they have items.
		rl_sndh.setVisibility(View.GONE);
		rl_lbmsg.setVisibility(View.GONE);
		ll_addnewhy.setOnClickListener(onClick);
		ll_gmdj.setOnClickListener(onClick);
		ll_qfmsg.setOnClickListener(onClick);
		ll_searchwlm.setOnClickListener(onClick);
		ll_frag1_gmdj.setOnClickListener(onClick);
		ll_frag1_zjs.setOnClickListener(onClick);
		homePageImgTime = CommonMethod_Share.getFrShare(getActivity(),
				"HOMEPAGE_IMGTIME");
		// initVariable must run before initData, because the task's onPreExecute uses
		// progressDialog and its onPostExecute uses gson. AsyncTask.execute runs onPreExecute at
		// once on this thread. The result is posted back to the main thread only after
		// onCreateView returns, so the adapter from initListViewData exists by then.
		initVariable();
		initData();
		initListViewData();
		return view;
	}

	private void initVariable() {
		gson = new Gson();
		progressDialog = new LoadingDialog(getActivity());
	}

	private void initData() {
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetIndexPageInfo");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(
				getActivity(), "ACCOUNT_ID"));
		msgRequest.add("UserID",
				CommonMethod_Share.getFrShare(getActivity(), "USER_ID"));
		// Kept in a field so the dialog's cancel listener can reach this same task.
		getData = new GetData();
		getData.execute(msgRequest);
	}

	private void initListViewData() {
		// Each row shows village, farmer count, area and purchase count from one
		// RetailerFarmerStat.
		czxqAdapter = new AAComAdapter<RetailerFarmerStat>(getActivity(),
				R.layout.frag1_xqlist_item, czxqList1, false) {

			@Override
			public void convert(AAViewHolder holder,
					RetailerFarmerStat t) {
				holder.setText(R.id.tv_frag1_item_cz, t.Village);
				holder.setText(R.id.tv_frag1_item_rs, t.FarmerCount);
				holder.setText(R.id.tv_frag1_item_ms, t.MuCount);
				holder.setText(R.id.tv_frag1_item_xl, t.BuyCount);
			}
		};
		lv_xq.setAdapter(czxqAdapter);
	}

	/** 加载势能大会标题 */
	private void initCshTv() {
		// Clearing first keeps the titles aligned with sndhContentList when the page is reloaded.
		sndhTitle.clear();
		for (int i = 0; i < sndhContentList.size(); i++) {
			sndhTitle.add("势能大会签到表——"
					+ sndhContentList.get(i).BigMeetingTitle);
		}
		mTextview.setTextList(sndhTitle);
		mTextview.setText(16, 0, Color.GRAY);
		mTextview.setTextStillTime(3000);
		mTextview.setAnimTime(300);
		mTextview.startAutoScroll();
		mTextview
				.setOnItemClickListener(new com.ixvoro.lyy_dnh.view.VerticalTextview.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						// The position is used directly as an index into sndhContentList.
						sndhID = sndhContentList.get(position).BigMeetingID;
						Intent intent = new Intent(getActivity(),
								SndhActivity.class);
						intent.putExtra("sndhID", sndhID);
						getActivity().startActivity(intent);
					}
				});
	}

	/** 加载发送消息 */
	private void initCshMsg() {
		// Rebuilt from yfsMsgList on every load, so each entry keeps the same position as its
		// message.
		msgContent.clear();
		for (int i = 0; i < yfsMsgList.size(); i++) {
			String msgContenta = yfsMsgList.get(i).MsgContent.trim();
			String[] parts = msgContenta.split(" ");
			// The first 9 characters of the first space-separated token (the signature) are cut.
			// For example, "ABCDEFGHIJKL more" gives "JKL"; a shorter token is shown whole.
			String msgContentJq = parts[0].length() < 9 ? parts[0] : parts[0].substring(9);
			// Each entry has two lines: the retailer name and recipient count, then the cut first
			// token of the message.
			msgContent.add("零售商："
					+ yfsMsgList.get(i).RetailerName + "       发送人数："
					+ yfsMsgList.get(i).SendToUserCount + "人\n"
					+ msgContentJq);
		}
		lbMsgTv.setTextList(msgContent);
		lbMsgTv.setText(14, 0, Color.GRAY);
		lbMsgTv.setTextStillTime(5000);
		lbMsgTv.setAnimTime(300);
		lbMsgTv.startAutoScroll();
		lbMsgTv
				.setOnItemClickListener(new com.ixvoro.lyy_dnh.view.VerticalTextview.OnItemClickListener() {
					@Override
					public void onItemClick(int position) {
						String msgContenta = yfsMsgList.get(position).MsgContent
								.trim();
						String[] parts = msgContenta.split(" ");
						// Repeats the cut used for the ticker text, so the opened screen receives
						// the same text the user tapped.
						String msgContentJq = parts[0].length() < 9 ? parts[0] : parts[0].substring(9);
						Intent intent = new Intent(getActivity(),
								QfMsgActivity.class);
						intent.putExtra("msgContent", msgContentJq);
						// Started through the fragment, so the result with code 2222 comes back to
						// this fragment's onActivityResult.
						startActivityForResult(intent, 2222);
					}
				});
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ll_addnewhy) {
				Intent intent = new Intent(getActivity(),
						AddDnhdaActivity.class);
				// Started through the host activity, so the result for 1001 goes to the activity's
				// onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, 1001);
			}
			if (v == ll_gmdj) {
				Intent intent = new Intent(getActivity(),
						NmhActivity.class);
				getActivity().startActivity(intent);
			}
			if (v == ll_qfmsg) {
				Intent intent = new Intent(getActivity(),
						QfMsgActivity.class);
				// Uses the same request code 1111 as the panel below, so a result handler cannot
				// tell the two apart by code alone.
				getActivity().startActivityForResult(intent, 1111);
			}
			if (v == ll_searchwlm) {
				Intent intent = new Intent(getActivity(), HuiYiActivity.class);
				getActivity().startActivity(intent);
			}
			if (v == ll_frag1_gmdj) {
				Intent intent = new Intent(getActivity(),
						GmdjActivity.class);
				getActivity().startActivityForResult(intent, 1111);
			}
			if (v == ll_frag1_zjs) {
				Intent intent = new Intent(getActivity(),
						ZjsActivity.class);
				getActivity().startActivity(intent);
			}

		}
	};

	class GetData extends
			AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... request) {
			MessageResponse msgResponse = null;
			try {
				// Any exception is swallowed and turned into a null response, which onPostExecute
				// reports as a timeout.
				msgResponse = MyHttpReq.GetReturnMsg(request[0], getActivity());
			} catch (Exception e) {

			}
			return msgResponse;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				// Dismissed first so the dialog closes on every path, including a null result or a
				// failed reply.
				progressDialog.dismiss();
				if (result == null) {
					// A null result means the request threw or returned nothing.
					ShowDialog.showAlert(getActivity(), "访问超时，请重试！");
				} else {
					// success is compared as the string "true". Any other value shows the server's
					// message as a toast and leaves the views as they were.
					if (result.success.equals("true")) {
						// All three lists are cleared before refilling, so repeated loads don't
						// append duplicates.
						sndhContentList.clear();
						yfsMsgList.clear();
						czxqList.clear();
						IndexPageInfo indexPageInfo = gson.fromJson(
								result.message, IndexPageInfo.class);
						// The raw JSON reply is saved under "IndexPageInfo" before any view is
						// updated.
						CommonMethod_Share.setToShare(getActivity(),
								"IndexPageInfo", result.message);
						// Six drawables, so Farmer_Star must be 0 to 5. Any other value throws,
						// and the catch at the end skips every update after this point.
						Integer[] starDrawables = new Integer[] { R.drawable.xing0,
								R.drawable.xing1, R.drawable.xing2,
								R.drawable.xing3, R.drawable.xing4,
								R.drawable.xing5 };
						MainActivity.iv_lss
								.setImageResource(starDrawables[(indexPageInfo.Farmer_Star)]);
						RetailerFarmerStat retailerFarmerStat = indexPageInfo.RetailerFarmerStatAll;
						// The adapter receives czxqList in place of the empty initial list.
						czxqList.addAll(indexPageInfo.lstRetailerFarmerStat);
						czxqAdapter.resetData(czxqList);
						/** 进行中的势能大会 */
						if (indexPageInfo.lstBigMeeting.size() > 0) {
							// The meeting ticker is shown and started only when at least one
							// meeting is returned.
							rl_sndh.setVisibility(View.VISIBLE);
							sndhContentList.addAll(indexPageInfo.lstBigMeeting);
							initCshTv();
						} else {
							rl_sndh.setVisibility(View.GONE);
						}
						// With no totals row, all four counters show 0 and the stored area value
						// is set to "0".
						if (retailerFarmerStat == null) {
							tv_czs.setText("0");
							tv_zrs.setText("0");
							tv_zms.setText("0");
							tv_zxl.setText("0");
							CommonMethod_Share.setToShare(getActivity(),
									"LSS_FGMJ", "0");
						} else {
							tv_czs.setText(retailerFarmerStat.Village + "个");
							tv_zrs.setText(retailerFarmerStat.FarmerCount + "人");
							tv_zms.setText(retailerFarmerStat.MuCount + "亩");
							tv_zxl.setText(retailerFarmerStat.BuyCount + "包");
							CommonMethod_Share.setToShare(getActivity(),
									"LSS_FGMJ", retailerFarmerStat.MuCount);
						}

						/** 顶部图片 */
						List<String> imgString = new ArrayList<String>();
						if (!TextUtils.isEmpty(indexPageInfo.TopImgUrl)) {
							// Splits on commas, so "a,b" yields two slides. SlideShowView.map is a
							// static list, so it is cleared first to drop slides from an earlier
							// load.
							String[] img = indexPageInfo.TopImgUrl.split(",");
							for (int i = 0; i < img.length; i++) {
								imgString.add(img[i]);
							}
							SlideShowView.map.clear();
							SlideShowView.map.addAll(imgString);
							// A stored interval that does not parse as an int throws here, and the
							// catch below skips the remaining updates.
							ssV.initUI(getActivity(),
									Integer.parseInt(homePageImgTime));
						} else {
							SlideShowView.map.clear();
							// With no image URLs the shared list is left empty, but the slideshow
							// is still initialised with the stored interval.
							ssV.initUI(getActivity(),
									Integer.parseInt(homePageImgTime));
						}
						/** 发送信息 */
						if (indexPageInfo.RetailerSendSmsList.size() > 0) {
							// The ticker panel, the message row and its divider are shown or
							// hidden together.
							rl_lbmsg.setVisibility(View.VISIBLE);
							rl_msg.setVisibility(View.VISIBLE);
							view_msg.setVisibility(View.VISIBLE);
							yfsMsgList
									.addAll(indexPageInfo.RetailerSendSmsList);
							initCshMsg();
						} else {
							rl_msg.setVisibility(View.GONE);
							view_msg.setVisibility(View.GONE);
							rl_lbmsg.setVisibility(View.GONE);
						}
						/** 惠农会员信息 */
						tv_allhy.setText(indexPageInfo.Farmer_AllCount + "人");
						tv_newaddhy
								.setText(indexPageInfo.Farmer_CurrentMonthCount
										+ "人");
						// An empty top count or ranking is replaced by fallback text rather than
						// printed inside the surrounding wording.
						if (!TextUtils.isEmpty(indexPageInfo.Farmer_TheFirstCount)) {
							tv_firstpm.setText("第一名"
									+ indexPageInfo.Farmer_TheFirstCount + "人");
						} else {
							tv_firstpm.setText("暂无数据");
						}
						if (!TextUtils.isEmpty(indexPageInfo.Farmer_CurrentRanking)) {
							tv_pm.setText("第"
									+ indexPageInfo.Farmer_CurrentRanking + "名");
						} else {
							tv_pm.setText("暂无排名");
						}
						/** 信息汇总信息 */
						tv_allmsg.setText(indexPageInfo.Sms_AllCount + "条");
						tv_bsend.setText(indexPageInfo.Sms_CurrentMonthCount
								+ "条");
						tv_dsh.setText(indexPageInfo.Sms_WaitAuditCount + "条");
						tv_bthrs.setText(indexPageInfo.Tel_CurrentMonth_UserCount
								+ "人");
						tv_bthtime
								.setText(indexPageInfo.Tel_CurrentMonth_UsedTime
										+ "分钟");
						tv_bsyth.setText(indexPageInfo.Tel_CurrentMonth_NotUsedTime
								+ "分钟");
						tv_sthrs.setText(indexPageInfo.Tel_LastMonth_UserCount
								+ "人");
						tv_sthtime.setText(indexPageInfo.Tel_LastMonth_UsedTime
								+ "分钟");
						tv_ssyth.setText(indexPageInfo.Tel_LastMonth_NotUsedTime
								+ "分钟");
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
			// Runs on the calling thread before the background request. The cancel listener is
			// attached here so cancelling the dialog reaches the task.
			try {
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the loading dialog cancels the pending request. After
								// cancel, onCancelled runs instead of onPostExecute.
								getData.cancel(true);
							}
						});
				progressDialog.setMsg("正在获取首页内容...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	GetData getData;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			// The tickers are started only when their lists are non-empty, so the same check
			// decides whether to stop them. While both lists are empty the ticker views are never
			// touched, even if this runs before onCreateView has assigned them.
			if (sndhContentList.size() > 0) {
				mTextview.stopAutoScroll();
			}
			if (yfsMsgList.size() > 0) {
				lbMsgTv.stopAutoScroll();
			}
		}
	}
}
