/*
 * Groups the figures shown for one account: bonus, direct income, total paid and team size as
 * ints, name, phone, node code and image strings, plus remaining subscription days and a marketing
 * flag. Its setters return this for chaining.
 */
package com.valbeno.common.network.response;

public class DashboardModel extends BaseModel {

    /**
     * The int amounts read 0 when never set, so a zero here cannot be told apart from a missing
     * value.
     */
    private int bonus;
    private String cellPhone;
    private int directIncome;
    private String firstName;
    private String lastName;
    private String nodeCode;
    private int teamMembers;
    private int totalPaid;
    private String personalImage;
    private int subscriptionRemainedDates;
    private boolean marketingStatus;

    public int getBonus() {
        return bonus;
    }

    public DashboardModel setBonus(int bonus) {
        this.bonus = bonus;
        return this;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public DashboardModel setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
        return this;
    }

    public int getDirectIncome() {
        return directIncome;
    }

    public DashboardModel setDirectIncome(int directIncome) {
        this.directIncome = directIncome;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public DashboardModel setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public DashboardModel setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getNodeCode() {
        return nodeCode;
    }

    public DashboardModel setNodeCode(String nodeCode) {
        this.nodeCode = nodeCode;
        return this;
    }

    public int getTeamMembers() {
        return teamMembers;
    }

    public DashboardModel setTeamMembers(int teamMembers) {
        this.teamMembers = teamMembers;
        return this;
    }

    public int getTotalPaid() {
        return totalPaid;
    }

    public DashboardModel setTotalPaid(int totalPaid) {
        this.totalPaid = totalPaid;
        return this;
    }

    public String getPersonalImage() {
        return personalImage;
    }

    public DashboardModel setPersonalImage(String personalImage) {
        this.personalImage = personalImage;
        return this;
    }

    /**
     * This class declares no setter for this field or for marketingStatus, so code using these
     * setters cannot change them from their defaults of 0 and false.
     */
    public int getSubscriptionRemainedDates() {
        return subscriptionRemainedDates;
    }

    /**
     * Named with get rather than the is prefix used by isVisible, isYourMsg and isPublished in the
     * sibling models.
     */
    public boolean getMarketingStatus() {
        return marketingStatus;
    }
}
