/*
 * Composes one bulk SMS to farmers picked on another screen, previews it with a fixed bracketed
 * prefix plus the user's name and phone from shared preferences, and sends it through a web
 * service. Templates are fetched on every resume into two parallel lists, and the text list blocks
 * saving a duplicate template. Each server call is an AsyncTask whose progress dialog cancels the
 * task held in the matching field. The send request carries the preview text and the picked
 * farmers as JSON. On success the screen returns RESULT_OK to its caller and closes.
 */
package com.ixvoro.lyy_dnh;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.message.FarmerSyncInfo;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerSmsTpl_Retailer;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.MyAlertDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class QfMsgActivity extends BaseActivity{
	private EditText et_write;
	private Button btn_send;
	private LoadingDialog progressDialog;
	private TextView title,tv_right,tv_yl,tv_xzmb,tv_savemb,tv_remark;
	GetMyMb getMyMb;
	Gson gson;
	SaveMsgMb saveMsgMb;
	SendMsg sendMsg;
	/**
	 * Filled only from the farmer picker's result (request 1111); sending is refused while it is
	 * empty, and it is sent as the jsonInfo JSON.
	 */
	private List<FarmerSyncInfo> yxzLssList=new ArrayList<>();//已选择的接收农户
	private String msgContent="";
	/**
	 * Filled in initView; oneMsg and twoMsg are the characters left for the body after the prefix,
	 * name and phone are counted.
	 */
	private int nameLength=0,phoneLength=0,oneMsg=0,twoMsg=0;
	private String signPrefix="【示例公司名称甲】";
	private String msgContentTxl="";
	//我的信息模板
	private List<T_FarmerSmsTpl_Retailer> myMbList=new ArrayList<>();
	/**
	 * Holds only the TplContent strings of myMbList, so the save handler can check for an exact
	 * duplicate.
	 */
	private List<String> msgMbList=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qf_msg);
		
		// May be null when the caller passes no extra; TextUtils.isEmpty treats null as empty
		// below.
		msgContent=getIntent().getStringExtra("msgContent");
		
		title=getTe(R.id.title_text);
		title.setText("");
		tv_right=getTe(R.id.tv_sendmsh_right);
		tv_right.setText("选择农户");
		tv_right.setOnClickListener(onClick);
		
		initVariable();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The templates are loaded whenever the screen shows, so the save check below compares
		// against the current ones, also after the template picker deleted one.
		initData();
	}
	private void initVariable() {
		gson=new Gson();
		progressDialog=new LoadingDialog(this);
	}
	private void initView() {
		tv_yl=getTe(R.id.tv_qfmsg_yl);
		tv_xzmb=getTe(R.id.tv_qfmsg_xzmb);
		tv_savemb=getTe(R.id.tv_qfmsg_savemymb);
		et_write=getEt(R.id.et_qfmsg_writemsg);
		btn_send=getBtn(R.id.btn_qfmsg_send);
		tv_remark=getTe(R.id.tv_qfmsg_remark);
		
		
		
		// The leading space is counted because the preview puts a space before the name.
		nameLength=(" "+CommonMethod_Share.getFrShare(this, "USER_NAME")).length();
		phoneLength=CommonMethod_Share.getFrShare(this, "PHONE").length();
		// Example: the 9-character prefix, name "张三" (nameLength 3) and an 11-digit phone give
		// oneMsg = 70-9-3-11 = 47 and twoMsg = 140-9-3-11 = 117.
		oneMsg=70-signPrefix.length()-nameLength-phoneLength;
		twoMsg=140-signPrefix.length()-nameLength-phoneLength;
		tv_yl.setText(signPrefix+CommonMethod_Share.getFrShare(this, "USER_NAME")+CommonMethod_Share.getFrShare(this, "PHONE"));
		// The preview is rebuilt here because the text watcher is attached only at the end of this
		// method, so these setText calls do not trigger it.
		if(TextUtils.isEmpty(msgContent) && !TextUtils.isEmpty(msgContentTxl)){//传过来没有 TXL有
			et_write.setText(msgContentTxl);
			tv_yl.setText(signPrefix+msgContentTxl+" "+CommonMethod_Share.getFrShare(this, "USER_NAME")+CommonMethod_Share.getFrShare(this, "PHONE"));
		}else if(TextUtils.isEmpty(msgContentTxl) && !TextUtils.isEmpty(msgContent)){//传过来有 TXL没有
			et_write.setText(msgContent);
			tv_yl.setText(signPrefix+msgContent+" "+CommonMethod_Share.getFrShare(this, "USER_NAME")+CommonMethod_Share.getFrShare(this, "PHONE"));
		}else if(TextUtils.isEmpty(msgContentTxl) && TextUtils.isEmpty(msgContent)){//都没有
			tv_yl.setText(signPrefix+" "+CommonMethod_Share.getFrShare(this, "USER_NAME")+CommonMethod_Share.getFrShare(this, "PHONE"));
		}
		
		// The count is read after the initial setText, so text passed in is counted from the
		// start.
		String msgZs="注：短信内容建议在"+oneMsg+"个字以内，最多为"+twoMsg+"个字，当前"+CommonClass.getColorHtmlText(this, R.color.red_color, String.valueOf(et_write.getText().length()))+"个字";
		tv_remark.setText(Html.fromHtml(msgZs));
		// The filter caps typing at twoMsg characters, so the preview body cannot go past that
		// limit.
		et_write.setFilters(new InputFilter[]{new InputFilter.LengthFilter(twoMsg)});
		tv_xzmb.setOnClickListener(onClick);
		tv_savemb.setOnClickListener(onClick);
		btn_send.setOnClickListener(onClick);
		et_write.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The preview is prefix + body + " " + name + phone, and sendMsg sends exactly
				// this text.
				tv_yl.setText(signPrefix+et_write.getText()+" "+CommonMethod_Share.getFrShare(QfMsgActivity.this, "USER_NAME")+
						CommonMethod_Share.getFrShare(QfMsgActivity.this, "PHONE"));
				String msgZs="注：短信内容建议在"+oneMsg+"个字以内，最多为"+twoMsg+"个字，当前"+CommonClass.getColorHtmlText(QfMsgActivity.this, R.color.red_color, String.valueOf(et_write.getText().length()))+"个字";
				tv_remark.setText(Html.fromHtml(msgZs));
			}
		});
	}
	private void initData(){
		// Both lists are emptied before the request because GetMyMb appends to them rather than
		// replacing them.
		msgMbList.clear();
		myMbList.clear();
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetSmsRetailerTplList");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(this, "ACCOUNT_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(this, "USER_ID"));
		getMyMb = new GetMyMb();
		getMyMb.execute(msgRequest);
	}
	private void initSaveMyMb() {
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/AddSmsRetailerTpl");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(this, "ACCOUNT_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("TplContent", CommonClass.getEditText(et_write));
		saveMsgMb = new SaveMsgMb();
		saveMsgMb.execute(msgRequest);
	}
	private void sendMsg() {
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/SendMessage");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(this, "ACCOUNT_ID"));
		// The preview text is sent rather than the edit box, so the server gets the prefix and
		// signature too.
		msgRequest.add("SmsContent", tv_yl.getText().toString());
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserID", CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("jsonInfo", GsonUtil.GsonString(yxzLssList));
		sendMsg = new SendMsg();
		sendMsg.execute(msgRequest);
	}
	View.OnClickListener onClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==tv_right){
				CommonClass.hideSoftKeyboard(QfMsgActivity.this);// 隐藏输入法键盘
				Intent intent=new Intent(QfMsgActivity.this,XzHyTxlActivity.class);
				startActivityForResult(intent, 1111);
			}
			if(v==tv_savemb){
				if(!TextUtils.isEmpty(CommonClass.getEditText(et_write))){
					// The match is an exact string compare against the templates loaded by the
					// last initData.
					if(msgMbList.contains(CommonClass.getEditText(et_write))){
						ShowDialog.showToast(QfMsgActivity.this, "该模板已经存在了！");
					}else{
						initSaveMyMb();
					}
				}else{
					ShowDialog.showToast(QfMsgActivity.this, "短信内容不能为空！");
				}
			}
			if(v==tv_xzmb){
				Intent intent=new Intent(QfMsgActivity.this,XzmbActivity.class);
				startActivityForResult(intent, 1002);
			}
			if(v==btn_send){
				// Recipients are checked before content, so with neither set only the recipient
				// toast shows.
				if(yxzLssList.size()==0){
					ShowDialog.showToast(QfMsgActivity.this, "请选择接收人！");
				}else if(TextUtils.isEmpty(CommonClass.getEditText(et_write))){
					ShowDialog.showToast(QfMsgActivity.this, "请输入短信内容！");
				}else{
					sendMsg();
				}
				
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 1002:
				msgContent=data.getStringExtra("msgContent");
				// setText fires the text watcher, which refreshes the preview and the character
				// count for the chosen template.
				et_write.setText(msgContent);
				break;
			case 1111:
				yxzLssList.clear();
				// The picker hands its selection over through the static Appli_xzlixt list;
				// clearing it after the copy keeps the next pick from starting with old entries.
				yxzLssList.addAll(Appli_Child.Appli_xzlixt);
				Appli_Child.Appli_xzlixt.clear();
				String name="";
				// Example: six farmers A to F give the title "A,B,C,D...6人", and two farmers give
				// "A,B".
				if(yxzLssList.size()<4){
					for (int i = 0; i < yxzLssList.size(); i++) {
						name+=","+yxzLssList.get(i).RealName;	
					}
					// substring(1) drops the comma put before the first name.
					title.setText(name.substring(1));
				}else{
					for (int i = 0; i < 4; i++) {
						name+=","+yxzLssList.get(i).RealName;	
					}
					title.setText(name.substring(1)+"..."+yxzLssList.size()+"人");
				}
				break;
			}
		}
	}
	
	//获取我的信息模板
	class GetMyMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				// Any exception leaves response null, which onPostExecute reports as a timeout
				// alert.
				response = MyHttpReq.GetReturnMsg(params[0], QfMsgActivity.this);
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
					ShowDialog.showAlert(QfMsgActivity.this, "访问超时，请重试！");
				} else {
					// The success flag is a string and is compared to "true".
					if (result.success.equals("true")) {// 成功
						// The parsed list is appended, so the two lists stay index-aligned only
						// because initData cleared them first.
						myMbList.addAll(GsonUtil.GsonToList(result.message, T_FarmerSmsTpl_Retailer.class));
						for (int i = 0; i < myMbList.size(); i++) {
							msgMbList.add(myMbList.get(i).TplContent);
						}
					} else {
						ShowDialog.showToast(QfMsgActivity.this, result.message);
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
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancels whichever task the getMyMb field currently holds, which is the
						// most recent fetch.
						getMyMb.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取我的模板...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
	//保存短信模板
	class SaveMsgMb extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], QfMsgActivity.this);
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
					ShowDialog.showAlert(QfMsgActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {// 成功
						ShowDialog.showToast(QfMsgActivity.this, "保存短信模板成功！");
						// Reloads the templates so the new one counts in the next duplicate check.
						initData();
					} else {
						ShowDialog.showToast(QfMsgActivity.this, result.message);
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
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						saveMsgMb.cancel(true);
					}
				});
				progressDialog.setMsg("正在保存...");
				progressDialog.show();// 显示进度条Dialog
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
	//发送短信
	class SendMsg extends AsyncTask<MessageRequest, Integer, MessageResponse> {
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse response = null;
			try {
				response = MyHttpReq.GetReturnMsg(params[0], QfMsgActivity.this);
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
					ShowDialog.showAlert(QfMsgActivity.this, "访问超时，请重试！");
				} else {
					if (result.success.equals("true")) {// 成功
						// An empty message means a plain success toast; otherwise the server's
						// text is shown in a dialog, and the screen closes only after it is
						// confirmed.
						if(TextUtils.isEmpty(result.message)){
							ShowDialog.showToast(QfMsgActivity.this, "发送成功！");
							Intent intent=new Intent();
							intent.putExtra("cxxz", "返回");
							// The caller gets RESULT_OK with the "cxxz" extra before this screen
							// closes.
							setResult(RESULT_OK,intent);
							goback(null);
						}else{
							final MyAlertDialog md=new MyAlertDialog(QfMsgActivity.this);
							md.setPositiveButton("确 定",new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									md.dismiss();
									Intent intent=new Intent();
									intent.putExtra("cxxz", "返回");
									setResult(RESULT_OK,intent);
									goback(null);
								}
							});
							md.setTitle("温馨提示");
							md.setMessage(result.message);
							md.show();
						}
						
					} else {
						ShowDialog.showToast(QfMsgActivity.this, result.message);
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
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancels the task in the sendMsg field, the one started by the last send
						// click.
						sendMsg.cancel(true);
					}
				});
				progressDialog.setMsg("正在发送...");
				progressDialog.show();// 显示进度条Dialog
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
