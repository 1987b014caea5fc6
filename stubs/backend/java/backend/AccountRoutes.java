/*
 * App update, sign-up/sign-in, profile, geography and file routes of the stand-in backend
 * (user-service and avm).
 */
package backend;

import com.google.gson.JsonObject;
import com.valbeno.common.enums.Gender;
import com.valbeno.common.enums.ProfileStatus;
import com.valbeno.common.network.request.FilterDTO;
import com.valbeno.common.network.request.SearchDTO;
import com.valbeno.common.network.response.AccountModel;
import com.valbeno.common.network.response.AppUpdateModel;
import com.valbeno.common.network.response.CityModel;
import com.valbeno.common.network.response.ProfileModel;
import com.valbeno.common.network.response.ProvinceModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class AccountRoutes {

    private static final String PHONE = "09\\d{9}";

    static void register(final Backend b) {
        final Store store = b.store;

        b.route("GET", "item/check-app-update/{applicationId}/{versionCode}", req -> {
            int versionCode = Integer.parseInt(req.path("versionCode"));
            Store.AppVersion latest = store.appVersion;
            boolean newer = versionCode < latest.versionCode;
            return Backend.ok(Backend.model(AppUpdateModel.class,
                    "newVersionAvailable", newer,
                    "forceUpdate", newer && latest.forceUpdate,
                    "appFile", newer ? latest.file : null,
                    "lastVersionCode", latest.versionCode));
        });

        b.route("GET", "static/general-file/{file}", req -> file(store, req.path("file")));

        b.route("POST", "login", req -> {
            Account account = store.accountByPhone(req.query("username"));
            if (account == null || !account.active || account.password == null
                    || !account.password.equals(req.query("password"))) {
                System.out.println("backend: login failed for " + req.query("username"));
                return Backend.fail(401, "UNAUTHENTICATED", "wrong username or password");
            }
            String token = store.login(account);
            System.out.println("backend: login " + account.phone + " -> session " + token);
            return Backend.ok(token);
        });

        // The app asks for it right after login, before it sends its session cookie; without a
        // session the greeting names nobody.
        b.route("GET", "wellcome", req -> {
            Account account = req.account();
            String name = account == null ? null : account.fullName();
            return Backend.ok(name == null ? "سلام، خوش آمدید!" : "سلام " + name + "، خوش آمدید!");
        });

        b.route("GET", "account/v2/my-information", req -> Backend.ok(accountModel(store, req.requireAccount())));

        b.route("POST", "account/v2/register-customer", req -> {
            JsonObject dto = req.body(JsonObject.class);
            String phone = text(dto, "cellPhone");
            if (phone == null || !phone.matches(PHONE)) {
                return Backend.fail(400, "WRONG_CELL_PHONE", phone);
            }
            Account account = store.accountByPhone(phone);
            if (account != null && account.active) {
                return Backend.fail(400, "EXIST_USER", phone);
            }
            String parentNodeCode = text(dto, "parentNodeCode");
            Account parent = parentNodeCode == null ? null : store.accountByNodeCode(parentNodeCode.trim());
            if (parent == null) {
                return Backend.fail(400, "WRONG_PARENT_NODE_CODE", parentNodeCode);
            }
            if (account == null) {
                account = new Account();
                account.id = store.newId();
                account.phone = phone;
                account.active = false;
                account.profileStatus = ProfileStatus.NOT_COMPLETED;
                store.accounts.add(account);
            }
            account.parentNodeCode = parent.nodeCode;
            System.out.println("backend: registration of " + phone + " under " + parent.nodeCode);
            return Backend.ok(store.sendActivation(phone, false).sessionId);
        });

        b.route("GET", "account/v2/app-activate/{activationCode}/{sessionID}", req -> {
            Store.Activation activation = store.activation(req.path("sessionID"));
            if (activation == null || !activation.code.equals(req.path("activationCode"))) {
                return Backend.ok(false);
            }
            activation.verified = true;
            Account account = store.accountByPhone(activation.phone);
            if (!account.active) {
                account.active = true;
                account.nodeCode = store.newNodeCode();
                System.out.println("backend: account " + account.phone + " activated, node code " + account.nodeCode);
                Account parent = store.accountByNodeCode(account.parentNodeCode);
                if (parent != null && store.referralCredit > 0) {
                    parent.credit(store.referralCredit, "REFERRAL " + account.nodeCode);
                }
            }
            return Backend.ok(true);
        });

        b.route("GET", "account/v2/renew-activatation-code/{cellPhone}", req -> {
            String phone = req.path("cellPhone");
            Store.Activation last = null;
            for (Store.Activation a : store.activations) {
                if (a.phone.equals(phone) && !a.used) {
                    last = a;
                }
            }
            if (last == null) {
                return Backend.fail(404, "NOT_FOUND", "no pending activation for " + phone);
            }
            return Backend.ok(store.sendActivation(phone, last.forgot).sessionId);
        });

        b.route("GET", "account/v2/app-set-initial-password/{activationCode}/{sessionID}/{newPassword}", req -> {
            Store.Activation activation = store.activation(req.path("sessionID"));
            if (activation == null || !activation.verified || !activation.code.equals(req.path("activationCode"))) {
                return Backend.fail(400, "WRONG_ACTIVATION_CODE", null);
            }
            String password = req.path("newPassword");
            if (!validPassword(password)) {
                return Backend.fail(400, "WEAK_PASSWORD", "at least 6 characters with a letter and a digit");
            }
            Account account = store.accountByPhone(activation.phone);
            account.password = password;
            activation.used = true;
            System.out.println("backend: password of " + account.phone + " set");
            return Backend.ok(true);
        });

        b.route("GET", "account/v2/forgot-password/{cellPhone}", req -> {
            Account account = store.accountByPhone(req.path("cellPhone"));
            if (account == null || !account.active) {
                return Backend.fail(404, "NOT_FOUND", "no account " + req.path("cellPhone"));
            }
            return Backend.ok(store.sendActivation(account.phone, true).sessionId);
        });

        b.route("GET", "content/check-name", req -> {
            String name = req.query("firstname") != null ? req.query("firstname") : req.query("lastname");
            return Backend.ok(name != null && validName(name));
        });

        b.route("POST", "account/update-my-profile", req -> {
            Account account = req.requireAccount();
            JsonObject dto = req.body(JsonObject.class);
            if (text(dto, "firstName") != null) account.firstName = text(dto, "firstName").trim();
            if (text(dto, "lastName") != null) account.lastName = text(dto, "lastName").trim();
            if (text(dto, "email") != null) account.email = text(dto, "email");
            if (text(dto, "allowShowMobile") != null) account.allowShowMobile = Boolean.valueOf(text(dto, "allowShowMobile"));
            if (text(dto, "personalImage") != null) account.personalImage = text(dto, "personalImage");
            if (text(dto, "gender") != null) account.gender = Gender.valueOf(text(dto, "gender"));
            if (text(dto, "city") != null) {
                account.province = text(dto, "province");
                account.city = text(dto, "city");
                account.cityId = cityId(store, account.province, account.city);
            }
            if (account.profileStatus != ProfileStatus.VERIFIED) {
                account.profileStatus = account.profileComplete() ? ProfileStatus.COMPLETED_NOT_VERIFIED : ProfileStatus.NOT_COMPLETED;
            }
            System.out.println("backend: profile of " + account.phone + " saved: " + account.fullName() + ", " + account.city);
            return Backend.ok(accountModel(store, account));
        });

        b.route("POST", "account/change-password", req -> {
            Account account = req.requireAccount();
            if (account.password == null || !account.password.equals(req.query("currentPassword"))) {
                return Backend.fail(400, "WRONG_PASSWORD", null);
            }
            if (!validPassword(req.query("newPassword"))) {
                return Backend.fail(400, "WEAK_PASSWORD", "at least 6 characters with a letter and a digit");
            }
            account.password = req.query("newPassword");
            System.out.println("backend: password of " + account.phone + " changed");
            return Backend.ok(null);
        });

        b.route("GET", "default-node-code", req -> Backend.ok(
                "اگر کد معرف ندارید، می‌توانید از کد " + store.defaultNodeCode + " استفاده کنید."));

        b.route("POST", "province/search", req -> {
            SearchDTO search = req.body(SearchDTO.class);
            List<ProvinceModel> list = new ArrayList<>();
            for (Content.Province p : store.content.provinces.values()) {
                if (matches(search, "id", p.id) && matches(search, "name", p.name)) {
                    list.add(store.content.provinceModel(p.id));
                }
            }
            return Backend.page(list, search, 0);
        });

        b.route("POST", "city/search", req -> {
            SearchDTO search = req.body(SearchDTO.class);
            List<CityModel> list = new ArrayList<>();
            for (Content.City c : store.content.cities.values()) {
                if (matches(search, "id", c.id) && matches(search, "name", c.name)
                        && matches(search, "province.id", c.province)) {
                    list.add(store.content.cityModel(c.id));
                }
            }
            return Backend.page(list, search, 0);
        });

        b.route("GET", "account/get-safire-code/{city}", req -> {
            String city = req.path("city");
            for (Account a : store.accounts) {
                if (a.active && a.nodeCode != null && a.cityId != null && String.valueOf(a.cityId).equals(city)) {
                    return Backend.ok(a.nodeCode);
                }
            }
            return Backend.fail(404, "NOT_FOUND", "no node code in city " + city);
        });

        b.route("POST", "upload-file", req -> {
            Account account = req.requireAccount();
            Part part = filePart(req);
            if (part == null) {
                return Backend.fail(400, "NO_FILE", null);
            }
            String id = store.putFile(part.bytes, part.contentType, part.fileName);
            System.out.println("backend: " + account.phone + " uploaded " + part.fileName + " (" + part.bytes.length + " bytes) as " + id);
            return Backend.ok(id);
        });

        b.route("GET", "static/public/{id}", req -> file(store, req.path("id")));
    }

    static AccountModel accountModel(Store store, Account a) {
        ProfileModel profile = Backend.model(ProfileModel.class,
                "id", String.valueOf(a.id),
                "name", a.fullName(),
                "firstName", a.firstName,
                "lastName", a.lastName,
                "email", a.email,
                "allowShowMobile", a.allowShowMobile,
                "personalImage", a.personalImage,
                "province", a.province,
                "city", a.city);
        return Backend.model(AccountModel.class,
                "id", String.valueOf(a.id),
                "name", a.fullName(),
                "nodeCode", a.nodeCode,
                "parentNodeCode", a.parentNodeCode,
                "profileModel", profile);
    }

    /** A field of a JSON body as text, or null when the body or the field is missing or null. */
    static String text(JsonObject json, String name) {
        return json == null || json.get(name) == null || json.get(name).isJsonNull() ? null : json.get(name).getAsString();
    }

    static boolean validPassword(String password) {
        return password != null && password.length() >= 6
                && password.matches(".*[0-9].*") && password.matches(".*[a-zA-Z].*");
    }

    /** Two or more Persian or Latin letters, spaces and half-spaces; no digits or signs. */
    static boolean validName(String name) {
        String n = name.trim();
        return n.length() >= 2 && n.matches("[\\u0600-\\u06FFa-zA-Z \\u200c]+") && !n.matches(".*[\\u06F0-\\u06F9\\u0660-\\u0669].*");
    }

    /** The seed city id of a city name (within the named province when it is known). */
    static Long cityId(Store store, String province, String city) {
        for (Content.City c : store.content.cities.values()) {
            Content.Province p = store.content.provinces.get(c.province);
            if (c.name.equals(city) && (province == null || p == null || p.name.equals(province))) {
                return Long.valueOf(c.id);
            }
        }
        return null;
    }

    /** Whether the value passes the search's filters on this field (EQ; IS_NULL on a value fails). */
    static boolean matches(SearchDTO search, String field, String value) {
        if (search == null || search.getFilters() == null) {
            return true;
        }
        for (FilterDTO f : search.getFilters()) {
            if (!field.equals(f.getField())) {
                continue;
            }
            if (f.getOperator() != null && f.getOperator().name().equals("IS_NULL")) {
                if (value != null) {
                    return false;
                }
            } else if (f.getValue() != null && !f.getValue().equals(value)) {
                return false;
            }
        }
        return true;
    }

    static MockResponse file(Store store, String id) {
        Store.StoredFile f = store.files.get(id);
        if (f == null) {
            return Backend.fail(404, "NOT_FOUND", "no file " + id);
        }
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", f.contentType)
                .setBody(new Buffer().write(f.bytes));
    }

    static final class Part {
        String fileName;
        String contentType;
        byte[] bytes;
    }

    /** The "file" part of a multipart/form-data body. */
    static Part filePart(Req req) {
        String type = req.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = req.bytes();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                Part part = new Part();
                part.bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                    int fn = line.indexOf("filename=\"");
                    if (fn >= 0) {
                        part.fileName = line.substring(fn + 10, line.indexOf('"', fn + 10));
                    }
                }
                return part;
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
