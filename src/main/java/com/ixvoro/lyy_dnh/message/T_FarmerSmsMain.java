package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

public class T_FarmerSmsMain {
    // Action=SendSmsSub时,添加的短信号码放在这里
    public List<T_FarmerSmsSub> lstMobile;
    /// 返回给挂牌接口审核状态 0,待审核 1,通过 2,未通过
    public int AuditState;
    /// 审核：拒绝原因
    public String AuditRemark;
    public boolean IsSend; // 用来表示是否是已经发送的
    public long ID; // ID ,主要用来和服务器端同步的
    public boolean IsAudit; // 是否已经审核
    public int RetailerID; // 零售商ID
    public int WangDianID; // 网点ID
    public int AccountID; // 大账号ID
    public String AddTime; // 添加时间 格式：yyyy-MM-dd HH:mm:ss
    public String MsgContent; // 短信内容
    public int SendToUserCount; // 发送给多少个用户
    public String SendToTop5UserName; // 前5个接收用户的姓名
    public String SendTime; // 发送时间 格式：yyyy-MM-dd HH:mm:ss

    /**
     * AuditState 0 means awaiting audit; AddTime, MsgContent, SendTime and SendToTop5UserName stay
     * null.
     */
    public T_FarmerSmsMain() {
        AuditState = 0;
        AuditRemark = "";

        IsSend = false; // 用来表示是否是已经发送的
        ID = 0; // ID ,主要用来和服务器端同步的
        IsAudit = false; // 是否已经审核
        RetailerID = 0; // 零售商ID
        WangDianID = 0; // 网点ID
        AccountID = 0; // 大账号ID
        SendToUserCount = 0; // 发送给多少个用户

        // Starts empty; numbers are added here when Action=SendSmsSub.
        lstMobile = new ArrayList<T_FarmerSmsSub>();
    }
}
