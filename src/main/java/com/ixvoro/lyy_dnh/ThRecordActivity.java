/*
 * Shows a read-only call log list parsed from the JSON string passed in the "thjlxq" intent extra.
 * onCreate reads that extra, sets up the title bar and builds the swipe list with an adapter over
 * thjlList. initData then either shows the empty view or resets the adapter with the parsed
 * T_FarmerCallLog items. Pull-to-refresh and load-more both rerun initData on the same stored
 * string, so they fetch nothing new.
 */
package com.ixvoro.lyy_dnh;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.demo.AAComAdapter;
import com.ixvoro.lyy_dnh.demo.AAViewHolder;
import com.ixvoro.lyy_dnh.library.RefreshSwipeMenuListView;
import com.ixvoro.lyy_dnh.message.T_FarmerCallLog;
import com.ixvoro.lyy_dnh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录
 */
public class ThRecordActivity extends BaseActivity implements RefreshSwipeMenuListView.OnRefreshListener {

    private String thjl = "";
    private TextView title;// 标题控件
    private TextView tv_right;// 右边控件
    private RefreshSwipeMenuListView rslv;// 列表
    private List<T_FarmerCallLog> thjlList = new ArrayList<>();
    private AAComAdapter<T_FarmerCallLog> thjlAdapter;
    private View wnr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_th_record);
        // The extra is read once; every later refresh reparses this same string.
        thjl = getIntent().getStringExtra("thjlxq");
        //初始化标题
        title = getTe(R.id.title_text);
        tv_right = getTe(R.id.title_you);
        title.setText("通话记录");
        title.setTextColor(getResources().getColor(R.color.shen_color));
        tv_right.setVisibility(View.GONE);
        initView();
        initData();
    }

    private void initView() {
        wnr = getVi(R.id.view);
        //通话记录列表
        rslv = (RefreshSwipeMenuListView) findViewById(R.id.threcord_list);
        rslv.setOnRefreshListener(this);
        // Mode value 3 is passed as given to the list's setListViewMode.
        rslv.setListViewMode(3);
        // The adapter starts on thjlList, which is still empty at this point; rows arrive only
        // through resetData in initData.
        thjlAdapter = new AAComAdapter<T_FarmerCallLog>(ThRecordActivity.this, R.layout.threcord_list_item, thjlList, false) {
            @Override
            public void convert(AAViewHolder holder, T_FarmerCallLog item) {
                holder.setText(R.id.tv_threcord_list_item_time, item.CallTime);
                // FeeTime is wrapped in the minutes label, so a FeeTime of 5 displays as 通话5分钟.
                holder.setText(R.id.tv_threcord_list_item_thsc, "通话" + item.FeeTime + "分钟");
                holder.setText(R.id.tv_threcord_list_item_phonenumber, item.CallMobile);
            }
        };
        rslv.setAdapter(thjlAdapter);
    }

    private void initData() {
        // complete() is called on every pass, including the ones started by onRefresh and
        // onLoadMore.
        rslv.complete();
        // Only the exact text "[]" counts as empty: the list is hidden and wnr is shown, and
        // nothing is parsed.
        if ("[]".equals(thjl)) {
            rslv.setVisibility(View.GONE);
            wnr.setVisibility(View.VISIBLE);
        } else {
            rslv.setVisibility(View.VISIBLE);
            wnr.setVisibility(View.GONE);
            thjlAdapter.resetData(GsonUtil.GsonToList(thjl, T_FarmerCallLog.class));
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
        initData();
    }
}
