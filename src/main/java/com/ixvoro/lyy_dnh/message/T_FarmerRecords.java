package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

// 农户信息 网店里面的农户信息
public class T_FarmerRecords {

    public int WangDianID; // 网店ID
    public int AccountID; // 登录账号ID
    public String FarmerID; // 农户ID
    /**
     * A value of 0 is none of the listed sources; the constructor uses it to mean not yet set.
     */
    public int AddSource; // 数据来源 1零售商，2.短信，3.Excle导入，4农户确认
    public String RealName; // 农户姓名
    public String Mobile; // 农户电话
    public String Village; // 农户所在村
    public int Mu; // 总亩数
    public int BuyCountAll; // 总购买次数
    public String Remark; // 备注
    public String AddUserType; // 添加用户类型 1:零售商,2:员工
    public int AddUserID; // 添加用户ID
    public String AddTime; // 添加时间
    public int LastUpdateSource; // 更新来源 1零售商，2.短信，3.Excle导入，4农户确认
    public String LastUpdateUserType; // 最后一次更新人类型 1:零售商,2:员工
    public int LastUpdateUserID; // 最后一次更新人ID
    public String LastUpdateTime; // 最后更新时间
    public String HashCode; // 用来验证数据的一致性的Hash值
    public int RetailerID; // 零售商ID

    public int Score; // 当前积分
    public int TelCount;// 当前呼叫多少次
    public int SendSmsCount; // 发送短信条数

    public List<T_FarmerCallLog> lstCallLog; // 拨打日志记录
    public List<T_FarmerBuyRecords> lstBuyLog; // 购买日志记录
    public LastSendSmsInfo LastSmsInfo; // 最后发送短信记录信息

    /**
     * AddTime and LastUpdateTime stay null; Score, TelCount and SendSmsCount keep their default of
     * 0.
     */
    public T_FarmerRecords() {
        WangDianID = 0; // 网店ID
        AccountID = 0; // 登录账号ID
        FarmerID = ""; // 农户ID
        AddSource = 0; // 数据来源 1零售商，2.短信，3.Excle导入，4农户确认
        RealName = ""; // 农户姓名
        Mobile = ""; // 农户电话
        Village = ""; // 农户所在村
        Mu = 0; // 总亩数
        BuyCountAll = 0; // 总购买次数
        Remark = ""; // 备注
        AddUserType = ""; // 添加用户类型 1:零售商,2:员工
        AddUserID = 0; // 添加用户ID
        LastUpdateSource = 0; // 更新来源 1零售商，2.短信，3.Excle导入，4农户确认
        LastUpdateUserType = ""; // 最后一次更新人类型 1:零售商,2:员工
        LastUpdateUserID = 0; // 最后一次更新人ID
        HashCode = ""; // 用来验证数据的一致性的Hash值

        lstCallLog = new ArrayList<T_FarmerCallLog>(); // 拨打日志记录
        lstBuyLog = new ArrayList<T_FarmerBuyRecords>(); // 购买日志记录
        // LastSmsInfo is never null here; it starts as a record with empty content and time.
        LastSmsInfo = new LastSendSmsInfo();
    }
}
