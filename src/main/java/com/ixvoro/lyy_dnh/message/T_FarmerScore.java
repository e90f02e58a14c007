/*
 * One score entry for a farmer: sync ID, outlet, account and retailer IDs, the farmer's ID, name
 * and mobile, the score, and the ID of the change rule. The numbers start at 0 and the strings
 * stay null.
 */
package com.ixvoro.lyy_dnh.message;

public class T_FarmerScore {
    public long ID; // ID ,主要用来和服务器端同步的
    public int WangDianID; // 网点ID
    public int AccountID; // 大账号ID
    public int RetailerID; // 零售商ID

    public String FarmerID; // 对应‘农户表’中的ID
    public String RealName; // 对应‘农户表’中的RealName
    public String Mobile; // 对应‘农户表’中的手机

    public int Score; // 积分
    public int ChangeType; // 积分变化规则ID

    public T_FarmerScore() {
        ID = 0;
        WangDianID = 0;
        AccountID = 0;
        RetailerID = 0;

        Score = 0;
        ChangeType = 0;
    }
}
