/*
 * Holds a push notification's title, body and NotificationType as plain fields with no checks.
 * Each setter stores its value and returns the same instance, so all three can be set in one
 * chained expression.
 */
package com.valbeno.resno.common.entity;

import com.valbeno.resno.common.enums.NotificationType;

public class PushEntity {

    private String title;

    private String body;

    private NotificationType type;

    public String getTitle() {
        return title;
    }

    public PushEntity setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getBody() {
        return body;
    }

    public PushEntity setBody(String body) {
        this.body = body;
        return this;
    }

    public NotificationType getType() {
        return type;
    }

    public PushEntity setType(NotificationType type) {
        this.type = type;
        return this;
    }
}
