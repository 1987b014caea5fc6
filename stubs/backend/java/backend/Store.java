/*
 * All in-memory state of the stand-in backend, seeded from the data files in stubs/backend/.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valbeno.common.enums.ProfileStatus;
import com.valbeno.common.enums.SettlementStatus;
import com.valbeno.common.enums.TicketCategory;
import com.valbeno.common.enums.TicketStatus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Store {

    /** A stored file, served by static/public/<id>. */
    public static class StoredFile {
        public String id;
        public String name;
        public String contentType;
        public byte[] bytes;
    }

    public final Map<String, StoredFile> files = new LinkedHashMap<>();
    private long nextFileId;

    public Store() {
        reset();
    }

    /** The directory of the seed data. */
    public static File dataDir() {
        File here = new File("stubs/backend");
        if (here.isDirectory()) {
            return here;
        }
        return new File(".");
    }

    static JsonObject readJson(String name) {
        File file = new File(dataDir(), name);
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return Backend.GSON.fromJson(text, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.getAbsolutePath(), e);
        }
    }

    /** Drops all state and reloads every seed file. */
    public synchronized void reset() {
        files.clear();
        nextFileId = 1000;
        loadFiles();
        loadContent();
        loadAccounts();
    }

    /**
     * Every file of the data dir's files/ folder is served under its file name and under its name
     * without the extension (files/banner1.png: static/public/banner1.png and
     * static/public/banner1).
     */
    private void loadFiles() {
        File[] list = new File(dataDir(), "files").listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (!f.isFile()) {
                continue;
            }
            StoredFile stored = new StoredFile();
            stored.name = f.getName();
            stored.id = f.getName();
            stored.contentType = contentType(f.getName());
            try {
                stored.bytes = Files.readAllBytes(f.toPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            files.put(stored.id, stored);
            int dot = stored.name.lastIndexOf('.');
            if (dot > 0) {
                files.put(stored.name.substring(0, dot), stored);
            }
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** Keeps bytes as a new file; returns its id. */
    public synchronized String putFile(byte[] bytes, String contentType, String name) {
        StoredFile stored = new StoredFile();
        stored.id = String.valueOf(nextFileId++);
        stored.name = name;
        stored.contentType = contentType == null ? contentType(name == null ? "" : name) : contentType;
        stored.bytes = bytes;
        files.put(stored.id, stored);
        return stored.id;
    }

    // ------------------------------------------------------------------------------------------
    // accounts, sessions, money, tickets

    /** The app version the update check compares with (accounts.json "appVersion"). */
    public static class AppVersion {
        public int versionCode;
        /** File name served under static/general-file/. */
        public String file;
        public boolean forceUpdate;
    }

    /** A session id with the activation code "sent by SMS" for a registration or a reset. */
    public static class Activation {
        public String sessionId;
        public String phone;
        public String code;
        public boolean forgot;
        public boolean verified;
        public boolean used;
    }

    public static class Settlement {
        public long id;
        public long account;
        public long amount;
        public SettlementStatus status;
        public String bank;
        public String bankCardNumber;
        public String bankShabaNumber;
        public String description;
        public long createdOn;
        public long closeDate;
    }

    public static class Ticket {
        public long id;
        public long account;
        public String title;
        public TicketCategory category;
        public TicketStatus status;
        public long createdOn;
        public List<TicketMsg> messages = new ArrayList<>();
    }

    public static class TicketMsg {
        public long id;
        public String body;
        public boolean userMsg;
        public String operatorName;
        public long createdOn;
    }

    public AppVersion appVersion;
    /** Smallest income a settlement may take. */
    public long minRequestCredit;
    /** What the parent earns when an account registered under its node code is activated. */
    public long referralCredit;
    /** Node code offered to users without a referrer. */
    public String defaultNodeCode;
    public String operatorName;

    public final List<Account> accounts = new ArrayList<>();
    /** session token -> account id */
    public final Map<String, Long> sessions = new HashMap<>();
    public final List<Activation> activations = new ArrayList<>();
    public final List<Settlement> settlements = new ArrayList<>();
    public final List<Ticket> tickets = new ArrayList<>();
    private long nextId;
    private final Random random = new Random();

    private void loadAccounts() {
        accounts.clear();
        sessions.clear();
        activations.clear();
        settlements.clear();
        tickets.clear();
        nextId = 1;
        JsonObject seed = readJson("accounts.json");
        appVersion = Backend.GSON.fromJson(seed.get("appVersion"), AppVersion.class);
        minRequestCredit = seed.get("minRequestCredit").getAsLong();
        referralCredit = seed.get("referralCredit").getAsLong();
        defaultNodeCode = seed.get("defaultNodeCode").getAsString();
        operatorName = seed.get("operatorName").getAsString();
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            Account account = Backend.GSON.fromJson(e, Account.class);
            if (account.credits == null) {
                account.credits = new ArrayList<>();
            }
            if (account.subscriptionDays > 0) {
                account.subscriptionUntil = now + account.subscriptionDays * 86400000L;
            }
            if (account.profileStatus == null) {
                account.profileStatus = account.profileComplete() ? ProfileStatus.COMPLETED_NOT_VERIFIED : ProfileStatus.NOT_COMPLETED;
            }
            account.income = account.earned();
            accounts.add(account);
            nextId = Math.max(nextId, account.id + 1);
        }
        for (JsonElement e : seed.getAsJsonArray("settlements")) {
            Settlement s = Backend.GSON.fromJson(e, Settlement.class);
            s.id = nextId++;
            Account account = accountById(s.account);
            if (s.status != SettlementStatus.FAIL) {
                account.income -= s.amount;
            }
            settlements.add(s);
        }
        for (JsonElement e : seed.getAsJsonArray("tickets")) {
            Ticket t = Backend.GSON.fromJson(e, Ticket.class);
            t.id = nextId++;
            for (TicketMsg m : t.messages) {
                m.id = nextId++;
                if (!m.userMsg && m.operatorName == null) {
                    m.operatorName = operatorName;
                }
            }
            tickets.add(t);
        }
    }

    public synchronized long newId() {
        return nextId++;
    }

    public Account sessionAccount(String token) {
        if (token == null) {
            return null;
        }
        Long id = sessions.get(token);
        return id == null ? null : accountById(id);
    }

    public Account accountById(long id) {
        for (Account a : accounts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    public Account accountByPhone(String phone) {
        for (Account a : accounts) {
            if (a.phone != null && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    /** The active account with this node code (case-insensitive), or null. */
    public Account accountByNodeCode(String nodeCode) {
        for (Account a : accounts) {
            if (a.active && a.nodeCode != null && a.nodeCode.equalsIgnoreCase(nodeCode)) {
                return a;
            }
        }
        return null;
    }

    /** Active accounts that name this node code as their parent. */
    public List<Account> members(String nodeCode) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts) {
            if (a.active && nodeCode != null && nodeCode.equalsIgnoreCase(a.parentNodeCode)) {
                list.add(a);
            }
        }
        return list;
    }

    /** A new login session of the account; answers its token. */
    public synchronized String login(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.id);
        return token;
    }

    /** Issues a session id and a new code for the phone and "sends" the code (printed). */
    public synchronized Activation sendActivation(String phone, boolean forgot) {
        for (Activation old : activations) {
            if (old.phone.equals(phone)) {
                old.used = true;
            }
        }
        Activation a = new Activation();
        a.sessionId = UUID.randomUUID().toString();
        a.phone = phone;
        a.code = String.valueOf(10000 + random.nextInt(90000));
        a.forgot = forgot;
        activations.add(a);
        System.out.println("backend: SMS to " + phone + ": activation code " + a.code + " (session " + a.sessionId + ")");
        return a;
    }

    public Activation activation(String sessionId) {
        for (Activation a : activations) {
            if (a.sessionId.equals(sessionId) && !a.used) {
                return a;
            }
        }
        return null;
    }

    /** The last code sent to the phone (what the user reads in the SMS), or null. */
    public synchronized String lastActivationCode(String phone) {
        String code = null;
        for (Activation a : activations) {
            if (a.phone.equals(phone)) {
                code = a.code;
            }
        }
        return code;
    }

    /** A new node code not used by any account. */
    synchronized String newNodeCode() {
        long n = 1000 + accounts.size();
        while (true) {
            String code = String.valueOf(n);
            boolean used = false;
            for (Account a : accounts) {
                if (code.equalsIgnoreCase(a.nodeCode)) {
                    used = true;
                }
            }
            if (!used) {
                return code;
            }
            n++;
        }
    }

    public Ticket ticket(long id) {
        for (Ticket t : tickets) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /** Adds a support answer to a ticket, as an operator would; the ticket becomes answered. */
    public synchronized TicketMsg supportReply(long ticketId, String text) {
        Ticket ticket = ticket(ticketId);
        if (ticket == null) {
            throw new IllegalArgumentException("no ticket " + ticketId);
        }
        TicketMsg msg = new TicketMsg();
        msg.id = newId();
        msg.body = text;
        msg.userMsg = false;
        msg.operatorName = operatorName;
        msg.createdOn = System.currentTimeMillis();
        ticket.messages.add(msg);
        ticket.status = TicketStatus.OPERATOR_REPLY;
        System.out.println("backend: support answered ticket " + ticketId + ": " + text);
        return msg;
    }

    // ------------------------------------------------------------------------------------------
    // content

    /** Categories, items, goods, showcase, comments, ad credits, link tokens and chat messages. */
    public final Content content = new Content();

    /** Loads content.json. */
    private void loadContent() {
        content.load(readJson("content.json"));
    }
}
