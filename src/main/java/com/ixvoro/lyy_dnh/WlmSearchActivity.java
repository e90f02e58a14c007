/*
 * Lists the logistics-code records for the current retailer over a date range and shows the summed
 * quantity of the returned records. The page loads once on creation with the dates pre-filled, and
 * again on the search button, on pull-to-refresh and on load-more; each of these paths resets the
 * running total before calling initGetWlmData. A GetWlmData task sends the request, and its result
 * both refills the outer list adapter and is summed into wlmCount. Each outer row holds a grid
 * whose own adapter lists that record's sub-codes and marks moved-out and abnormal ones in red.
 */
package com.ixvoro.lyy_dnh;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.http.MyHttpReq;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.MessageRequest;
import com.ixvoro.lyy_dnh.message.MessageResponse;
import com.ixvoro.lyy_dnh.message.YX_LXSearch_Info;
import com.ixvoro.lyy_dnh.util.CommonClass;
import com.ixvoro.lyy_dnh.util.CommonMethod_Share;
import com.ixvoro.lyy_dnh.util.GsonUtil;
import com.ixvoro.lyy_dnh.util.LoadingDialog;
import com.ixvoro.lyy_dnh.util.ShowDialog;
import com.ixvoro.lyy_dnh.view.ZdyGridView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 物流码查询
 */

public class WlmSearchActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener{
	
    /**
     * Latest request task; kept so the loading dialog's cancel listener can cancel it.
     */
    GetWlmData getWlmData;
    
    private Button btn_search;
    private EditText et_startdate;
    private EditText et_enddate;
    private TextView tv_wlmcount;
    private RefreshSwipeMenuListView rlv_wlmjl;
    private View view_wnr;
    
    /**
     * wlmSearchList is only used to sum the total. The adapter is given a separate list parsed
     * from the same message, and wlmSearchInitList is just its initial list.
     */
    private List<YX_LXSearch_Info> wlmSearchList = new ArrayList<YX_LXSearch_Info>();
    private List<YX_LXSearch_Info> wlmSearchInitList = new ArrayList<YX_LXSearch_Info>();
    private List<YX_LXSearch_Info.YX_LXSearch_Sub> wlmInfoList = new ArrayList<YX_LXSearch_Info.YX_LXSearch_Sub>();
    private List<YX_LXSearch_Info.YX_LXSearch_Sub> wlmSubInitList = new ArrayList<YX_LXSearch_Info.YX_LXSearch_Sub>();
    private AAComAdapter<YX_LXSearch_Info> wlmSearchAdapter;
	/**
	 * zgv_wlmInfo and this adapter are overwritten each time a row is bound, so outside convert
	 * they refer only to the row bound most recently.
	 */
	private AAComAdapter<YX_LXSearch_Info.YX_LXSearch_Sub> wlmSubAdapter;
	private ZdyGridView zgv_wlmInfo; 
	/**
	 * Running total of LX_Number. Every reload path sets it to zero first, because onPostExecute
	 * adds to it rather than assigning it.
	 */
	private int wlmCount = 0;
	Gson gson;
	/**
	 * One Calendar is shared by both date pickers, so either picker opens on the date chosen last
	 * in either field.
	 */
	Calendar c = Calendar.getInstance();

	private TextView title;    //页面标题
	private TextView tv_right; //右测文本
	private LoadingDialog progressDialog;//进度条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wlm_search);
		
