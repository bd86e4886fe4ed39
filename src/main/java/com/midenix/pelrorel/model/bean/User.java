/*
 * Holds the signed-in account in plain fields with getters and setters. There is no validation,
 * copying or persistence here, so whatever a caller sets is exactly what others read back.
 */
package com.midenix.pelrorel.model.bean;

/**
 * The signed-in account: what the user table keeps and what the session needs.
 */
public class User {
    private String userId;
    private String mobileNo;
    private String password;
    private String token;
    private String nickname;
    private int sex;
    private long logintime;
    /**
     * The snake_case names carry through to the accessors getPortrait_path and
     * getPortrait_path_state. Any code that maps properties by getter name sees those exact
     * spellings.
     */
    private String portrait_path;
    private int portrait_path_state;
    private int vipLevel;

    /**
     * Lets the account be created empty and filled field by field through setters.
     */
    public User() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public long getLogintime() {
        return logintime;
    }

    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }

    public String getPortrait_path() {
        return portrait_path;
    }

    public void setPortrait_path(String portrait_path) {
        this.portrait_path = portrait_path;
    }

    public int getPortrait_path_state() {
        return portrait_path_state;
    }

    public void setPortrait_path_state(int portrait_path_state) {
        this.portrait_path_state = portrait_path_state;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
