package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

public class T_FarmerBigMeeting {

    // 是否已经确认 1:确认，0：未确认
    public String State;
    /// 所有农户数
    public int AllFarmerCount;
    ///
    /// 总亩数
    ///
    public int AllMu;
    ///
    /// 总购买次数
    ///
    public int AllBuyCount;
    ///
    /// 总转换包数
    ///
    public int AllConvertBagCount;
    ///
    /// 转增网点数
    ///
    public int RetailerCount;
    ///
    /// 零售商明细
    ///
    public List<T_FarmerBigMeetingSub> lstRetailer;

    public long ID;
    public int WangDianID;
    public int AccountID; // 大账号ID
    public int AddUserId; // 添加用户ID
    public String AddTime; // 添加时间 格式：yyyy-MM-dd HH:mm:ss
    public String MeetingName; // 大会标题
    public String MeetingAddr; // 大会举办地址
    public String MeetingTime; // 大会举办时间 格式：yyyy-MM-dd HH:mm:ss

    /**
     * Only the ID fields, State, AllFarmerCount and lstRetailer are set here; State is "" rather
     * than "0" or "1", and the meeting strings stay null.
     */
    public T_FarmerBigMeeting() {
        WangDianID = 0;
        AccountID = 0; // 大账号ID
        AddUserId = 0; // 添加用户ID

        State = "";
        AllFarmerCount = 0;
        lstRetailer = new ArrayList<T_FarmerBigMeetingSub>();
    }
}
