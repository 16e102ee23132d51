package com.branovan.airfaceclient.utils;

import android.os.Bundle;

/**
 * Event object sent over EventBus. code selects the meaning (see ClientConstant); message and data
 * carry the payload and stay null when the sender does not set them.
 */
public class MessageEvent {

    private int code;
    private String message;
    private Bundle data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }
}
