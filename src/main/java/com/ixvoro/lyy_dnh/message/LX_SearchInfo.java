package com.ixvoro.lyy_dnh.message;

import java.util.List;

public class LX_SearchInfo {
    // { “ProductName”: “金士顿32G行车记录仪”,//产品名称
    // “WLM”: “WLM1234567890”, //物流码
    // “lstSub”: [ //以前各个环节的信息
    // { “Time”: “”, //环节时间
    // “Info”: “” //环节描述
    // }
    // ]
    //
    // }

    public String ProductName;
    public String WLM;
    public List<wlm_info> lstSub;

    /**
     * lstSub is not initialised and stays null until set.
     */
    public LX_SearchInfo() {
        WLM = "";
        ProductName = "";
    }

    /**
     * Non-static inner class, so creating one needs an enclosing LX_SearchInfo instance.
     */
    public class wlm_info {
        public String Time;
        public String Info;
    }
}
