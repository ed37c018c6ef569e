/*
 * Holds a signed-in account's details as public fields with no accessors. It implements
 * Serializable, and every field is a primitive or a String, so all of them are written by Java
 * serialization. UserInfo has the same sixteen fields with getters and setters.
 */
package com.galravio.bysk.bean;

import java.io.Serializable;

public class User implements Serializable {

    public int loginType;//登录类型
    public String name;//登录账号
    public String password;
    public int accountType;//账号类型，企业账号，司机账号
    public int parentId;//上级id
    public int userId;
    public String corpName;
    public String phone;
    public String vehicleLimited;//企业最大车辆限制
    public int money; //企业用户当前余额
    public String setItem;//登录之后是否首选进去设置页面
    public String sid;
    public int checkGroup;
    public String businessLicense;//营业执照
    public String uniqueCode;//企业代码
    public String funcId;

}
