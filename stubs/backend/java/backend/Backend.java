/*
 * Stands in for the app's servers (user-service, financial-service, avm, chat): one HTTP server on
 * 127.0.0.1 whose routes are registered by area. State lives in its store.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.valbeno.common.network.request.SearchDTO;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class Backend {

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Service prefixes stripped before matching. */
    private static final String[] PREFIXES = {"user-service/", "financial-service/", "avm/"};

    private static Backend shared;

    public final Store store = new Store();

    private final MockWebServer server = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    /** Answers a test sets for the next request to a path (as normalize gives it), used once. */
    private final Map<String, MockResponse> nextAnswers = new java.util.concurrent.ConcurrentHashMap<>();

    public interface Handler {
        MockResponse handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.replaceAll("^/+", "").split("/");
            this.handler = handler;
        }

        /** The {name} values when the path fits, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != parts.length) {
                return null;
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{") && parts[i].endsWith("}")) {
                    values.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return values;
        }
    }

    private Backend() {
        AccountRoutes.register(this);
        MoneyRoutes.register(this);
        TicketRoutes.register(this);
        ContentRoutes.register(this);
        AdRoutes.register(this);
        ChatRoutes.register(this);
    }

    public static Backend start(int port) {
        Backend backend = new Backend();
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return backend.dispatch(request);
            }
        });
        try {
            backend.server.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return backend;
    }

    public static synchronized Backend shared() {
        if (shared == null) {
            shared = start(0);
        }
        return shared;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void reset() {
        store.reset();
        nextAnswers.clear();
    }

    /** The next request to path gets this answer instead of its route's, e.g. fail(502, ...). */
    public void answerNext(String path, MockResponse answer) {
        nextAnswers.put(path, answer);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend backend = start(port);
        System.out.println("backend listening on " + backend.url());
    }

    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method.toUpperCase(), pattern, handler));
    }

    /** The request path without query, prefixes and repeated slashes, e.g. "ticket/12". */
    static String normalize(String path) {
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        path = path.replaceAll("/{2,}", "/").replaceAll("^/+", "").replaceAll("/+$", "");
        for (String prefix : PREFIXES) {
            if (path.startsWith(prefix)) {
                return path.substring(prefix.length()).replaceAll("^/+", "");
            }
        }
        return path;
    }

    private MockResponse dispatch(RecordedRequest request) {
        String path = normalize(request.getPath());
        MockResponse next = nextAnswers.remove(path);
        if (next != null) {
            return next;
        }
        String[] segments = path.split("/");
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> values = route.match(segments);
            if (values == null) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(request.getMethod())) {
                continue;
            }
            try {
                synchronized (store) {
                    return route.handler.handle(new Req(this, request, values));
                }
            } catch (Req.Unauthorized e) {
                return fail(401, "UNAUTHENTICATED", "no valid session");
            } catch (Exception e) {
                System.out.println("backend: " + request.getMethod() + " " + path + " failed: " + e);
                e.printStackTrace(System.out);
                return fail(500, "INTERNAL_ERROR", String.valueOf(e));
            }
        }
        if (pathKnown) {
            return fail(405, "METHOD_NOT_ALLOWED", request.getMethod() + " " + path);
        }
        System.out.println("backend: no route for " + request.getMethod() + " " + path);
        return fail(404, "NOT_FOUND", path);
    }

    private static MockResponse jsonResponse(int code, Object body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }

    /** 200 with the ServiceResponse shape {status SUCCESS, data, errors []}. */
    public static MockResponse ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "SUCCESS");
        body.put("data", data);
        body.put("errors", new ArrayList<>());
        return jsonResponse(200, body);
    }

    /**
     * An error answer: the ServiceResponse shape with the code in status and in errors, which the
     * app searches for in the raw error body.
     */
    public static MockResponse fail(int httpCode, String status, String description) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("data", null);
        List<String> errors = new ArrayList<>();
        errors.add(status);
        if (description != null) {
            errors.add(description);
        }
        body.put("errors", errors);
        return jsonResponse(httpCode, body);
    }

    /** 200 with any object as JSON. */
    public static MockResponse json(Object any) {
        return jsonResponse(200, any);
    }

    /**
     * One page of a list as the app reads a SearchServiceResponse: {status, data, errors,
     * pagination {total}}. The app's pages start at 1 (0 when unset); without a size the page has
     * defaultSize records, and all of them when that is 0.
     */
    public static MockResponse page(List<?> all, SearchDTO search, int defaultSize) {
        int size = search == null || search.getSize() <= 0 ? defaultSize : search.getSize();
        int page = search == null ? 0 : Math.max(search.getPage(), 1) - 1;
        List<?> part = all;
        if (size > 0) {
            int from = (int) Math.min((long) page * size, all.size());
            part = all.subList(from, (int) Math.min((long) from + size, all.size()));
        }
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("total", all.size());
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "SUCCESS");
        body.put("data", new ArrayList<>(part));
        body.put("errors", new ArrayList<>());
        body.put("pagination", pagination);
        return jsonResponse(200, body);
    }

    /**
     * An instance of one of the app's model classes from key/value pairs (field names of the
     * class), going through JSON so that the answer has exactly the class's fields.
     */
    public static <T> T model(Class<T> type, Object... keysAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return GSON.fromJson(json, type);
    }

    /** A numeric id sent as text; -1 when it is not a number. */
    static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Adds a support answer to a ticket, as an operator would. */
    public void supportReply(long ticketId, String text) {
        synchronized (store) {
            store.supportReply(ticketId, text);
        }
    }
}
