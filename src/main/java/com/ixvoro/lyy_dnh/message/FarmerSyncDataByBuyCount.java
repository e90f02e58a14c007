/*
 * Same shape as FarmerSyncData, but it holds FarmerSyncInfoByBuyCount records, which sort by buy
 * count; the list starts empty and LastUpdateTime as an empty string.
 */
package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地同步服务器端返回需要本地增加的数据保存类
 *
 */
public class FarmerSyncDataByBuyCount {
    public List<FarmerSyncInfoByBuyCount> lstFarmerSyncInfo;
    ///
    /// 本次同步必须同步的最后时间,下次同步直接使用这个时间即可,可以保存本地,下次同步使用
    ///
    public String LastUpdateTime;

    public FarmerSyncDataByBuyCount() {
        lstFarmerSyncInfo = new ArrayList<FarmerSyncInfoByBuyCount>();
        LastUpdateTime = "";
    }
}
