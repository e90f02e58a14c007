/*
 * Carries the farmer records to add locally and the sync cutoff time to reuse next time; the list
 * starts empty and the time as an empty string.
 */
package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地同步服务器端返回需要本地增加的数据保存类
 */
public class FarmerSyncData {
    public List<FarmerSyncInfo> lstFarmerSyncInfo;
    ///
    /// 本次同步必须同步的最后时间,下次同步直接使用这个时间即可,可以保存本地,下次同步使用
    ///
    public String LastUpdateTime;

    public FarmerSyncData() {
        lstFarmerSyncInfo = new ArrayList<FarmerSyncInfo>();
        LastUpdateTime = "";
    }
}
