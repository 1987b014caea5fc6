/*
 * Describes one settlement record: a long amount, a node id, a SettlementStatus, bank name, card
 * and bankShabaNumber strings, a description, and created and close times as longs. Each setter
 * returns this, so a record can be built in one chained call.
 */
package com.valbeno.common.network.response;

import com.valbeno.common.enums.SettlementStatus;

public class SettlementModel extends BaseModel {

    /**
     * amount is a long, so it holds values beyond the int range used for amounts in
     * DashboardModel.
     */
    private long amount;
    private String nodeID;
    private SettlementStatus settlementStatus;
    private String bank;
    /**
     * Card and account numbers are strings, which keeps leading zeros; the class applies no format
     * check.
     */
    private String bankCardNumber;
    private String bankShabaNumber;
    private String description;
    /**
     * closeDate and createdOn are primitive longs that read 0 when never set; the class gives them
     * no unit and does not check that closeDate comes after createdOn.
     */
    private long closeDate;
    private long createdOn;

    public String getNodeID() {
        return nodeID;
    }

    public SettlementModel setNodeID(String nodeID) {
        this.nodeID = nodeID;
        return this;
    }

    public long getAmount() {
        return amount;
    }

    public SettlementModel setAmount(long amount) {
        this.amount = amount;
        return this;
    }

    public SettlementStatus getSettlementStatus() {
        return settlementStatus;
    }

    public SettlementModel setSettlementStatus(SettlementStatus settlementStatus) {
        this.settlementStatus = settlementStatus;
        return this;
    }

    public long getCloseDate() {
        return closeDate;
    }

    public SettlementModel setCloseDate(long closeDate) {
        this.closeDate = closeDate;
        return this;
    }

    public String getBank() {
        return bank;
    }

    public SettlementModel setBank(String bank) {
        this.bank = bank;
        return this;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public SettlementModel setBankCardNumber(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
        return this;
    }

    public String getBankShabaNumber() {
        return bankShabaNumber;
    }

    public SettlementModel setBankShabaNumber(String bankShabaNumber) {
        this.bankShabaNumber = bankShabaNumber;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public SettlementModel setDescription(String description) {
        this.description = description;
        return this;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public SettlementModel setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
        return this;
    }
}
