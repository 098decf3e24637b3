/*
 * Lets the user pick up to four devices of one type from all stored devices and returns the
 * selection to the caller. init loads every device from DAO and builds a filtered list that the
 * adapter shares by reference. That list is shown in a three-column grid. Each tap toggles a
 * device in deviceList: picking a device of another type switches the filter to that type, and
 * emptying the selection shows every device again. The right button returns deviceType and
 * deviceList, and the left button closes without a result.
 */
package com.evlezo.view;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evlezo.activity.R;
import com.evlezo.db.DAO;
import com.evlezo.db.DeviceInfo;
import com.evlezo.db.DeviceType;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.utils.ContentUtil;

@EActivity(R.layout.activity_device_chooser)
public class DeviceChooserActivity extends BaseActivity {
    public static final String EXTRA_DEVICE_TYPE = "DEVICE_TYPE";
    public static final String EXTRA_DEVICE_LIST = "DEVICE_LIST";

    @ViewById
    Toolbar     barTitle;
    @ViewById
    ImageButton imbActionLeft;
    @ViewById
    ImageButton imbActionRight;
    @ViewById
    TextView    txvTitle;
    @ViewById
    RecyclerView rcvContent;

    /**
     * Every device from the database; filterChildList is the subset currently shown and is also
     * the adapter's data list, so refilling it in place changes what the grid shows.
     */
    private List<DeviceInfo> allChildList;
    private List<DeviceInfo> filterChildList;

    private ChooserAdapter chooserAdapter;

    @Extra
    ArrayList<DeviceInfo> deviceList;
    @Extra
    long groupId;
    /**
     * Zero means no type filter; any other value is the only device type shown and selectable.
     */
    @Extra
    int  deviceType;

    @AfterViews
    void init() {
        initData();
        // Must exist before doFilterList fills it and before the adapter takes it.
        filterChildList = new ArrayList<>();
        doFilterList();
        rcvContent.setLayoutManager(new GridLayoutManager(getContext(), 3));
        chooserAdapter = new ChooserAdapter(R.layout.listitem_device, filterChildList);
        rcvContent.setAdapter(chooserAdapter);
        rcvContent.addOnItemTouchListener(itemClickListener);
    }

    private void initData() {
        allChildList = DAO.queryAllDevices();
        // deviceList is null when the caller sent no list extra; an empty list lets the selection
        // code run without null checks.
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
    }

    private void doFilterList() {
        // Clears and refills in place rather than replacing the list, which keeps the adapter's
        // reference valid.
        filterChildList.clear();
        if (deviceType == 0) {
            filterChildList.addAll(allChildList);
            return;
        }
        for (DeviceInfo d : allChildList) {
            if (d.getDeviceType() == deviceType) {
                filterChildList.add(d);
            }
        }
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @Click
    void imbActionRightClicked() {
        // Results use the keys DEVICE_TYPE and DEVICE_LIST, not the key names of the incoming
        // extras.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_TYPE, deviceType)
                .putExtra(EXTRA_DEVICE_LIST, deviceList));
        finish();
    }

    private DeviceInfo querySelected(DeviceInfo deviceInfo) {
        // Matches by address, so a different DeviceInfo instance with the same address counts as
        // selected; the instance held in deviceList is returned so the caller can remove that
        // entry.
        for (DeviceInfo d : deviceList) {
            if (deviceInfo.getAddress().equals(d.getAddress())) {
                return d;
            }
        }
        return null;
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            DeviceInfo d = chooserAdapter.getItem(position);
            DeviceInfo deviceInfo = querySelected(d);
            if (deviceInfo != null) {
                deviceList.remove(deviceInfo);
                chooserAdapter.notifyItemChanged(position);
                // Emptying the selection resets the filter to 0, so every device is listed again.
                if (deviceList.size() == 0) {
                    deviceType = 0;
                    doFilterList();
                }
            } else {
                // Selection is capped at four devices; the toast says a group can hold at most
                // four lights.
                if (deviceList.size() >= 4) {
                    toast("一个分组只能选择4个灯");
                } else {
                    deviceList.add(d);
                    chooserAdapter.notifyItemChanged(position);
                    // Picking a device of another type switches the filter to that type; for
                    // example, with deviceType 0, tapping a light sets deviceType to the light's
                    // type, and the grid then keeps only devices of that type.
                    if (deviceType != d.getDeviceType()) {
                        deviceType = d.getDeviceType();
                        doFilterList();
                    }
                }
            }
            // Full refresh because doFilterList may have changed which items are in the list,
            // which makes the earlier position-based update stale.
            chooserAdapter.notifyDataSetChanged();
        }
    };

    private class ChooserAdapter extends BaseQuickAdapter<DeviceInfo, BaseViewHolder> {

        public ChooserAdapter(int layoutResId, List<DeviceInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceInfo item) {

            // Light devices get the light icon; every other type gets the fan icon.
            int icResId = item.getDeviceType() == DeviceType.LIGHT
                          ? R.drawable.ic_device_light_off
                          : R.drawable.ic_device_fan_off;


            // Falls back to the device name when ContentUtil.isEmpty reports the user-set name as
            // empty.
            String name = ContentUtil.isEmpty(item.getName())?item.getDeviceName():item.getName();

            // imvIcon marks a selection and is visible only for devices found in deviceList.
            boolean chosen = querySelected(item) != null;

            helper.setImageResource(R.id.imvLight, icResId)
                    .setText(R.id.txvName, name)
                    .setVisible(R.id.imvIcon, chosen);
        }
    }

}
