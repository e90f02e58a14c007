package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

/**
 * 农户介绍卡(主档)
 *
 */
public class T_FarmerIntroducCard {
    public long ID;
    /**
     * Unlike the other classes, the account, branch and retailer IDs here are strings.
     */
    public String AccountID; // 大账号ID
    public String WangDianID; // 网点ID
    public String MeetingName; // 会议名称
    public String RetailerID; // 零售商ID
    public String AddUserType; // 添加用户类型 1:老板,2:员工
    public String AddUserID; // 添加用户ID
    public String AddTime; // 添加时间
    public String MeetingType; // 1:农户大会介绍卡,2:大棚大会介绍卡,3稻田大会介绍卡
    public String MeetingId; // 会议ID
    public String IntroducFarmerID; // 介绍农户ID
    public String RealName; // 介绍农户姓名
    public String Mobile; // 介绍农户电话
    public String Village; // 介绍农户所在村
    public int Mu; // 介绍农户购买亩数
    public int BuyCount; // 介绍农户购买包数
    public String ProductUnit; // 农药单位
    public int ConvertBagCount;// 转换包数
    public int AllMu;// 总亩数
    public int AllFarmerCount;// 总农户数
    public List<T_FarmerIntroducCardSub> lstFarmer;

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof T_FarmerIntroducCard)) {
            return false;
        }

        T_FarmerIntroducCard fCard = (T_FarmerIntroducCard) that;
        // Cards are equal when Mobile matches exactly, so list lookups find a card by phone number
        // alone.
        return (fCard.Mobile.equals(Mobile)); // 按手机号作比较
    }

    /**
     * Strings start empty and counts at 0; lstFarmer starts empty so details can be added at once.
     */
    public T_FarmerIntroducCard() {
        ID = 0;
        AccountID = ""; // 大账号ID
        WangDianID = ""; // 网点ID
        MeetingName = ""; // 会议名称
        RetailerID = ""; // 零售商ID
        AddUserType = ""; // 添加用户类型 1:老板,2:员工
        AddUserID = ""; // 添加用户ID
        AddTime = ""; // 添加时间
        MeetingType = ""; // 1:农户大会介绍卡,2:大棚大会介绍卡,3稻田大会介绍卡
        MeetingId = ""; // 会议ID

        IntroducFarmerID = ""; // 介绍农户ID
        RealName = ""; // 介绍农户姓名
        Mobile = ""; // 介绍农户电话
        Village = ""; // 介绍农户所在村
        Mu = 0; // 介绍农户购买亩数
        BuyCount = 0; // 介绍农户购买包数
        ProductUnit = ""; // 农药单位
        ConvertBagCount = 0;// 转换包数
        AllMu = 0;// 总亩数
        AllFarmerCount = 0;// 总农户数

        lstFarmer = new ArrayList<T_FarmerIntroducCardSub>();
    }
}
