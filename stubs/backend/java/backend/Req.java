/*
 * One request as a route handler of the stand-in backend sees it: the {name} values of its
 * pattern, query, body, headers and the account of its session cookie.
 */
package backend;

import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

public final class Req {

    /** Thrown by {@link #requireAccount()}; the backend answers 401 UNAUTHENTICATED. */
    public static final class Unauthorized extends RuntimeException {
        Unauthorized() {
            super("UNAUTHENTICATED");
        }
    }

    private final Backend backend;
    private final RecordedRequest raw;
    private final Map<String, String> pathValues;
    private final byte[] bytes;

    Req(Backend backend, RecordedRequest raw, Map<String, String> pathValues) {
        this.backend = backend;
        this.raw = raw;
        this.pathValues = pathValues;
        this.bytes = raw.getBody().readByteArray();
    }

    /** The {name} value of the pattern, percent-decoded. */
    public String path(String name) {
        String value = pathValues.get(name);
        if (value == null) {
            return null;
        }
        try {
            return java.net.URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /** A request parameter, from the query or else, as a servlet reads it, a form body. */
    public String query(String name) {
        HttpUrl url = raw.getRequestUrl();
        String value = url == null ? null : url.queryParameter(name);
        String type = raw.getHeader("Content-Type");
        if (value == null && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            value = HttpUrl.parse("http://form/?" + text()).queryParameter(name);
        }
        return value;
    }

    public <T> T body(Class<T> type) {
        return Backend.GSON.fromJson(text(), type);
    }

    public <T> T body(Type type) {
        return Backend.GSON.fromJson(text(), type);
    }

    private String text() {
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    public byte[] bytes() {
        return bytes;
    }

    public String header(String name) {
        return raw.getHeader(name);
    }

    /** The session token of "Cookie: shoptoken=<token>", or null. */
    public String token() {
        for (String cookies : raw.getHeaders().values("Cookie")) {
            String token = token(cookies);
            if (token != null) {
                return token;
            }
        }
        return null;
    }

    /** The shoptoken of a Cookie header's value (which may be null), or null. */
    static String token(String cookies) {
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String c = cookie.trim();
                if (c.startsWith("shoptoken=")) {
                    return c.substring("shoptoken=".length());
                }
            }
        }
        return null;
    }

    public Account account() {
        return backend.store.sessionAccount(token());
    }

    public Account requireAccount() {
        Account account = account();
        if (account == null) {
            throw new Unauthorized();
        }
        return account;
    }

    public RecordedRequest raw() {
        return raw;
    }
}
