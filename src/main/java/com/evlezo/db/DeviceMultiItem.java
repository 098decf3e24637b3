/*
 * List item that carries either a DeviceGroup or a DeviceInfo and picks the text to show for it.
 */
package com.evlezo.db;

import evdenix.me.base.delegate.MultiItem;
import evdenix.me.base.utils.ContentUtil;

public class DeviceMultiItem extends MultiItem {
    public DeviceMultiItem(int itemType, Object data) {
        super(itemType, data);
    }


    public String getDisplayName(){
        Object data=getData();
        if(data instanceof DeviceGroup){
            return ((DeviceGroup)data).getName();
        }else if(data instanceof DeviceInfo){
            DeviceInfo info=(DeviceInfo)data;
            // An empty or null alias falls back to deviceName. Data of any other type gives null.
            return ContentUtil.isEmpty(info.getName())?info.getDeviceName():info.getName();
        }
        return null;
    }

}
