/*
 * Holds account details in private fields behind getters and setters. It has the same sixteen
 * field names and types as User but does not implement Serializable. Each setter stores the value
 * as given with no check, so String fields can be null and int fields start at 0.
 */
package com.galravio.bysk.bean;

public class UserInfo {

    private String name;
    /**
     * Stored and returned exactly as given.
     */
    private String password;
    /**
     * Kept as a raw int; this class gives no meaning to its values.
     */
    private int accountType;
    private int parentId;
    private String phone;
    /**
     * Kept as a String, not a number, even though money is an int.
     */
    private String vehicleLimited;
    /**
     * An int, so values start at 0 and no fraction is kept.
     */
    private int money;
    private int userId;
    private String setItem;
    private String sid;
    private int checkGroup;
    private String businessLicense;
    private String uniqueCode;
    private String funcId;
    private int loginType;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    /**
     * Declared after its accessors; field order does not change how Java resolves them.
     */
    private String corpName;


    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVehicleLimited() {
        return vehicleLimited;
    }

    public void setVehicleLimited(String vehicleLimited) {
        this.vehicleLimited = vehicleLimited;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getSetItem() {
        return setItem;
    }

    public void setSetItem(String setItem) {
        this.setItem = setItem;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getCheckGroup() {
        return checkGroup;
    }

    public void setCheckGroup(int checkGroup) {
        this.checkGroup = checkGroup;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public void setBusinessLicense(String businessLicense) {
        this.businessLicense = businessLicense;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getFuncId() {
        return funcId;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
