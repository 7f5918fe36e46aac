/*
 * Holds one billing record; Gson's @SerializedName ties each lower-case field to its JSON key,
 * which is mostly capitalized. Money amounts and type codes are ints, while texts, times and ids
 * are strings. Fields are public and also exposed through plain getters and setters.
 */
package com.pelmetro.homecloud.entity;

import com.google.gson.annotations.SerializedName;

public class BillingDetailsEntity {

    /**
     * Description : 用户充值
     * Title : 充值20元
     * MoneyQuantity : 20
     * Type : 5370
     * InOutType : 1
     * AfterBalanceQuantity : 80
     * CityID : 0
     */

    @SerializedName("Description")
    public String description;
    /**
     * CreateTime is not in the sample above, so records without it leave this field null.
     */
    @SerializedName("CreateTime")
    public String createTime;
    @SerializedName("Title")
    public String title;
    /**
     * An int field, so only whole-number amounts such as the sample's 20 fit.
     */
    @SerializedName("MoneyQuantity")
    public int moneyQuantity;
    @SerializedName("SequenceID")
    public String sequenceID;
    @SerializedName("Type")
    public int type;
    @SerializedName("InOutType")
    public int inOutType;
    @SerializedName("AfterBalanceQuantity")
    public int afterBalanceQuantity;
    /**
     * A string here although the sample shows the number 0, so Gson reads that number into text.
     */
    @SerializedName("CityID")
    public String cityID;
    /**
     * The lower-case key results is mapped too, unlike the other, capitalized keys.
     */
    @SerializedName("results")
    public String results;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMoneyQuantity() {
        return moneyQuantity;
    }

    public void setMoneyQuantity(int moneyQuantity) {
        this.moneyQuantity = moneyQuantity;
    }

    public String getSequenceID() {
        return sequenceID;
    }

    public void setSequenceID(String sequenceID) {
        this.sequenceID = sequenceID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getInOutType() {
        return inOutType;
    }

    public void setInOutType(int inOutType) {
        this.inOutType = inOutType;
    }

    public int getAfterBalanceQuantity() {
        return afterBalanceQuantity;
    }

    public void setAfterBalanceQuantity(int afterBalanceQuantity) {
        this.afterBalanceQuantity = afterBalanceQuantity;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }
}
