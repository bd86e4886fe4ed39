/*
 * Collects the profile changes for one update request in plain fields with getters and setters.
 * Every field starts at its Java default, so a caller builds a request by creating it and setting
 * only what the user edited. Nothing here checks ranges or whether an id exists; that is left
 * entirely to the server.
 */
package com.midenix.pelrorel.model.request;

/**
 * The profile fields of one "/space/updateUserInfo.dx" request. A field left 0 (int) or null
 * (text) is not changed on the server.
 */
public class UpdateUserInfoRequest {
    /**
     * fromPage and from are separate ints that the class does not relate, so each must be set on
     * its own.
     */
    private int fromPage;
    private int occupationId;
    /**
     * The accessors follow this spelling (getEductionId, setEductionId), so code that maps
     * properties by name sees "eductionId".
     */
    private int eductionId;
    /**
     * Because 0 means unchanged, a height or weight of 0 cannot be sent as a real value through
     * this request.
     */
    private int height;
    private int weight;
    private int cityId;
    private int figureId;
    /**
     * homeTownPID and homeTownCID are set independently; nothing here keeps the pair consistent.
     */
    private int homeTownPID;
    private int homeTownCID;
    private int incomeId;
    private int industryId;
    private int provinceId;
    private int purposeId;
    private int nationId;
    private int from;
    private String affective;
    /**
     * Birthday is a free-form String; no format is imposed here.
     */
    private String birthday;
    private String nickName;

    public int getFromPage() {
        return fromPage;
    }

    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;
    }

    public int getOccupationId() {
        return occupationId;
    }

    public void setOccupationId(int occupationId) {
        this.occupationId = occupationId;
    }

    public int getEductionId() {
        return eductionId;
    }

    public void setEductionId(int eductionId) {
        this.eductionId = eductionId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getFigureId() {
        return figureId;
    }

    public void setFigureId(int figureId) {
        this.figureId = figureId;
    }

    public int getHomeTownPID() {
        return homeTownPID;
    }

    public void setHomeTownPID(int homeTownPID) {
        this.homeTownPID = homeTownPID;
    }

    public int getHomeTownCID() {
        return homeTownCID;
    }

    public void setHomeTownCID(int homeTownCID) {
        this.homeTownCID = homeTownCID;
    }

    public int getIncomeId() {
        return incomeId;
    }

    public void setIncomeId(int incomeId) {
        this.incomeId = incomeId;
    }

    public int getIndustryId() {
        return industryId;
    }

    public void setIndustryId(int industryId) {
        this.industryId = industryId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getPurposeId() {
        return purposeId;
    }

    public void setPurposeId(int purposeId) {
        this.purposeId = purposeId;
    }

    public int getNationId() {
        return nationId;
    }

    public void setNationId(int nationId) {
        this.nationId = nationId;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getAffective() {
        return affective;
    }

    public void setAffective(String affective) {
        this.affective = affective;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
