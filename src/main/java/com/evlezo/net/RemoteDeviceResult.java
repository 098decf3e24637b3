/*
 * Wraps the server's list of device models in BaseResult's status and message envelope.
 */
package com.evlezo.net;

import java.util.List;

public class RemoteDeviceResult extends BaseResult {
    private List<RemoteDeviceInfo> list;

    public List<RemoteDeviceInfo> getList() {
        return list;
    }

    public void setList(List<RemoteDeviceInfo> list) {
        this.list = list;
    }
}
