/*
 * Ad routes of the stand-in backend: ad view/click/install reports with their credit, the "seen"
 * report, goods stock and stock alerts.
 */
package backend;

import com.valbeno.common.enums.MarketingType;
import com.valbeno.common.enums.SeenType;
import com.valbeno.common.network.request.AdInfoDTO;
import com.valbeno.common.network.response.AdInfoResponse;
import com.valbeno.common.network.response.GoodStock;
import com.valbeno.common.network.response.SeenResponse;

final class AdRoutes {

    /** Seconds the app waits before asking for a goods stock again. */
    private static final int STOCK_POLL_SECONDS = 30;

    static void register(Backend b) {
        Content c = b.store.content;

        b.route("POST", "tracker/v3/set-ad-info", req -> {
            AdInfoDTO dto = req.body(AdInfoDTO.class);
            Content.Item item = c.item(dto == null ? null : dto.getItemID());
            if (item == null) {
                return adResult("INVALID_ITEM", "این آگهی پیدا نشد.");
            }
            // The session's account, or for a report sent without a session the account of the
            // node code it names.
            Account account = req.account();
            if (account == null && dto.getUserCode() != null && !dto.getUserCode().isEmpty()) {
                account = b.store.accountByNodeCode(dto.getUserCode());
                if (account == null) {
                    return adResult("INVALID_USER_CODE", "کد معرف معتبر نیست.");
                }
            }
            if (account == null) {
                return adResult("NOT_LOGIN", "برای کسب درآمد وارد حساب خود شوید.");
            }
            if (dto.getMarketingType() != null && dto.getMarketingType() != item.marketingType) {
                return adResult("INVALID_ITEM", "نوع گزارش با این آگهی نمی‌خواند.");
            }
            if (item.packageName != null && dto.getMetadata() != null && dto.getMetadata().get("packageName") != null
                    && !item.packageName.equals(dto.getMetadata().get("packageName"))) {
                return adResult("INVALID_ITEM", "برنامه نصب‌شده با این آگهی نمی‌خواند.");
            }
            for (Content.Credit credit : c.reports(b.store.accounts)) {
                if (credit.account == account.id && credit.item.equals(item.id)) {
                    return adResult("REPEATED", "این آگهی قبلاً برای شما ثبت شده است.");
                }
            }
            Content.Credit credit = new Content.Credit();
            credit.account = account.id;
            credit.item = item.id;
            credit.marketingType = item.marketingType;
            credit.device = dto.getDeviceDTO() == null ? null : dto.getDeviceDTO().getSerialNumber();
            credit.amount = item.userAmount;
            credit.time = System.currentTimeMillis();
            c.credits.add(credit);
            account.credit(item.userAmount, label(item.marketingType) + " " + item.id);
            return adResult("IN_PROCESS", "گزارش شما ثبت شد.");
        });

        b.route("POST", "report/v1/is-seen", req -> {
            AdInfoDTO dto = req.body(AdInfoDTO.class);
            Content.Item item = c.item(dto == null ? null : dto.getItemID());
            Account account = req.account();
            String device = dto == null || dto.getDeviceDTO() == null ? null : dto.getDeviceDTO().getSerialNumber();
            SeenResponse seen = new SeenResponse().setSeenType(SeenType.NONE);
            if (item != null) {
                for (Content.Credit credit : c.reports(b.store.accounts)) {
                    if (!credit.item.equals(item.id)) {
                        continue;
                    }
                    if (account != null && credit.account == account.id) {
                        seen.setSeenType(SeenType.SELF).setSeenDate(credit.time);
                        break;
                    }
                    if (device != null && device.equals(credit.device) && seen.getSeenType() == SeenType.NONE) {
                        seen.setSeenType(SeenType.DEVICE).setSeenDate(credit.time);
                    }
                }
            }
            return Backend.ok(seen);
        });

        b.route("GET", "goods/stock/{id}", req -> {
            Content.Good good = c.goods.get(req.path("id"));
            if (good == null) {
                return Backend.fail(404, "NOT_FOUND", "no goods " + req.path("id"));
            }
            // The app takes stock >= the goods' total as sold out, so stock is the count sold.
            return Backend.ok(new GoodStock().setStock(good.sold).setNextRequestTimeSec(STOCK_POLL_SECONDS));
        });

        b.route("GET", "goods/alert/{id}", req -> {
            Account account = req.requireAccount();
            Content.Good good = c.goods.get(req.path("id"));
            if (good == null) {
                return Backend.fail(404, "NOT_FOUND", "no goods " + req.path("id"));
            }
            for (Content.Alert alert : c.alerts) {
                if (alert.account == account.id && alert.goods.equals(good.id)) {
                    return Backend.ok(true);
                }
            }
            Content.Alert alert = new Content.Alert();
            alert.account = account.id;
            alert.goods = good.id;
            alert.time = System.currentTimeMillis();
            c.alerts.add(alert);
            System.out.println("backend: stock alert for goods " + good.id + " requested by " + account.phone);
            return Backend.ok(true);
        });
    }

    private static String label(MarketingType type) {
        return type == null ? "ad" : type.name();
    }

    private static okhttp3.mockwebserver.MockResponse adResult(String result, String description) {
        System.out.println("backend: set-ad-info " + result);
        return Backend.ok(new AdInfoResponse().setResult(result).setDescription(description));
    }
}
