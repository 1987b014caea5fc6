/*
 * Stand-in for StompProtocolAndroid's StompMessage: one STOMP 1.2 frame (command, headers, body),
 * written and read in the wire format: command line, "name:value" header lines, a blank line, the
 * body, then a NUL byte. Header values are escaped as STOMP 1.2 asks, except in CONNECT and
 * CONNECTED frames.
 */
package ua.naiksoftware.stomp.client;

import java.util.LinkedHashMap;
import java.util.Map;

public class StompMessage {

    private final String command;
    private final Map<String, String> headers;
    private final String payload;

    public StompMessage(String command, Map<String, String> headers, String payload) {
        this.command = command;
        this.headers = headers;
        this.payload = payload;
    }

    public String getCommand() {
        return command;
    }

    public String findHeader(String name) {
        return headers.get(name);
    }

    public String getPayload() {
        return payload;
    }

    /**
     * The frame as sent on the wire, ending with NUL.
     */
    public String compile() {
        // The library's StompMessage writes header names and values exactly as given, so escaping
        // them is a difference in this stub.
        boolean escape = !command.equals("CONNECT") && !command.equals("CONNECTED");
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            frame.append(escape ? escape(header.getKey()) : header.getKey()).append(':')
                    .append(escape ? escape(header.getValue()) : header.getValue()).append('\n');
        }
        frame.append('\n');
        if (payload != null) {
            frame.append(payload);
        }
        return frame.append('\0').toString();
    }

    /**
     * Reads one frame without its trailing NUL. Leading end-of-lines (heart-beats) are skipped;
     * of a repeated header the first one counts.
     */
    public static StompMessage parse(String frame) {
        int pos = 0;
        while (pos < frame.length() && (frame.charAt(pos) == '\n' || frame.charAt(pos) == '\r')) {
            pos++;
        }
        int end = frame.indexOf('\n', pos);
        if (end < 0) {
            end = frame.length();
        }
        String command = stripCr(frame.substring(pos, end));
        boolean unescape = !command.equals("CONNECT") && !command.equals("CONNECTED");
        Map<String, String> headers = new LinkedHashMap<>();
        pos = end + 1;
        while (pos < frame.length()) {
            end = frame.indexOf('\n', pos);
            if (end < 0) {
                end = frame.length();
            }
            String line = stripCr(frame.substring(pos, end));
            pos = end + 1;
            if (line.isEmpty()) {
                break;
            }
            int colon = line.indexOf(':');
            String name = colon < 0 ? line : line.substring(0, colon);
            String value = colon < 0 ? "" : line.substring(colon + 1);
            // The library reads header names and values without undoing escapes; this stub turns
            // \r, \n and \c back into the characters they stand for.
            if (unescape) {
                name = unescape(name);
                value = unescape(value);
            }
            if (!headers.containsKey(name)) {
                headers.put(name, value);
            }
        }
        String body = pos < frame.length() ? frame.substring(pos) : "";
        return new StompMessage(command, headers, body);
    }

    private static String stripCr(String line) {
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                switch (next) {
                    case 'r':
                        out.append('\r');
                        break;
                    case 'n':
                        out.append('\n');
                        break;
                    case 'c':
                        out.append(':');
                        break;
                    default:
                        out.append(next);
                        break;
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
