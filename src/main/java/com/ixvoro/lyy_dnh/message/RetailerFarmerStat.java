/*
 * Per-village totals of farmers, acreage and bags bought; the counts are strings, and every field
 * starts empty rather than "0".
 */
package com.ixvoro.lyy_dnh.message;

public class RetailerFarmerStat {
    /// 村
    public String Village;
    /// 本村零售商里面已经有多少个农民了
    public String FarmerCount;
    /// 本村零售商里面已经有多少亩了
    public String MuCount;
    /// 本村零售商里面总共买了多少包
    public String BuyCount;

    public RetailerFarmerStat() {

        Village = "";
        FarmerCount = "";
        MuCount = "";
        BuyCount = "";
    }
}
