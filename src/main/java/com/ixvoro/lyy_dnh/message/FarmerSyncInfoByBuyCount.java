/*
 * Farmer record with the same fields as FarmerSyncInfo, whose natural order puts the highest buy
 * count first and breaks ties by smaller acreage.
 */
package com.ixvoro.lyy_dnh.message;

public class FarmerSyncInfoByBuyCount implements Comparable<FarmerSyncInfoByBuyCount> {
    /// 农户ID(服务器生成的GUID)
    public String FarmerID;
    /// 用来验证是否正确的Hash值
    public String HashCode;
    /// 农户真实姓名
    public String RealName;
    /// 农户手机
    public String Mobile;
    /// 农户所在村
    public String Village;
    /// 农户亩数
    public int Mu;
    /// 农户购买最大次数
    public int BuyCountAll;
    /// 农户备注
    public String Remark;

    public FarmerSyncInfoByBuyCount() {
        FarmerID = "";
        HashCode = "";
        RealName = "";
        Mobile = "";
        Village = "";
        Remark = "";
    }

    /**
     * Reversing the subtraction sorts BuyCountAll in descending order: with this=7 and another=3,
     * 3−7 = −4, so the 7 comes first. On equal counts, Mu−another.Mu sorts ascending, so 10 mu
     * comes before 20.
     */
    @Override
    public int compareTo(FarmerSyncInfoByBuyCount another) {
        int res=another.BuyCountAll-BuyCountAll;
        if(res==0)
        {
            res=Mu-another.Mu;
        }
        return res;
    }
}
