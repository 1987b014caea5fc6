/*
 * Packs an item code and a node code into a short link code and parses such a code back. It uses a
 * base-61 positional encoding whose digit set has no uppercase "R", so "R" can separate the two
 * parts.
 */
package com.valbeno.resno.util;

import com.valbeno.common.network.response.UriModel;

public class NodeItemUtil {

    /**
     * Drops the first four characters of itemCode, which decoder restores as "ITM-". E.g. "ITM-61"
     * encodes 61 as the alphabet characters at positions 1 and 0.
     */
    public static String encoder(String itemCode, String nodeCode) {
        String item = Base61.fromBase10(itemCode.substring(4));
        String node = Base61.fromBase10(nodeCode);
        String code = item + "R" + node;
        return "http://www.shortlink.example/i/" + code;
    }

    public static UriModel decoder(String urlString) {
        try {
            // Any parse failure, such as a code with no "R" separator, is rethrown as
            // IllegalArgumentException.
            String[] codes = urlString.split("R");
            String item = "ITM-" + Base61.toBase10(codes[0]);
            String node = String.valueOf(Base61.toBase10(codes[1]));
            UriModel uriModel = new UriModel();
            uriModel.setItemID(item);
            uriModel.setNodeCode(node);
            return uriModel;
        } catch (Exception e) {
            throw new IllegalArgumentException("URL IS WRONG");
        }
    }

    public static class Base61 {

        private static final String ALPHABET =
                "VXb278P9QopDa34rsGHIJLM6vhiKWYZjetSTUudEFfg1wqlCxyzABk05OmnNc";
        private static final int BASE = ALPHABET.length();

        public static String fromBase10(int i) {
            StringBuilder sb = new StringBuilder("");
            if (i == 0) {
                return String.valueOf(ALPHABET.charAt(0));
            }
            // Emits the least significant digit first, then reverses: 61 gives remainders 0 then
            // 1, reversed to positions 1,0.
            while (i > 0) {
                i = fromBase10(i, sb);
            }
            return sb.reverse().toString();
        }

        public static String fromBase10(String i) {
            return fromBase10(Integer.valueOf(i));
        }


        private static int fromBase10(int i, StringBuilder sb) {
            int rem = i % BASE;
            sb.append(ALPHABET.charAt(rem));
            return i / BASE;
        }


        public static int toBase10(String str) {
            return toBase10(new StringBuilder(str).reverse().toString().toCharArray());
        }


        private static int toBase10(char[] chars) {
            int sum = 0;
            // After the reversal, chars[i] holds the digit for BASE^i; positions 1,0 give 1*61 + 0
            // = 61.
            for (int i = chars.length - 1; i >= 0; i--) {
                sum += toBase10(ALPHABET.indexOf(chars[i]), i);
            }
            return sum;
        }


        private static int toBase10(int index, int pow) {
            return index * (int) Math.pow(BASE, pow);
        }
    }
}
