/*
 * Holds the user-facing alert message, mapped from alert_msg, taken from an error reply.
 */
package com.velbelio.model;

import com.lib.json.annotation.JsonField;

public class ErrorData {
    @JsonField("alert_msg")
    private String alertMsg;

    public String getAlertMsg() {
        return alertMsg;
    }

    public void setAlertMsg(String alertMsg) {
        this.alertMsg = alertMsg;
    }
}
