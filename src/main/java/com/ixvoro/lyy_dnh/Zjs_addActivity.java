/*
 * Builds a referral record, or shows an existing one when the screen is started with an "id"
 * extra. In create mode, the user picks a meeting, sets an introducer and builds a list of
 * referred farmers, each through a child screen whose JSON result arrives in onActivityResult. The
 * chosen meeting and introducer are kept as view tags on et_xzhy and lin_zjsr, and the farmers are
 * kept in the adapter's list. Saving gathers all three into a T_FarmerIntroducCard and posts it as
 * JSON through SaveIntroduc. In view mode, editing controls are hidden and GetDataList fills the
 * same views from the server. The back key and the title arrow both go through setDialog.
 */
package com.ixvoro.lyy_dnh;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.IntroducMeetingInfo;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerIntroducCard;
import com.ixvoro.lyy_dnh.message.T_FarmerIntroducCardSub;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog.showTwoBtnfaec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**新建转介绍表
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Zjs_addActivity extends BaseActivity implements OnClickListener {
	private ImageView					iv_back;
	private TextView					title, tv_right;
	private LinearLayout				lin_cjsj, lin_btn, lin_zjsr;
	private Button						btn_add, btn_esc, btn_add_zjsr;
	private EditText					et_xzhy;
	private TextView					tv_cjsj, tv_xm, tv_sjh, tv_cz, tv_ms, tv_gml;
	private RefreshSwipeMenuListView	mlistview;
	private AAComAdapter<T_FarmerIntroducCardSub>	adapter;
	/**
	 * Set from the intent extra at creation. A non-empty value means view mode for an existing
	 * record, and an empty or null value means create mode. The row delete icons, initView and
	 * setDialog all branch on it.
	 */
	private String						id;
	private View						view_hytj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zjs_add);
		id = getIntent().getStringExtra("id");
		iv_back = getImgview(R.id.iv_back);
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you);
		title.setText("转介绍表");
		tv_right.setVisibility(View.GONE);
		iv_back.setOnClickListener(this);
		initView();
	}

	private void initView() {
		lin_cjsj = (LinearLayout) findViewById(R.id.lin_cjsj);
		lin_btn = (LinearLayout) findViewById(R.id.lin_btn);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_esc = (Button) findViewById(R.id.btn_esc);
		et_xzhy = (EditText) findViewById(R.id.et_xzhy);
		btn_add_zjsr = (Button) findViewById(R.id.btn_add_zjsr);
		lin_zjsr = (LinearLayout) findViewById(R.id.lin_zjsr);
		tv_cjsj = (TextView) findViewById(R.id.tv_cjsj);
		tv_xm = (TextView) findViewById(R.id.tv_xm);
		tv_sjh = (TextView) findViewById(R.id.tv_sjh);
		tv_cz = (TextView) findViewById(R.id.tv_cz);
		tv_ms = (TextView) findViewById(R.id.tv_ms);
		tv_gml = (TextView) findViewById(R.id.tv_gml);
		mlistview = (RefreshSwipeMenuListView) findViewById(R.id.mlistview);
		view_hytj=findViewById(R.id.view_hytj);
		// The view_hytj placeholder shows whenever the adapter's list holds no farmers.
		mlistview.setEmptyView(view_hytj);
		mlistview.setListViewMode(2);
		btn_add.setOnClickListener(this);
		btn_esc.setOnClickListener(this);
		btn_add_zjsr.setOnClickListener(this);
		tv_sjh.setOnClickListener(this);
		et_xzhy.setOnClickListener(this);

		// Each row shows one referred farmer, and tapping its phone number dials that farmer's
		// mobile.
		adapter = new AAComAdapter<T_FarmerIntroducCardSub>(myActivity, R.layout.activity_zjs_add_list_item) {
			@Override
			public void convert(AAViewHolder holder, final T_FarmerIntroducCardSub t) {
				holder.setText(R.id.tv_xm, t.RealName);
				holder.setText(R.id.tv_sjh, t.Mobile);
				holder.setText(R.id.tv_cz, t.Village);
				holder.setText(R.id.tv_ms, t.Mu + "亩");

				holder.getTV(R.id.tv_sjh).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonClass.setTelephone(myActivity, t.Mobile);
					}
				});
				//详情没有删除按钮
				if (!TextUtils.isEmpty(id)){
					holder.getImage(R.id.img_del).setVisibility(View.GONE);
				}else {
					holder.getImage(R.id.img_del).setVisibility(View.VISIBLE);
				}
				holder.getImage(R.id.img_del).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShowDialog.showTwoBtn(myActivity, "删除提示", "确定删除该农户吗？", "取消", "确定", new showTwoBtnfaec() {
							@Override
							public void Clickpos() {
							}

							@Override
							public void Clickneg() {
								// Removes the tapped farmer by finding its index in the backing
								// list, then redraws the rows. This runs in Clickneg, which the
								// call pairs with the 确定 label.
								adapter.getList().remove(adapter.getList().indexOf(t));
								adapter.notifyDataSetChanged();
							}
						});
					}
				});
			}
		};
		mlistview.setAdapter(adapter);
		// View mode shows the creation-time row, hides the save and add buttons, locks the meeting
		// field and then fetches the record.
		if (!TextUtils.isEmpty(id)) {
			lin_cjsj.setVisibility(View.VISIBLE);
			lin_btn.setVisibility(View.GONE);
			et_xzhy.setEnabled(false);
			btn_add_zjsr.setVisibility(View.GONE);
			initData();
		}
	}

	@Override
	public void onClick(View v) {
		// The current farmers go along as JSON under "list", and the introducer's mobile goes
		// under "tel" once one is set. The child screen's answer comes back under request code
		// 209.
		if (btn_add == v) {
			// 新建转介绍人界面
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", btn_add.getText().toString());
			// 新建标识
			map.put("type", "8");
			map.put("list", GsonUtil.GsonString(adapter.getList()));
			T_FarmerIntroducCardSub introducer = (T_FarmerIntroducCardSub) lin_zjsr.getTag();
			if (introducer != null) {
				map.put("tel", introducer.Mobile);
			}
			setIntPutfou(Zjs_AddnhActivity.class, map, 209);
		}
		// Checks the meeting first and then the introducer. Either one missing shows a toast and
		// returns before anything is sent.
		if (btn_esc == v) {
			// 保存按钮
			final T_FarmerIntroducCard tFarmerIntroducCard = new T_FarmerIntroducCard();
			tFarmerIntroducCard.AccountID=CommonMethod_Share.getFrShare(myActivity, "ACCOUNT_ID");
			tFarmerIntroducCard.WangDianID=CommonMethod_Share.getFrShare(myActivity, "WANGDIAN_ID");
			tFarmerIntroducCard.RetailerID=CommonMethod_Share.getFrShare(myActivity, "USER_ID");
			tFarmerIntroducCard.AddUserType="1";
			tFarmerIntroducCard.AddUserID=CommonMethod_Share.getFrShare(myActivity, "USER_ID");
			IntroducMeetingInfo meetingInfo = (IntroducMeetingInfo) et_xzhy.getTag();
			if (meetingInfo == null) {
				ShowDialog.showToast(myActivity, "请选择会议");
				return;
			}
			tFarmerIntroducCard.MeetingType=meetingInfo.MeetingType;
			// Appending "" turns the meeting ID into the string field the card expects.
			tFarmerIntroducCard.MeetingId=meetingInfo.ID+"";
			tFarmerIntroducCard.MeetingName=meetingInfo.MeetingName;
			//转介绍人信息
			T_FarmerIntroducCardSub introducer = (T_FarmerIntroducCardSub) lin_zjsr.getTag();
			if (introducer==null) {
				ShowDialog.showToast(myActivity, "请添加转介绍人");
				return;
			}
			tFarmerIntroducCard.RealName=introducer.RealName;
			tFarmerIntroducCard.Mobile=introducer.Mobile;
			tFarmerIntroducCard.Village=introducer.Village;
			tFarmerIntroducCard.Mu=introducer.Mu;
			// The card's BuyCount takes the introducer's BuyCountAll.
			tFarmerIntroducCard.BuyCount=introducer.BuyCountAll;
			tFarmerIntroducCard.ProductUnit=introducer.ProductUnit;
			// Every farmer currently in the adapter is copied onto the card.
			tFarmerIntroducCard.lstFarmer.addAll(adapter.getList());
			ShowDialog.showTwoBtn(myActivity, "保存提示", "确定保存转介绍表吗？", "取消", "确定", new showTwoBtnfaec() {
				@Override
				public void Clickpos() {
					
				}
				
				@Override
				public void Clickneg() {
					// The request is only sent after the user confirms.
					initSave(tFarmerIntroducCard);
				}
			});
		}
		// Works like the add-farmer branch, but sends type "0" and expects its answer under
		// request code 109.
		if (btn_add_zjsr == v) {
			// 修改转介绍人按钮
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", btn_add_zjsr.getText().toString());
			// 转介绍人标识
			map.put("type", "0");
			map.put("list", GsonUtil.GsonString(adapter.getList()));
			T_FarmerIntroducCardSub introducer = (T_FarmerIntroducCardSub) lin_zjsr.getTag();
			if (introducer != null) {
				map.put("tel", introducer.Mobile);
			}
			setIntPutfou(Zjs_AddnhActivity.class, map, 109);
		}
		if (tv_sjh == v) {
			// 拨打转介绍人手机号
			CommonClass.setTelephone(myActivity, tv_sjh.getText().toString());
		}
		// Opens the meeting picker, whose choice returns under request code 309.
		if (et_xzhy == v) {
			// 选择会议
			setIntFos(Zjs_add_xzhyActivity.class, 309);
		}
		
		if(iv_back==v){
			setDialog();
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// The back key always goes to setDialog and returns true. Consuming the event keeps the
		// default back action from closing the screen without the check.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			setDialog();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, and results without data, are ignored.
		if (resultCode == RESULT_OK && data != null) {
			if(requestCode==309){
				// The picked meeting arrives as JSON under "item". If parsing yields null, the tag
				// stays unchanged, so saving stays blocked until a meeting is chosen.
				IntroducMeetingInfo meetingInfo = GsonUtil.GsonToBean(data.getStringExtra("item"), IntroducMeetingInfo.class);
				if(meetingInfo!=null){
					et_xzhy.setText(meetingInfo.MeetingName);
					et_xzhy.setTag(meetingInfo);
				}else {
					ShowDialog.showToast(myActivity, "会议选择失败，请重新选择！");
				}
			}else {
				// Any code other than 309 returns a JSON list. Code 109 uses only its last element
				// (the introducer just added), while 209 replaces the whole adapter list.
				List<T_FarmerIntroducCardSub> list = GsonUtil.GsonToList(data.getStringExtra("item"), T_FarmerIntroducCardSub.class);
				// Takes the last entry; for example, a list of three farmers yields index 2.
				T_FarmerIntroducCardSub t_FarmerIntroducCardSub = list.get(list.size() - 1);
				if(t_FarmerIntroducCardSub==null){
					ShowDialog.showToast(myActivity, "信息添加失败，请重新添加！");
				}else {
					if (requestCode == 109) {
						// 修改转介绍人
						btn_add_zjsr.setText("修改转介绍人");
						lin_zjsr.setVisibility(View.VISIBLE);
						// The whole object is stored as the tag so that saving and later child
						// launches can read it.
						lin_zjsr.setTag(t_FarmerIntroducCardSub);
						tv_xm.setText(t_FarmerIntroducCardSub.RealName);
						tv_sjh.setText(t_FarmerIntroducCardSub.Mobile);
						tv_cz.setText(t_FarmerIntroducCardSub.Village);
						// Shows the acreage with the mu unit, for example Mu 5 shows "5亩".
						tv_ms.setText(t_FarmerIntroducCardSub.Mu + "亩");
						// Shows the purchase count followed by the product unit.
						tv_gml.setText(t_FarmerIntroducCardSub.BuyCountAll + t_FarmerIntroducCardSub.ProductUnit);
					}
					if(requestCode==209){
						adapter.resetData(list);
					}
				}
			}
		}
	}

	private void initSave(T_FarmerIntroducCard tFarmerIntroducCard) {
		// Account, outlet and user ids from shared preferences are sent as request fields, and the
		// same ids are also inside the jsonInfo card.
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/AddIntroduc");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(myActivity, "ACCOUNT_ID"));
		msgRequest.add("WangDianID", CommonMethod_Share.getFrShare(myActivity, "WANGDIAN_ID"));
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(myActivity, "USER_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserId", CommonMethod_Share.getFrShare(myActivity, "USER_ID"));
		msgRequest.add("jsonInfo", GsonUtil.GsonString(tFarmerIntroducCard));
		saveIntroduc = new SaveIntroduc();
		saveIntroduc.execute(new MessageRequest[] { msgRequest });
	}

	/**
	 * Holds the running task so that the loading dialog's cancel listener can reach it.
	 */
	SaveIntroduc	saveIntroduc;

	class SaveIntroduc extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog	progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse result = null;
			try {
				// Any exception is swallowed and leaves the result null, which onPostExecute
				// reports as a timeout.
				result = MyHttpReq.GetReturnMsg(params[0], myActivity);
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
				// The dialog is dismissed before the result is checked, so no outcome leaves it
				// spinning.
				progressDialog.dismiss();
				if (result == null) {
					ShowDialog.showAlert(myActivity, "访问超时，请重试！");
				} else if (result.success.equals("true")) {
					ShowDialog.showToast(myActivity, "新建转介绍表成功");
					setResult(RESULT_OK);
					finish();
				} else {
					ShowDialog.showAlert(myActivity, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = new LoadingDialog(myActivity);
				// Cancelling the loading dialog cancels the task with interruption. AsyncTask then
				// calls onCancelled instead of onPostExecute, so no message is shown.
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						saveIntroduc.cancel(true);
					}
				});
				progressDialog.setMsg("正在上传数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	GetDataList	getDataList;

	private void initData() {
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetIntroducInfo");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(myActivity, "ACCOUNT_ID"));
		msgRequest.add("WangDianID", CommonMethod_Share.getFrShare(myActivity, "WANGDIAN_ID"));
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(myActivity, "USER_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserId", CommonMethod_Share.getFrShare(myActivity, "USER_ID"));
		// MainID carries the record id this screen was opened with.
		msgRequest.add("MainID", id);
		getDataList = new GetDataList();
		getDataList.execute(new MessageRequest[] { msgRequest });
	}

	class GetDataList extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		private LoadingDialog	progressDialog;

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse result = null;
			try {
				result = MyHttpReq.GetReturnMsg(params[0], myActivity);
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
				if (result == null) {
					ShowDialog.showAlert(myActivity, "访问超时，请重试！");
				} else if (result.success.equals("true")) {
					// On success, the message field holds the record as JSON. If it does not
					// parse, the screen is left unchanged.
					T_FarmerIntroducCard introducCard = GsonUtil.GsonToBean(result.message, T_FarmerIntroducCard.class);
					if (introducCard != null) {
						// A white background marks the meeting field as read-only display.
						et_xzhy.setBackgroundColor(Color.WHITE);
						tv_cjsj.setText(introducCard.AddTime);
						et_xzhy.setText(introducCard.MeetingName);
						lin_zjsr.setVisibility(View.VISIBLE);
						// The tag is set to the whole loaded card object.
						lin_zjsr.setTag(introducCard);

						tv_xm.setText(introducCard.RealName);
						tv_sjh.setText(introducCard.Mobile);
						tv_cz.setText(introducCard.Village);
						tv_ms.setText(introducCard.Mu + "亩");
						tv_gml.setText(introducCard.BuyCount + introducCard.ProductUnit);
						// Replaces the farmer rows with the record's lstFarmer.
						adapter.resetData(introducCard.lstFarmer);
					}
				} else {
					ShowDialog.showAlert(myActivity, result.message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = new LoadingDialog(myActivity);
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						getDataList.cancel(true);
					}
				});
				progressDialog.setMsg("正在上传数据...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * View mode exits at once. Create mode exits silently only when no meeting, no introducer and
	 * zero farmers are present. Otherwise it asks first: the 确定退出 choice is tied to Clickpos,
	 * which closes the screen, and 继续编辑 does nothing.
	 */
	private void setDialog() {
		if(!TextUtils.isEmpty(id)){
			finish();
		}else {
			IntroducMeetingInfo meetingInfo = (IntroducMeetingInfo) et_xzhy.getTag();
			T_FarmerIntroducCardSub introducer = (T_FarmerIntroducCardSub) lin_zjsr.getTag();
			//判断是否需要保存
			if (meetingInfo==null&&introducer==null&&adapter.getList().size() == 0) {
				finish();
			}else {
				ShowDialog.showTwoBtn(myActivity, "退出提示", "有未保存的数据，确定退出吗？", "确定退出", "继续编辑", new showTwoBtnfaec() {
					@Override
					public void Clickpos() {
						finish();
					}
					@Override
					public void Clickneg() {
					}
				});
			}
		}
	}
}
