package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

/**
 * 两性核查单 关联追溯表 信息检索信息表Model
 */
public class YX_LXSearch_Info
{
    //检索单号
    public String LX_No = "";
    //检索时间
    public String LX_ScanTime = "";
    //检索人 扫描人信息
    public String LX_ScanUser = "";
    //检索目标信息ID
    public String LX_TargetID = "";
    //检索目标
    public String LX_Target = "";
    //检索目标基层动物防疫时生成的检疫证编号
    public String LX_Number = "";

    /**
     * Starts as an empty list, never null, so rows can be added or iterated at once. Each
     * YX_LXSearch_Sub is an inner instance and needs an owning YX_LXSearch_Info.
     */
    public List<YX_LXSearch_Sub> lstSubInfo = new ArrayList<YX_LXSearch_Sub>();

    //备注
    public String Remark = "";

    /**
     * 检索结果明细表Sub Model
     */
    public class YX_LXSearch_Sub
    {
        //外系统过来的 物料号  客户定义可删掉，可定义含物料号，品种，供货产地 信息等。
        public String WLM = "";
        //二维码的信息抓取出来的产品名称
        public String ProductName = "";

        public String IsDelete = "0";
    }
}
