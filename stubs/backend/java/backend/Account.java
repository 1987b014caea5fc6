/*
 * An account of the stand-in backend, as seeded from accounts.json and changed by the calls.
 */
package backend;

import com.valbeno.common.enums.Gender;
import com.valbeno.common.enums.ProfileStatus;

import java.util.ArrayList;
import java.util.List;

public class Account {

    /** One direct-income credit. */
    public static class Credit {
        public long amount;
        public String why;
        public long time;
    }

    public long id;
    public String phone;
    public String password;
    public String firstName;
    public String lastName;
    public String email;
    public Gender gender;
    /** Province and city names as the app's profile spinners show them. */
    public String province;
    public String city;
    public Long cityId;
    public Boolean allowShowMobile;
    /** File id of the avatar (static/public/<id>). */
    public String personalImage;
    public String nodeCode;
    public String parentNodeCode;
    public ProfileStatus profileStatus;
    /** False while a registration waits for its activation code. */
    public boolean active = true;
    public String bank;
    public String bankCardNumber;
    public String bankShabaNumber;
    /** Seed only: days of subscription left at load time. */
    public int subscriptionDays;
    /** End of the paid subscription (epoch ms); 0 for none. */
    public long subscriptionUntil;
    /** Direct income credits not yet taken by a settlement. */
    public long income;
    /** Every credit ever earned. */
    public List<Credit> credits = new ArrayList<>();

    /**
     * Adds a direct-income credit. why starts with what earned it: a MarketingType name
     * (TEASER_VIEW, POSTER_CLICK, PAY_FOR_INSTALL, IN_APP_PURCHASE...) or REFERRAL; the income
     * report sums the credits by it.
     */
    public void credit(long amount, String why) {
        Credit credit = new Credit();
        credit.amount = amount;
        credit.why = why;
        credit.time = System.currentTimeMillis();
        credits.add(credit);
        income += amount;
        System.out.println("backend: credit " + amount + " to " + phone + " (" + why + "), income " + income);
    }

    /** Sum of the credits whose why contains one of the words. */
    long earned(String... words) {
        long sum = 0;
        for (Credit c : credits) {
            String why = c.why == null ? "" : c.why.toUpperCase();
            for (String word : words) {
                if (why.contains(word)) {
                    sum += c.amount;
                    break;
                }
            }
        }
        return sum;
    }

    long earned() {
        long sum = 0;
        for (Credit c : credits) {
            sum += c.amount;
        }
        return sum;
    }

    boolean profileComplete() {
        return notEmpty(firstName) && notEmpty(lastName) && notEmpty(city);
    }

    boolean charged() {
        return subscriptionUntil > System.currentTimeMillis();
    }

    int subscriptionRemainedDates() {
        long left = subscriptionUntil - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + 86400000L - 1) / 86400000L);
    }

    String fullName() {
        if (!notEmpty(firstName) && !notEmpty(lastName)) {
            return null;
        }
        return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
    }

    static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
