/*
 * Dashboard, income, bank account, settlement and team routes of the stand-in backend
 * (user-service and financial-service).
 */
package backend;

import com.valbeno.common.enums.ProfileStatus;
import com.valbeno.common.enums.SettlementStatus;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.DashboardModel;
import com.valbeno.common.network.response.SettlementModel;
import com.valbeno.common.network.response.ShopAccountMarketingModel;
import com.valbeno.common.network.response.ShopAccountProfileModel;
import com.valbeno.common.network.response.TeamMember;
import com.valbeno.common.network.response.TeamModel;

import java.util.ArrayList;
import java.util.List;

final class MoneyRoutes {

    static void register(final Backend b) {
        final Store store = b.store;

        b.route("GET", "account/v2/getMyDashboard", req -> {
            Account a = req.requireAccount();
            return Backend.ok(Backend.model(DashboardModel.class,
                    "id", String.valueOf(a.id),
                    "name", a.fullName(),
                    "bonus", a.earned("REFERRAL"),
                    "cellPhone", a.phone,
                    "directIncome", a.earned(),
                    "firstName", a.firstName,
                    "lastName", a.lastName,
                    "nodeCode", a.nodeCode,
                    "teamMembers", store.members(a.nodeCode).size(),
                    "totalPaid", paid(store, a, true),
                    "personalImage", a.personalImage,
                    "subscriptionRemainedDates", a.subscriptionRemainedDates(),
                    "marketingStatus", a.charged()));
        });

        b.route("GET", "financial/get-bank-account", req -> {
            Account a = req.requireAccount();
            return Backend.ok(Backend.model(ShopAccountProfileModel.class,
                    "id", String.valueOf(a.id),
                    "name", a.bank,
                    "bankCardNumber", a.bankCardNumber,
                    "bankShabaNumber", a.bankShabaNumber));
        });

        // An empty number leaves the saved one as it is.
        b.route("POST", "financial/set-bank-account", req -> {
            Account a = req.requireAccount();
            String card = req.query("cardNumber");
            String sheba = req.query("shabaNumber");
            if (card != null && !card.isEmpty() && !card.matches("\\d{16}")) {
                return Backend.fail(400, "WRONG_CARD_NUMBER", card);
            }
            if (sheba != null && !sheba.isEmpty() && !sheba.matches("(IR|ir)?\\d{22}|\\d{24}")) {
                return Backend.fail(400, "WRONG_SHEBA_NUMBER", sheba);
            }
            if (card != null && !card.isEmpty()) a.bankCardNumber = card;
            if (sheba != null && !sheba.isEmpty()) a.bankShabaNumber = sheba;
            if (req.query("bank") != null && !req.query("bank").isEmpty()) a.bank = req.query("bank");
            System.out.println("backend: bank account of " + a.phone + ": card " + a.bankCardNumber + ", sheba " + a.bankShabaNumber);
            return Backend.ok(null);
        });

        b.route("GET", "financial/getMyDirectIncome", req -> {
            Account a = req.requireAccount();
            return Backend.ok(Backend.model(ShopAccountMarketingModel.class,
                    "creditPourcentage", a.earned(),
                    "installPourcentage", a.earned("INSTALL"),
                    "teaserPourcentage", a.earned("TEASER"),
                    "posterPourcentage", a.earned("POSTER"),
                    "inAppPurchasePourcentage", a.earned("IN_APP_PURCHASE", "SELL"),
                    "sumPourcentage", a.income,
                    "introducerPourcentage", a.earned("REFERRAL"),
                    "sumOfDeductions", paid(store, a, false),
                    "deposit", paid(store, a, true),
                    "minRequestCredit", store.minRequestCredit));
        });

        // The rules are checked in the order the app tests the codes of the error body.
        b.route("GET", "financial/request-pourcentage-settlement", req -> {
            Account a = req.requireAccount();
            String refused = null;
            if (a.income < store.minRequestCredit) {
                refused = "SMALL_AMOUNT";
            } else if (!a.charged()) {
                refused = "ACCOUNT_NOT_CHARGED";
            } else if (!a.profileComplete() || a.profileStatus == ProfileStatus.NOT_COMPLETED) {
                refused = "PROFILE_NOT_COMPLETED";
            } else if (a.profileStatus != ProfileStatus.VERIFIED) {
                refused = "PROFILE_NOT_VERIFIED";
            } else if (a.bankShabaNumber == null || a.bankShabaNumber.isEmpty()) {
                refused = "NO_BANK_ACCOUNT";
            }
            if (refused != null) {
                System.out.println("backend: settlement of " + a.phone + " refused: " + refused);
                return Backend.fail(400, refused, "income " + a.income + ", minimum " + store.minRequestCredit);
            }
            Store.Settlement s = new Store.Settlement();
            s.id = store.newId();
            s.account = a.id;
            s.amount = a.income;
            s.status = SettlementStatus.TODO;
            s.bank = a.bank;
            s.bankCardNumber = a.bankCardNumber;
            s.bankShabaNumber = a.bankShabaNumber;
            s.description = "درخواست تسویه درآمد مستقیم";
            s.createdOn = System.currentTimeMillis();
            store.settlements.add(s);
            a.income = 0;
            System.out.println("backend: settlement " + s.id + " of " + s.amount + " requested by " + a.phone);
            return Backend.ok(null);
        });

        b.route("POST", "financial/get-settlement-list", req -> {
            Account a = req.requireAccount();
            List<SettlementModel> list = new ArrayList<>();
            for (int i = store.settlements.size() - 1; i >= 0; i--) {
                Store.Settlement s = store.settlements.get(i);
                if (s.account == a.id) {
                    list.add(Backend.model(SettlementModel.class,
                            "id", String.valueOf(s.id),
                            "amount", s.amount,
                            "nodeID", a.nodeCode,
                            "settlementStatus", s.status,
                            "bank", s.bank,
                            "bankCardNumber", s.bankCardNumber,
                            "bankShabaNumber", s.bankShabaNumber,
                            "description", s.description,
                            "closeDate", s.closeDate,
                            "createdOn", s.createdOn));
                }
            }
            return Backend.page(list, req.body(SearchDTO.class), 0);
        });

        b.route("GET", "account/getMyTeamInfo", req -> {
            Account a = req.requireAccount();
            Account parent = a.parentNodeCode == null ? null : store.accountByNodeCode(a.parentNodeCode);
            List<TeamMember> members = new ArrayList<>();
            for (Account m : store.members(a.nodeCode)) {
                members.add(Backend.model(TeamMember.class,
                        "id", String.valueOf(m.id),
                        "name", m.fullName(),
                        "nodeMobile", Boolean.TRUE.equals(m.allowShowMobile) ? m.phone : null,
                        "nodeCode", m.nodeCode,
                        "marketingStatus", m.charged(),
                        "profileImg", m.personalImage));
            }
            return Backend.ok(Backend.model(TeamModel.class,
                    "id", String.valueOf(a.id),
                    "name", a.fullName(),
                    "parentId", parent == null ? null : String.valueOf(parent.id),
                    "parentNodeCode", a.parentNodeCode,
                    "parentMobile", parent == null ? null : parent.phone,
                    "parentProfileImg", parent == null ? null : parent.personalImage,
                    "members", members));
        });
    }

    /** Sum of the account's settlements: paid out only (DONE) or all not failed (TODO and DONE). */
    static long paid(Store store, Account a, boolean doneOnly) {
        long sum = 0;
        for (Store.Settlement s : store.settlements) {
            if (s.account == a.id && (doneOnly ? s.status == SettlementStatus.DONE : s.status != SettlementStatus.FAIL)) {
                sum += s.amount;
            }
        }
        return sum;
    }
}
