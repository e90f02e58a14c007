package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

/**
 * 农户大会表(主档)
 *
 */
public class T_FarmerMeeting {
    public long ID;
    public int WangDianID; // 网点ID
    public int AccountID; // 大账号ID
    public int AddUserId; // 添加用户ID
    public String AddUserType; // 添加用户类型
    public String AddTime; // 添加时间 格式：yyyy-MM-dd HH:mm:ss
    public int FarmerCount; // 农户数
    public String MeetingName; // 大会名称
    public int RetailerID; // 零售商ID
    public int AllBuyCount; // 总购买次数
    public int AllConvertBagCount; // 总转换包数
    public int AllMu; // 总亩数
    /**
     * State is "1" when finished and "0" while in progress; the constructor leaves it null.
     */
    public String State; // 状态 1:已完结,0:进行中
    public List<T_FarmerBuyRecords_Meeting> lstFarmer;

    public String WangDianName; // 网点名称/零售商名字

    /**
     * AddUserType, AddTime and State stay null; counts start at 0 and lstFarmer starts empty.
     */
    public T_FarmerMeeting() {
        ID = 0;
        WangDianID = 0; // 网点ID
        AccountID = 0; // 大账号ID
        AddUserId = 0; // 添加用户ID
        FarmerCount = 0; // 农户数
        MeetingName = ""; // 大会名称
        RetailerID = 0; // 零售商ID
        AllBuyCount = 0; // 总购买次数
        AllConvertBagCount = 0; // 总转换包数
        AllMu = 0; // 总亩数
        lstFarmer = new ArrayList<T_FarmerBuyRecords_Meeting>();
        WangDianName = ""; // 网点名称/零售商名字

    }

}
