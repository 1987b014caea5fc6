/*
 * Holds integer figures returned by financialGetMyDirectIncome in ServiceAPI, wrapped in a
 * ServiceResponse, as a plain bean with no logic of its own. Unlike the other response models it
 * does not extend BaseModel. No field is computed from another: sumPourcentage and sumOfDeductions
 * hold only what was set, so a sum matches its parts only if whoever fills the object makes it so.
 */
package com.valbeno.common.network.response;

public class ShopAccountMarketingModel {
    /**
     * Every field is a primitive int, so a value that was never set reads as 0 rather than null,
     * and callers cannot tell a missing figure from a real zero.
     */
    private int creditPourcentage;
    private int installPourcentage;
    private int teaserPourcentage;
    private int posterPourcentage;
    private int inAppPurchasePourcentage;
    private int sumPourcentage;
    private int introducerPourcentage;
    private int sumOfDeductions;
    private int deposit;
    private int minRequestCredit;

    public int getCreditPourcentage() {
        return creditPourcentage;
    }

    /**
     * The first seven setters return this so they can be chained, as in new
     * ShopAccountMarketingModel().setCreditPourcentage(5).setTeaserPourcentage(2).
     */
    public ShopAccountMarketingModel setCreditPourcentage(int creditPourcentage) {
        this.creditPourcentage = creditPourcentage;
        return this;
    }

    public int getInstallPourcentage() {
        return installPourcentage;
    }

    public ShopAccountMarketingModel setInstallPourcentage(int installPourcentage) {
        this.installPourcentage = installPourcentage;
        return this;
    }

    public int getTeaserPourcentage() {
        return teaserPourcentage;
    }

    public ShopAccountMarketingModel setTeaserPourcentage(int teaserPourcentage) {
        this.teaserPourcentage = teaserPourcentage;
        return this;
    }

    public int getPosterPourcentage() {
        return posterPourcentage;
    }

    public ShopAccountMarketingModel setPosterPourcentage(int posterPourcentage) {
        this.posterPourcentage = posterPourcentage;
        return this;
    }

    public int getInAppPurchasePourcentage() {
        return inAppPurchasePourcentage;
    }

    public ShopAccountMarketingModel setInAppPurchasePourcentage(int inAppPurchasePourcentage) {
        this.inAppPurchasePourcentage = inAppPurchasePourcentage;
        return this;
    }

    public int getSumPourcentage() {
        return sumPourcentage;
    }

    public ShopAccountMarketingModel setSumPourcentage(int sumPourcentage) {
        this.sumPourcentage = sumPourcentage;
        return this;
    }

    public int getIntroducerPourcentage() {
        return introducerPourcentage;
    }

    public ShopAccountMarketingModel setIntroducerPourcentage(int introducerPourcentage) {
        this.introducerPourcentage = introducerPourcentage;
        return this;
    }

    public int getSumOfDeductions() {
        return sumOfDeductions;
    }

    /**
     * This setter and the two after it return void, so a chain must end before any of them is
     * called.
     */
    public void setSumOfDeductions(int sumOfDeductions) {
        this.sumOfDeductions = sumOfDeductions;
    }

    public int getDeposit() {
        return deposit;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public int getMinRequestCredit() {
        return minRequestCredit;
    }

    public void setMinRequestCredit(int minRequestCredit) {
        this.minRequestCredit = minRequestCredit;
    }
}
