/*
 * Pairs a farmer ID with its check hash for local sync; both start empty.
 */
package com.ixvoro.lyy_dnh.message;

/**
 * 本地同步要检查的数据保存类
 *
 */
public class FarmerSyncCheck {
    /// 农户ID
    public String FarmerID;
    /// 用来验证是否正确的Hash值
    public String HashCode;

    public FarmerSyncCheck() {
        FarmerID = "";
        HashCode = "";
    }
}
