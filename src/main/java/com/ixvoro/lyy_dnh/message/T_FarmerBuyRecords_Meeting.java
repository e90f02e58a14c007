package com.ixvoro.lyy_dnh.message;

public class T_FarmerBuyRecords_Meeting {
    public long MeetingMainID;
    public long ID;
    public int WangDianID;
    public int AccountID; // 大账号ID
    public String AddTime; // 产生时间 格式：yyyy-MM-dd HH:mm:ss
    public int RetailerID; // 零售商ID
    public String FarmerID; // 对应‘农户表’中的ID
    public String RealName; // 对应‘农户表’中的RealName
    public String Mobile; // 对应‘农户表’中的手机
    public String Village; // 对应‘农户表’中的Village
    public int Mu; // 对应‘农户表’中的Mu
    public int BuyCount; // 对应‘农户表’中的BuyCountAll
    public String ProductUnit;
    public int ConvertBagCount; // 转换包数字段
    public boolean IsUpdateFarmer; // 是否需要更新农户

    public int MeetingType; // 大会类型 1:农户大会

    /**
     * MeetingType starts at 0, which is not any listed type; 1 means a farmer meeting.
     */
    public T_FarmerBuyRecords_Meeting() {
        ID = 0;
        WangDianID = 0;
        AccountID = 0; // 大账号ID
        RetailerID = 0; // 零售商ID

        MeetingMainID = 0;
        MeetingType = 0; // 大会类型 1:农户大会
    }

}
