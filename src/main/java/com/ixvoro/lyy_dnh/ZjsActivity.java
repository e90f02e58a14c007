/*
 * Shows a list of introduction cards fetched from a remote service for a date range, with totals
 * above the list. onCreate wires the views and starts the first load. Searching, pull-to-refresh,
 * load-more and a successful return from Zjs_addActivity all call initGetNmh. That method builds a
 * MessageRequest from stored account values and the two date fields, then runs a GetNmhList task.
 * The task shows the loading dialog, performs the request off the UI thread, and fills both the
 * adapter and the totals.
 */
package com.ixvoro.lyy_dnh;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.T_FarmerIntroducCard;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ZjsActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener{

	private TextView title;
	private TextView tv_right;
	
	Gson gson;
	private LoadingDialog progressDialog;
	
	/**
	 * Summary labels filled in onPostExecute: distinct introducers, total cards, summed farmer
	 * count and summed area.
	 */
	private TextView tv_jsr;
	private TextView tv_jsk;
	private TextView tv_nhs;
	private TextView tv_tds;
	private TextView tv_new;
	private Button btn_search;
	private EditText et_startTime;
	private EditText et_endTime;
	
	private RefreshSwipeMenuListView rslv;
	/**
	 * Shown by the list whenever the adapter holds no rows.
	 */
	private View wnr;
	
	private AAComAdapter<T_FarmerIntroducCard> nmhInfoAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zjs);
		title = getTe(R.id.title_text);
		tv_right=getTe(R.id.title_you);
		title.setText("转介绍表");
		tv_right.setVisibility(View.GONE);
		// initVariable must run before initGetNmh because the task's onPreExecute uses
		// progressDialog. initView must also run first so the date fields exist when the request
		// reads them.
		initVariable();
		initView();		
		initGetNmh();
		
	}
	
	private void initVariable() {
		gson = new Gson();
		progressDialog=new LoadingDialog(this);
	}

	@SuppressLint("NewApi")
	private void initView() {
		tv_jsr=(TextView) findViewById(R.id.tv_jsr);
		tv_jsk=(TextView) findViewById(R.id.tv_jsk);
		tv_nhs=(TextView) findViewById(R.id.tv_nhs);
		tv_tds=(TextView) findViewById(R.id.tv_tds);
		tv_new=(TextView) findViewById(R.id.tv_new);
		rslv=(RefreshSwipeMenuListView) findViewById(R.id.lv_hytj);
		wnr=findViewById(R.id.view_hytj);
		rslv.setEmptyView(wnr);
		rslv.setOnRefreshListener(this);
		rslv.setListViewMode(1); 
		btn_search=(Button) findViewById(R.id.btn_hytj_cx);
		et_startTime=(EditText) findViewById(R.id.et_hytj_xzstartdate);
		et_endTime=(EditText) findViewById(R.id.et_hytj_xzenddate);
		// The start field is filled by CommonClass.getDateTime4 with an offset of -7, and the end
		// field by getDateTime3. The first load uses these values.
		et_startTime.setText(CommonClass.getDateTime4(-7));
		et_endTime.setText(CommonClass.getDateTime3());
		
		et_startTime.setOnClickListener(onClick);
		et_endTime.setOnClickListener(onClick);
		
		btn_search.setOnClickListener(onClick);
		tv_new.setOnClickListener(onClick);
		
		nmhInfoAdapter=new AAComAdapter<T_FarmerIntroducCard>(myActivity, R.layout.activity_zjs_list_item) {
			@Override
			public void convert(AAViewHolder holder, T_FarmerIntroducCard t) {
				// Each row joins the introducer name and add time, and appends unit suffixes to
				// the counts.
				holder.setText(R.id.tv_zjsr, t.RealName+"("+t.AddTime+")");
				holder.setText(R.id.tv_hymc, t.MeetingName);
				holder.setText(R.id.tv_nhs, t.AllFarmerCount+"人");
				holder.setText(R.id.tv_tds, t.AllMu+"亩");
			}
		};
		rslv.setAdapter(nmhInfoAdapter);
		rslv.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item is looked up through the adapter with the list view passed in, rather
				// than with the raw position alone.
				T_FarmerIntroducCard introducCard = nmhInfoAdapter.getItem(rslv,position);
				Intent intent=new Intent();
				intent.setClass(myActivity, Zjs_addActivity.class);
				// The ID is sent as a string. Zjs_addActivity gets this extra only when an
				// existing card is opened; the tv_new button starts it without one.
				intent.putExtra("id", introducCard.ID+"");
				startActivityForResult(intent, 1001);
			}
		});
		
	}
	OnClickListener onClick=new OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if (v==et_startTime) {
				// The picker opens on the date currently typed in the field, parsed by
				// CommonClass.getCalendar.
				Calendar cal = CommonClass.getCalendar(CommonClass.getEditText(et_startTime));
				DatePickerDialog d = new DatePickerDialog(myActivity, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						DecimalFormat df=new DecimalFormat("00");
						
						// DatePicker months are zero-based, hence the +1. "00" pads to two digits,
						// so month index 2 and day 5 give "-03-05".
						et_startTime.setText(year+"-"+df.format(monthOfYear+1)+"-"+df.format(dayOfMonth));
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				d.show();
			}
			if (v==et_endTime) {
				Calendar cal = CommonClass.getCalendar(CommonClass.getEditText(et_endTime));
				DatePickerDialog d = new DatePickerDialog(myActivity, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						DecimalFormat df=new DecimalFormat("00");
						
						et_endTime.setText(year+"-"+df.format(monthOfYear+1)+"-"+df.format(dayOfMonth));
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
				d.show();
			}
			
			if (v==btn_search) {
				initGetNmh();
			}
			if (v==tv_new) {
				Intent intent=new Intent();
				intent.setClass(myActivity, Zjs_addActivity.class);
				startActivityForResult(intent, 1001);
			}
		}
	};
	
	GetNmhList getNmhList;
	/**
	 * RetailerID and UserId both come from the stored USER_ID value. Each call creates a new task
	 * and stores it in getNmhList, so the cancel listener always targets the latest one.
	 */
	private void initGetNmh() {
		MessageRequest msgRequest = new MessageRequest("FarmerRecords/Farmer.asmx/GetIntroducList");
		msgRequest.add("AccountID", CommonMethod_Share.getFrShare(myActivity, "ACCOUNT_ID"));
		msgRequest.add("WangDianID", CommonMethod_Share.getFrShare(myActivity, "WANGDIAN_ID"));
		msgRequest.add("RetailerID", CommonMethod_Share.getFrShare(myActivity, "USER_ID"));
		msgRequest.add("AppType", "YX");
		msgRequest.add("UserId", CommonMethod_Share.getFrShare(myActivity, "USER_ID"));
		msgRequest.add("StartDate", CommonClass.getEditText(et_startTime));
		msgRequest.add("EndDate", CommonClass.getEditText(et_endTime));
		getNmhList=new GetNmhList();
		getNmhList.execute(msgRequest);
	}
	class GetNmhList extends AsyncTask<MessageRequest, Integer, MessageResponse>{
		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			MessageResponse res=null;
			try {
				// Any exception thrown here leaves res null, which onPostExecute reports as a
				// timeout.
				res = MyHttpReq.GetReturnMsg(params[0], myActivity);
			} catch (Exception e) {
			}
			return res;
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
				// complete() runs before the result is checked, so the list's refresh state ends
				// on success and on failure alike.
				rslv.complete();
				if(result==null) {
					ShowDialog.showAlert(myActivity, "访问超时，请重试！");
				}else {
					// Success is signalled by the string "true". In that case message holds the
					// JSON array of cards; in any other case it holds text shown as a toast.
					if(result.success.equals("true")) {
						List<T_FarmerIntroducCard> list = GsonUtil.GsonToList(result.message, T_FarmerIntroducCard.class);
						// resetData replaces all rows, so load-more reloads the same range instead
						// of appending.
						nmhInfoAdapter.resetData(list);
						List<T_FarmerIntroducCard> qcList=new ArrayList<>();
						for (T_FarmerIntroducCard t_FarmerIntroducCard : list) {
							// Deduplication relies on T_FarmerIntroducCard equality. qcList.size()
							// therefore counts distinct entries, while list.size() counts every
							// card.
							if(!qcList.contains(t_FarmerIntroducCard)) {
								qcList.add(t_FarmerIntroducCard);
							}
						}
						
						tv_jsr.setText(qcList.size()+"人");
						tv_jsk.setText(list.size()+"张");
						int nhs_num=0;
						int td_num=0;
						// Totals sum over every card, duplicates included. For example, cards with
						// AllFarmerCount 3 and 4 show "7人".
						for (T_FarmerIntroducCard t_FarmerIntroducCard : list) {
							nhs_num+=t_FarmerIntroducCard.AllFarmerCount;
							td_num+=t_FarmerIntroducCard.AllMu;
							
						}
						tv_nhs.setText(nhs_num+"人");
						tv_tds.setText(td_num+"亩");
					} else {
						ShowDialog.showToast(myActivity, result.message);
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
						// Cancelling the dialog cancels the running task with interruption.
						// AsyncTask then calls onCancelled instead of onPostExecute, so no result
						// is applied.
						getNmhList.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取农民会列表...");
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onRefresh() {
		initGetNmh();
	}

	@Override
	public void onLoadMore() {
		initGetNmh();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only when the add/edit screen for request 1001 returns RESULT_OK.
		// Other results leave it unchanged.
		if(resultCode==RESULT_OK) {
			switch (requestCode) {
			case 1001:
				initGetNmh();
				break;

			default:
				break;
			}
		}
	}
}
