/*
 * Adapts Lxcx_wlm_info_bean.wlmInfo records to lxcx_list_item rows, writing each record's Time and
 * Info into two text views and striping rows by position. Data comes in through either constructor
 * and changes through resetData, addItem and addAllItem. Of these, only resetData and addAllItem
 * notify the list view.
 */
package com.ixvoro.lyy_dnh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvoro.lyy_dnh.R;
import com.ixvoro.lyy_dnh.message.Lxcx_wlm_info_bean;

import java.util.ArrayList;
import java.util.List;

public class Lxcx_wlm_Adapter extends BaseAdapter {
    public List<Lxcx_wlm_info_bean.wlmInfo> lxinfoList = new ArrayList<Lxcx_wlm_info_bean.wlmInfo>();
    Context context;

    public Lxcx_wlm_Adapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the passed list itself, so the clear in resetData also empties the caller's list.
     */
    public Lxcx_wlm_Adapter(Context context, List<Lxcx_wlm_info_bean.wlmInfo> list) {
        this.context = context;
        this.lxinfoList = list;
    }

    /**
     * Clears and then adds, so passing the adapter's own lxinfoList would leave it empty.
     */
    public void resetData(List<Lxcx_wlm_info_bean.wlmInfo> list) {
        lxinfoList.clear();
        lxinfoList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return lxinfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // Yields the position as a boxed Integer, not a record.
        return position;
    }

    public void addItem(Lxcx_wlm_info_bean.wlmInfo info) {
        lxinfoList.add(info);
    }

    public void addAllItem(List<Lxcx_wlm_info_bean.wlmInfo> list) {
        lxinfoList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodle hold = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lxcx_list_item, null);
            hold = new ViewHodle();
            hold.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_lxcx_lv_wlm);
            hold.tv_info = (TextView) convertView
                    .findViewById(R.id.tv_lxcx_lv_info);
            // Storing the holder as the tag lets recycled rows reuse the text views already looked
            // up.
            convertView.setTag(hold);
        } else {
            hold = (ViewHodle) convertView.getTag();
        }
        Info_Adapter info_adapter = new Info_Adapter(context);
        // tv_time points at the tv_lxcx_lv_wlm view and receives Time, while tv_info receives
        // Info.
        hold.tv_info.setText(lxinfoList.get(position).Info);
        hold.tv_time.setText(lxinfoList.get(position).Time);
        try {
            // Position 0 uses list_background, 1 uses list_background2, 2 goes back to the first,
            // and so on.
            if (position % 2 == 0) {
                convertView.setBackgroundResource(R.drawable.list_background);
            } else {
                convertView.setBackgroundResource(R.drawable.list_background2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHodle {
        TextView tv_time;
        TextView tv_info;
    }
}
