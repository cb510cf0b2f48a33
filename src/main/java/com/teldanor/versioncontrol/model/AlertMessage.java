/*
 * Plain holder for the server's message. It has no setters, so Retrofit fills the fields straight
 * from the response, and showDialog decides whether the title and message are shown.
 */
package com.teldanor.versioncontrol.model;

/**
 * The version-control message for one app, platform and language: a dialog shows its title and
 * text only when showDialog is true.
 */
public class AlertMessage {

    private boolean showDialog;
    private String title;
    private String message;

    public boolean isShowDialog() {
        return showDialog;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
