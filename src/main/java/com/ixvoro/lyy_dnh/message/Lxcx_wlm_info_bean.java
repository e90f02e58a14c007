/*
 * Product name, WLM code and the list of time/info steps; the constructor leaves every field null.
 */
package com.ixvoro.lyy_dnh.message;

import java.util.List;

public class Lxcx_wlm_info_bean {
    public String ProductName;
    public String WLM;
    public List<wlmInfo> lstSub;

    public Lxcx_wlm_info_bean() {

    }

    public class wlmInfo {
        public String Time;
        public String Info;
    }

}
