package com.ixvoro.lyy_dnh.message;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信模板分类
 *
 */
public class T_FarmerSmsTplType {
    public int ID; // 表ID
    public int AddUser; // 添加用户ID
    public String AddTime; // 添加时间 格式：yyyy-MM-dd HH:mm:ss
    public String UseAccountID; // 适用于延迟账号ID
    public String TplTypeName; // 短信模板种类名称
    public String TplTypeDesc; // 短信模板种类描述
    public boolean IsUse; // 是否启用
    public boolean UseAllWangDian; // 适用于整个系列对应的所有网点(跟根据具体网点选择的终端防伪码数量区分)
    public List<T_FarmerSmsTpl> lstTpl; // 子类

    /**
     * IsUse and UseAllWangDian start false; lstTpl starts empty and the strings stay null.
     */
    public T_FarmerSmsTplType() {
        ID = 0; // 表ID
        AddUser = 0; // 添加用户ID

        lstTpl = new ArrayList<T_FarmerSmsTpl>(); // 子类
    }
}
