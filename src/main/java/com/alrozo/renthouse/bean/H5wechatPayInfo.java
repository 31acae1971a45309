/*
 * Plain value holder whose public fields are set once by the constructor, with no getters or
 * checks, so null arguments are stored as given.
 */
package com.alrozo.renthouse.bean;

/**
 * 网页发起微信支付时的订单信息，支付成功后回传网页
 */
public class H5wechatPayInfo {

    public String rSid;
    public String investorCode;
    public String moneyAmount;
    public String mOrderNo;

    public H5wechatPayInfo(String rSid, String investorCode, String moneyAmount, String mOrderNo) {
        this.rSid = rSid;
        this.investorCode = investorCode;
        this.moneyAmount = moneyAmount;
        this.mOrderNo = mOrderNo;
    }
}
