/*
 * Builds static file URLs by concatenating Constant.getHttpHost, a public or protected path
 * segment and the file id, with no encoding applied.
 */
package com.valbeno.common.network.response;

import com.valbeno.common.common.Constant;

public class BaseProvider {
    public static String getStaticFileUrl(String fileId) {
        return Constant.getHttpHost() + "/static/public/" + fileId;
    }

    public static String getStaticProtectedFileUrl(String fileId) {
        return Constant.getHttpHost() + "static/protected/" + fileId;
    }
}
