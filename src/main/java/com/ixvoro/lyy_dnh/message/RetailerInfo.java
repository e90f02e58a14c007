/*
 * Retailer profile with contact details, shop info, sales figures, price and unit, and farmer
 * statistics, all strings that the constructor sets to empty. Implementing Serializable lets
 * instances be put into Intent extras. Equality compares only ID, so collections find a retailer
 * by ID whatever its other fields hold.
 */
package com.ixvoro.lyy_dnh.message;

import java.io.Serializable;

/**
 * 零售商信息
 */
public class RetailerInfo implements Serializable {
    // 大账号ID：此ID是零售商登陆时使用的登陆账号主键ID(AccountID)
    public String AccountID;
    // 网点ID(零售商都是转增网点的,一个零售商对应一个网点),WangDianID用来跟服务器网点关联
    public String ID;
    // 联系电话
    public String Tel;
    // 备用电话
    public String Tel2;
    // 零售店名
    public String ShopName;
    // 联系人名称
    public String Name;
    // 门店照片(和个人照片共用一个图片)
    public String ShopPhoto;
    // 地址
    public String Location;
    // 详细地址
    public String LocationInfo;
    // 主销产品: 多个产品用逗号分隔
    public String TheMainProduct;
    // 覆盖区域
    public String CoverAreas;
    // 年销售额
    public String AnnualSales;
    // 主要种植作物
    public String TheMainCrop;
    // 零售商所属网点的ID
    public String WangDianID;
    // 生日: yyyy-MM-dd 格式
    public String Birthday;

    public String SalePrice;
    public String ProductUnit;

    public String LastUpdateTime; // 最后更新时间
    public String LastUpdateUser; // 更新人

    // 农户发展情况统计
    public String Farmer_AllCount; // 零售商总共发展的农民数量
    public String Farmer_AllMu; // 零售商总共发展的亩数

    /**
     * Identity is checked first, then type. The ternary keeps equals from being called on a null
     * ID: two null IDs are equal, and one null against a value is not. IDs "12" and "12" are equal
     * even when ShopName differs.
     */
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (!(that instanceof RetailerInfo)) {
            return false;
        }

        RetailerInfo dInfo = (RetailerInfo) that;
        // 用户唯一id与服务器的id作比较
        return ID == null ? dInfo.ID == null : ID.equals(dInfo.ID);
    }

    /**
     * Every string, including SalePrice and ProductUnit, starts empty, so a new instance has a
     * non-null ID when compared.
     */
    public RetailerInfo() {
        AccountID = "";
        ID = "";
        Tel = "";
        Tel2 = "";
        ShopName = "";
        Name = "";
        ShopPhoto = "";
        Location = "";
        LocationInfo = "";
        TheMainProduct = "";
        CoverAreas = "";
        AnnualSales = "";
        TheMainCrop = "";
        WangDianID = "";
        Birthday = "";
        LastUpdateTime = "";
        LastUpdateUser = "";

        Farmer_AllCount = "";
        Farmer_AllMu = "";
        SalePrice = "";
        ProductUnit = "";
    }

}
