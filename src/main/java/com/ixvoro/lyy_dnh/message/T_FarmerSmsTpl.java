package com.ixvoro.lyy_dnh.message;

/**
 * 短信模板
 *
 */
public class T_FarmerSmsTpl {
    public int ID; // 表ID
    public String AddTime; // 添加时间 格式：yyyy-MM-dd HH:mm:ss
    public int AddUser; // 添加用户
    public int TplTypeID; // 父类排号ID
    public boolean IsUse; // 是否启用
    public String TplContent; // 短信模版内容

    /**
     * IsUse starts false, so a new template is disabled until set; the strings stay null.
     */
    public T_FarmerSmsTpl() {
        ID = 0; // 表ID
        AddUser = 0; // 添加用户
        TplTypeID = 0; // 父类排号ID
    }
}
