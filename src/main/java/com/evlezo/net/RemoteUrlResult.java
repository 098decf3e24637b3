/*
 * Holds the server's list of ad links; unlike the other results, it carries no status.
 */
package com.evlezo.net;

import java.util.List;

public class RemoteUrlResult {
    private List<RemoteUrl> list;

    public List<RemoteUrl> getList() {
        return list;
    }

    public void setList(List<RemoteUrl> list) {
        this.list = list;
    }
}
