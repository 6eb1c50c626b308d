/*
 * Holds one loan product's display data as private fields, each with a plain getter and setter
 * pair and no other behavior. Fields are independent: no setter reads or changes another field, so
 * related values such as loanQuota and maxLoanQuota are never checked against each other.
 */
package com.syrinor.starcard.entities;

/**
 * Plain product record with no validation. Unset strings stay null, and an unset id is 0.
 */
public class ProductBean {

    /**
     * A primitive int cannot be null, so an unset id and an id of 0 look the same.
     */
    private int id;
    private String loanName;
    private String iconUrl;
    /**
     * Quotas are stored as text exactly as set. Parse them before comparing or computing, e.g.
     * "5000" and "50000" compare wrongly as strings.
     */
    private String loanQuota;
    /**
     * Stored as text like loanQuota and set separately, so it may be below loanQuota or not
     * numeric at all.
     */
    private String maxLoanQuota;
    private String loanTip;
    private String loanIntroduce;
    private String buttonName;
    private String loanRateDesc;
    private String loanPeriodDesc;
    private String jumpUrl;

    /**
     * The download count is text too, so it needs parsing before any arithmetic.
     */
    private String downloadNum;

    public int getId() {
        return id;
    }

    /**
     * Any int is accepted, including 0 and negatives.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getLoanName() {
        return loanName;
    }

    public void setLoanName(String loanName) {
        this.loanName = loanName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLoanQuota() {
        return loanQuota;
    }

    /**
     * Stores the text exactly as given, so spaces or non-digit characters stay in until a caller's
     * parse fails on them.
     */
    public void setLoanQuota(String loanQuota) {
        this.loanQuota = loanQuota;
    }

    public String getMaxLoanQuota() {
        return maxLoanQuota;
    }

    public void setMaxLoanQuota(String maxLoanQuota) {
        this.maxLoanQuota = maxLoanQuota;
    }

    public String getLoanTip() {
        return loanTip;
    }

    public void setLoanTip(String loanTip) {
        this.loanTip = loanTip;
    }

    public String getLoanIntroduce() {
        return loanIntroduce;
    }

    public void setLoanIntroduce(String loanIntroduce) {
        this.loanIntroduce = loanIntroduce;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getLoanRateDesc() {
        return loanRateDesc;
    }

    public void setLoanRateDesc(String loanRateDesc) {
        this.loanRateDesc = loanRateDesc;
    }

    public String getLoanPeriodDesc() {
        return loanPeriodDesc;
    }

    public void setLoanPeriodDesc(String loanPeriodDesc) {
        this.loanPeriodDesc = loanPeriodDesc;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getDownloadNum() {
        return downloadNum;
    }

    /**
     * Stored as given, with no numeric check, like the quota setters.
     */
    public void setDownloadNum(String downloadNum) {
        this.downloadNum = downloadNum;
    }
}
