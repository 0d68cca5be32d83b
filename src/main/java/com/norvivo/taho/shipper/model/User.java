/*
 * Account profile model that Gson reads from JSON. It carries identity, contact, gender, birthday,
 * referral code, rating, wallet balance and its formatted text, notification and history counters,
 * a radius, a hotline and the linked Shop. @SerializedName maps snake_case JSON keys onto
 * camelCase fields, and the other fields rely on their own names matching the keys. Serializable
 * lets a whole User be passed between components.
 */
package com.norvivo.taho.shipper.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {


    private int id;
    /**
     * Java serialization of a User whose shop is not null needs Shop to be Serializable as well;
     * otherwise writing throws NotSerializableException.
     */
    private Shop shop;
    private String avatar;
    private String name;
    private String phone;
    private String email;
    private Integer gender;
    @SerializedName("gender_name")
    @Expose
    private String genderName;
    @SerializedName("birthday")
    @Expose
    private String birthDay;
    @SerializedName("ref_code")
    @Expose
    private String refCode;
    /**
     * Boxed types stay null when their key is absent, so callers that unbox rated, wallet, radius
     * or the counts must check for null first; id is a primitive and defaults to 0 instead.
     */
    private Float rated;
    private Integer wallet;
    /**
     * walletFormat is a separate string from wallet, and setWallet does not update it.
     */
    @SerializedName("wallet_format")
    @Expose
    private String walletFormat;
    @SerializedName("notify_count")
    @Expose
    private Integer notifyCount;
    @SerializedName("history_count")
    @Expose
    private Integer historyCount;
    private Integer radius;
    private String hotline;

    public Integer getNotifyCount() {
        return notifyCount;
    }

    public void setNotifyCount(Integer notifyCount) {
        this.notifyCount = notifyCount;
    }

    public Integer getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(Integer historyCount) {
        this.historyCount = historyCount;
    }

    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getGenderName() {
        return genderName;
    }

    public void setGenderName(String genderName) {
        this.genderName = genderName;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public Float getRated() {
        return rated;
    }

    public void setRated(Float rated) {
        this.rated = rated;
    }

    public Integer getWallet() {
        return wallet;
    }

    public void setWallet(Integer wallet) {
        this.wallet = wallet;
    }

    public String getWalletFormat() {
        return walletFormat;
    }

    public void setWalletFormat(String walletFormat) {
        this.walletFormat = walletFormat;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }
}
