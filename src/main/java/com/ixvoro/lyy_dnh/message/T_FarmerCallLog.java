package com.ixvoro.lyy_dnh.message;

// 拨打日志
public class T_FarmerCallLog {
    public long ID; // ID ,主要用来和服务器端同步的
    public int WangDianID; // 网点ID
    public int AccountID; // 大账号ID
    public int RetailerID; // 零售商ID
    public String CallTime; // 呼叫时间 格式：yyyy-MM-dd HH:mm:ss
    public String State; // 状态：呼出-完成 等
    public int HoldTime; // 报时时间
    public int FeeTime; // 计费时间
    public String StartTime; // 开始时间 格式：yyyy-MM-dd HH:mm:ss
    public String EndTime; // 结束时间 格式：yyyy-MM-dd HH:mm:ss
    public String CallMobile; // 呼叫号码
    public String OrderId; // 通话id
    /**
     * FarmerID is an int here, while the other farmer classes keep FarmerID as a String; convert
     * it before matching them.
     */
    public int FarmerID; // 对应‘农户表’中的ID
    public String MyMobile; // 呼叫电话的手机
    public String ErrMsg; // 错误信息


    /**
     * Numbers start at 0; all strings, including State and ErrMsg, stay null.
     */
    public T_FarmerCallLog() {
        ID = 0;
        WangDianID = 0;
        AccountID = 0; // 大账号ID
        RetailerID = 0; // 零售商ID
        HoldTime = 0; // 报时时间
        FeeTime = 0; // 计费时间
        FarmerID = 0; // 对应‘农户表’中的ID

    }
}
