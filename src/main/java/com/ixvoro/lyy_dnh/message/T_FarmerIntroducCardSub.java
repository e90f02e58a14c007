/*
 * Detail row of a farmer introduction card, linked to its main card through MainID; equality uses
 * only the mobile number.
 */
package com.ixvoro.lyy_dnh.message;

/**
 * 农户介绍卡(明细)
 *
 */
public class T_FarmerIntroducCardSub {
    public long ID;
    public long MainID; // 主档ID
    public String IntroducFarmerID; // 介绍农户ID
    public String FarmerID; // 被介绍农户ID
    public String RealName; // 被介绍农户真实姓名
    public String Mobile; // 被介绍农户电话
    public String Village; // 被介绍农户所在村
    public int Mu; // 被介绍农户亩数
    public int BuyCountAll;// 总的购买次数
    public String ProductUnit; // 农药单位

    /**
     * The type check comes before identity, then Mobile alone decides. Two rows with the same
     * phone but different FarmerID or MainID are equal, so List.contains and remove treat them as
     * the same introduced farmer.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof T_FarmerIntroducCardSub)) {
            return false;
        }
        T_FarmerIntroducCardSub fCard = (T_FarmerIntroducCardSub) that;
        if (this == fCard) {
            return true;
        }

        return (Mobile.equals(fCard.Mobile)); // 手机
    }

    /**
     * BuyCountAll is the only field not set here and stays 0; Mobile starts empty, so a new row
     * has a non-null phone when compared.
     */
    public T_FarmerIntroducCardSub() {
        ID = 0;
        MainID = 0; // 主档ID
        IntroducFarmerID = ""; // 介绍农户ID
        FarmerID = ""; // 被介绍农户ID
        RealName = ""; // 被介绍农户真实姓名
        Mobile = ""; // 被介绍农户电话
        Village = ""; // 被介绍农户所在村
        Mu = 0; // 被介绍农户亩数
        ProductUnit = ""; // 农药单位
    }
}
