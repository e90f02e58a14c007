package com.ixvoro.lyy_dnh.message;

/**
 * 农户短信回复
 *
 */
public class T_FarmerSmsReceive {
    public long ID; // ID ,主要用来和服务器端同步的
    public int WangDianID; // 网店ID
    public int AccountID; // 大账号ID
    public int RetailerID; // 零售商ID
    public String FarmerID; // 对应‘农户表’中的ID
    public String Mobile; // 农户电话
    public String MsgContent; // 短信内容
    public String AddTime; // 添加时间 格式：yyyy-MM-dd HH:mm:ss
    public String SmsSourceNumber; // 短信来源号码

    /**
     * FarmerID, Mobile, MsgContent, AddTime and SmsSourceNumber stay null until set.
     */
    public T_FarmerSmsReceive() {
        ID = 0; // ID ,主要用来和服务器端同步的
        WangDianID = 0; // 网店ID
        AccountID = 0; // 大账号ID
        RetailerID = 0; // 零售商ID
    }
}
