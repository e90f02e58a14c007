/*
 * One retailer's part of a big meeting: confirmation state, read and submit times, retailer
 * contact, totals, and the farmers' purchase records. IsConfirm starts as "0" and lstFarmer as an
 * empty list; the other strings stay null and the numbers at zero.
 */
package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

public class T_FarmerBigMeetingSub {
    // 是否确认 1:确认，0：未确认
    public String IsConfirm;
    /// 确认读取确认书时间，确认后才能编辑
    public String ReadTime;
    /// 提交时间
    public String SubmitTime;
    /// 转增网点ID
    public int RetailerID;
    /// 零售商姓名
    public String RetailerName;
    /// 零售商电话
    public String RetailerTel;
    /// 总亩数
    public int AllMu;
    /// 总购买次数
    public int AllBuyCount;
    /// 总转换包数
    public int AllConvertBagCount;
    /// 农户明细
    public List<T_FarmerBuyRecords_Meeting> lstFarmer;

    /**
     * Long IDs that default to 0; MeetingId ties this part to its meeting.
     */
    public long ID;
    public long MeetingId;

    public T_FarmerBigMeetingSub() {
        IsConfirm = "0";
        lstFarmer = new ArrayList<T_FarmerBuyRecords_Meeting>();
    }
}
