/*
 * Farmer record used in sync lists and read by the incoming-call window; strings start empty,
 * numbers at zero, and equality depends on FarmerID alone.
 */
package com.ixvoro.lyy_dnh.message;

public class FarmerSyncInfo {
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

    public FarmerSyncInfo() {
        FarmerID = "";
        HashCode = "";
        RealName = "";
        Mobile = "";
        Village = "";
        Remark = "";
    }

    /**
     * Two records with the same FarmerID are equal even if every other field differs, so
     * List.contains and indexOf match records by ID.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FarmerSyncInfo)) {
            return false;
        }
        FarmerSyncInfo dInfo = (FarmerSyncInfo) obj;
        return FarmerID.equals(dInfo.FarmerID);
    }
}