		//实现View
		title = getTe(R.id.title_text);
		tv_right = getTe(R.id.title_you); 
		title.setText("物流码统计");
		tv_right.setVisibility(View.GONE);
		//初始化变量
		initVariable();
		initView();
		initGetWlmData();
			 
	}
	//初始化变量
	private void initVariable() {
		gson= new Gson();
		progressDialog = new LoadingDialog(this);
	}
	
	//实现View
	private void initView() {
		
		tv_wlmcount = getTe(R.id.tv_wlmsea_count);
		et_startdate = getEt(R.id.et_lscx_awdsj_kssj);
		et_enddate = getEt(R.id.et_lscx_awdsj_jssj);
		btn_search = getBtn(R.id.btn_lscx_lss_cx);
		rlv_wlmjl = (RefreshSwipeMenuListView) findViewById(R.id.lv_lscx_jg);
		view_wnr = getVi(R.id.view_slcx_wnr);
		rlv_wlmjl.setOnRefreshListener(this);
		rlv_wlmjl.setListViewMode(3);
		// The default range comes from these helper methods. The first load in onCreate also uses
		// it, because initView runs before initGetWlmData.
		et_startdate.setText(CommonClass.getDateOfFirstDayByYear());
		et_enddate.setText(CommonClass.getDateTime3());
	    btn_search.setOnClickListener(onClick);
		et_startdate.setOnClickListener(onClick);
		et_enddate.setOnClickListener(onClick);
		
		wlmSearchAdapter = new AAComAdapter<YX_LXSearch_Info>(this, R.layout.wlmsearch_list_item, wlmSearchInitList, false)
		{

			@Override
			public void convert(AAViewHolder holder, final YX_LXSearch_Info t) 
			{
				holder.setText(R.id.tv_item_wlm, t.LX_No);       //物流码
				holder.setText(R.id.tv_item_lss, t.LX_ScanUser);  //零售商
				holder.setText(R.id.tv_item_count, t.LX_Number);
				holder.setText(R.id.tv_item_time, t.LX_ScanTime); // 掃碼時間
				
				LinearLayout ll_remark = holder.getLine(R.id.ll_remark); // 備註
				if(TextUtils.isEmpty(t.Remark)){
					 ll_remark.setVisibility(View.GONE);
				 }
				 else {
					 ll_remark.setVisibility(View.VISIBLE);
					 holder.setText(R.id.tv_item_remark, t.Remark);
				 }
				
				zgv_wlmInfo = holder.getzdyGV(R.id.zdygv_wlmsearch_item);
				// 拦截所有触摸事件
				zgv_wlmInfo.setOnTouchListener(new View.OnTouchListener() 
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) 
						{
						default:
							// Every action is reported as handled, so the grid's own scrolling and
							// item clicks never run.
							return true;
						}
					}
				});
				
				// A new sub-adapter is built for each bound row and filled with that row's
				// lstSubInfo, so rows do not share sub-data.
				wlmSubAdapter = new AAComAdapter<YX_LXSearch_Info.YX_LXSearch_Sub>(WlmSearchActivity.this,R.layout.wlmsearch_list_item_sub,wlmSubInitList,false)
				{
					@Override
					public void convert(AAViewHolder holder,YX_LXSearch_Info.YX_LXSearch_Sub t) 
					{
						TextView tv_wlm = holder.getTV(R.id.tv_wlmsearch_item_sub_info);
						// IsDelete is compared as a string: "1" for a code moved out, "2" for an
						// abnormal code. Calling equals on the literal avoids an exception when the
						// field is null.
						if("1".equals(t.IsDelete))
						{
							tv_wlm.setText(t.WLM+"(已调出)");
							tv_wlm.setTextColor(getResources().getColor(R.color.red_color));
						}
						else if("2".equals(t.IsDelete))
						{
							tv_wlm.setText(t.WLM+"(异常码)");
							tv_wlm.setTextColor(getResources().getColor(R.color.red_color));
						}
						else 
						{
							tv_wlm.setText(t.WLM);
							tv_wlm.setTextColor(getResources().getColor(R.color.qian_color));
						}
					}
				};
				wlmSubAdapter.resetData(t.lstSubInfo);
				zgv_wlmInfo.setAdapter(wlmSubAdapter);
			}
		};
		
		   rlv_wlmjl.setAdapter(wlmSearchAdapter);
	}
	
	
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if (v == btn_search) 
			{
				wlmCount =0;
				initGetWlmData();
			}
			if (v == et_startdate)
			{
				DatePickerDialog datePickerDialog = new DatePickerDialog(WlmSearchActivity.this,new DatePickerDialog.OnDateSetListener() 
				{  
                    @Override  
                    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth)
                    {  
                    	
                    	// c is updated before formatting so the next picker opens on this date.
                    	// The month is not zero-padded: monthOfYear 0 with day 5 gives year-1-5.
                    	c.set(year, monthOfYear, dayOfMonth);
                        int month = c.get(Calendar.MONTH) + 1;// 从0开始，所以要加1  
                        et_startdate.setText(new StringBuilder().append(c.get(Calendar.YEAR)).append("-")
                                .append(month).append("-")
                                .append(c.get(Calendar.DAY_OF_MONTH)));
                    }  
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),  
                        c.get(Calendar.DAY_OF_MONTH));  
      
                datePickerDialog.show(); 
                
			}
			if (v == et_enddate)
			{
				DatePickerDialog datePickerDialog = new DatePickerDialog(WlmSearchActivity.this,new DatePickerDialog.OnDateSetListener() 
				{  
                    @Override  
                    public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth)
                    {  
                    	
                    	// Handled like the start date, but written into the end field.
                    	c.set(year, monthOfYear, dayOfMonth);
                        int month = c.get(Calendar.MONTH) + 1;// 从0开始，所以要加1  
                        et_enddate.setText(new StringBuilder().append(c.get(Calendar.YEAR)).append("-")
                                .append(month).append("-")
                                .append(c.get(Calendar.DAY_OF_MONTH)));
                    }  
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),  
                        c.get(Calendar.DAY_OF_MONTH));  
      
                datePickerDialog.show(); 
                
			}
			
			
		}
	};
	
	
	

	/**
	 * Reads both date fields at call time, so each search uses whatever dates are shown;
	 * RetailerID and UserID both come from the stored USER_ID.
	 */
	private void initGetWlmData() {
		MessageRequest msgRequest = new MessageRequest(
				"FarmerRecords/Farmer.asmx/GetLXToRetailer");
		msgRequest.add("AccountID",CommonMethod_Share.getFrShare(this, "ACCOUNT_ID"));
		msgRequest.add("RetailerID",CommonMethod_Share.getFrShare(this, "USER_ID"));
		msgRequest.add("StartDate",CommonClass.getEditText(et_startdate));
		msgRequest.add("EndDate",CommonClass.getEditText(et_enddate));
		msgRequest.add("UserID",CommonMethod_Share.getFrShare(this, "USER_ID"));
		getWlmData = new GetWlmData();
		getWlmData.execute(msgRequest);

	}
	class GetWlmData extends		
	AsyncTask<MessageRequest, Integer, MessageResponse> {

		@Override
		protected MessageResponse doInBackground(MessageRequest... params) {
			// Left null when the request throws, and onPostExecute reports null as no data
			// returned.
			MessageResponse msgResponse = null;
			try {
				msgResponse = MyHttpReq.GetReturnMsg(params[0], WlmSearchActivity.this);
			} catch (Exception e) {
			}
			return msgResponse;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Stops the list's refresh or load-more indicator on cancellation, since onPostExecute
			// will not run.
			rlv_wlmjl.complete();
		}

		@Override
		protected void onPostExecute(MessageResponse result) {
			super.onPostExecute(result);
			try {
				progressDialog.dismiss();
				// The indicator is stopped on every outcome, before the result is examined.
				rlv_wlmjl.complete();
				if (result != null) {
				    if (result.success.equals("true")) 
				    {
				    	wlmSearchList.clear();
				    	// The message is parsed twice: once into wlmSearchList for the total, and
				    	// once into the list handed to the adapter.
				    	wlmSearchList.addAll(GsonUtil.GsonToList(result.message,YX_LXSearch_Info.class));
				    	wlmSearchAdapter.resetData(GsonUtil.GsonToList(result.message, YX_LXSearch_Info.class));
				    	
				    	if(wlmSearchList.size()>0){
					    	
					    	rlv_wlmjl.setVisibility(View.VISIBLE);
					    	view_wnr.setVisibility(View.GONE);
	                        // Each LX_Number is a numeric string added to the total; with two
	                        // records holding 3 and 5, the count shows 8. A non-numeric value
	                        // throws, is caught below, and leaves the count text unchanged.
	                        for(int i=0;i<wlmSearchList.size();i++)
	                        {
	                        	wlmCount += Integer.parseInt(wlmSearchList.get(i).LX_Number);
	                        	
	                        }
	                        tv_wlmcount.setText(String.valueOf(wlmCount));
					    	
					    }
					    else {
					    	
					    	// With no records the list is hidden, the empty view is shown and the
					    	// count is set to 0.
					    	rlv_wlmjl.setVisibility(View.GONE);
					    	view_wnr.setVisibility(View.VISIBLE);
					    	tv_wlmcount.setText("0");
					    	
					    	
					    }
					} else {
						ShowDialog.showAlert(WlmSearchActivity.this,
								result.message);
					}

				} else {
					ShowDialog.showAlert(WlmSearchActivity.this, "服务器未返回数据");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				
				// Cancelling the dialog cancels whichever task getWlmData holds, and onCancelled
				// then stops the list indicator.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						getWlmData.cancel(true);
					}
				});
				progressDialog.setMsg("正在获取数据...");
				progressDialog.show();
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	
	/**
	 * list下拉刷新
	 */
	@Override
	public void onRefresh() {
		wlmCount = 0;
		initGetWlmData();
		
	}
	/**
	 * list上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// Load-more resets the total and repeats the same full query, so the list is replaced
		// rather than extended.
		wlmCount = 0;
		initGetWlmData();
		
	}
}
