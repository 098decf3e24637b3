package com.evlezo.net;

/**
 * The envelope of the server's answers: status 1 means the request was done, any other status
 * comes with a message.
 */
public class BaseResult {
    public static final int STATUS_OK = 1;

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
