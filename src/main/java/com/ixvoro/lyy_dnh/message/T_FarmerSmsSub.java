package com.ixvoro.lyy_dnh.message;

public class T_FarmerSmsSub {
    public long ID; // ID ,主要用来和服务器端同步的
    public long BatchID; // 短信ID(用来和本地数据库关联,本地数据库使用这个ID查询T_FarmerSmsSub列表)
    public String FarmerID; // 对应‘农户表’中的ID
    public String RealName; // 对应‘农户表’中的真实姓名
    public String Mobile; // 对应‘农户表’中的手机
    public int Mu; // 对应‘农户表’中的亩数
    public int BuyCount; // 对应‘农户表’中的购买次数
    /**
     * BatchID 0 means the entry is not yet linked to a local batch; the strings stay null.
     */
    public T_FarmerSmsSub() {
        ID = 0; // ID ,主要用来和服务器端同步的
        BatchID = 0; // 短信ID
        Mu = 0; // 对应‘农户表’中的亩数
        BuyCount = 0; // 对应‘农户表’中的购买次数
    }
}
