/*
 * Shows every device group and then each device not in any group, in a three-column grid. Group
 * tiles hold a small inner grid with one icon per member. Tapping a group opens
 * DeviceGroupActivity_ to edit it, and the right action opens the same editor with a fresh
 * timestamp id to create one. Tapping a device offers rename or delete. Icons reflect Bluetooth
 * state taken from the shared BluetoothHelper. When the editor returns RESULT_OK, the list is
 * rebuilt and RESULT_OK is passed on to this activity's own caller.
 */
package com.evlezo.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.db.DAO;
import com.evlezo.db.DeviceGroup;
import com.evlezo.db.DeviceInfo;
import com.evlezo.db.DeviceMultiItem;
import com.evlezo.db.DeviceType;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.delegate.ArrayAdapter;
import evdenix.me.base.delegate.MultiItem;
import evdenix.me.base.delegate.MultiItemAdapter;
import evdenix.me.base.widget.PopupMenuBuilder;

@EActivity(R.layout.activity_devices)
public class DevicesActivity extends BaseActivity {
    /**
     * Request code under which group-editor results reach resultGroupEdit, from both editing and
     * creating.
     */
    public static final int REQUEST_GROUP_EDIT = 9;

    @ViewById
    Toolbar barTitle;

    @ViewById
    RecyclerView rcvContent;

    @ViewById
    ImageButton imbActionLeft;

    @ViewById
    ImageButton imbActionRight;

    @ViewById
    TextView txvTitle;

    /**
     * View types: TYPE_GROUP for a folder tile and TYPE_ITEM for an ungrouped device. ItemsAdapter
     * maps each to its layout.
     */
    private final int TYPE_GROUP = 1;

    private final int TYPE_ITEM = 2;

    private ItemsAdapter adapter;

    /**
     * Used by both adapters to check whether a device is connected.
     */
    private BluetoothHelper btHelper;

    /**
     * Backing list shared with ItemsAdapter; initData refills this same instance in place.
     */
    private List<DeviceMultiItem> items = new ArrayList<>();

    @AfterViews
    void init() {
        // The helper is fetched before the adapter exists, because binding a tile queries it.
        btHelper = AppApplication.getBtHelper(context);
        rcvContent.setLayoutManager(new GridLayoutManager(getContext(), 3));

        initData();
        adapter = new ItemsAdapter(items);
        rcvContent.setAdapter(adapter);
        rcvContent.addOnItemTouchListener(itemClickListener);
    }

    /**
     * Groups come first and ungrouped devices after them. Each device appears at most once on this
     * screen, either inside a folder or as its own tile.
     */
    private void initData() {
        items.clear();
        for (DeviceGroup aGroup : DAO.queryAllGroup()) {
            items.add(new DeviceMultiItem(TYPE_GROUP, aGroup));
        }
        // list devices not in group
        for (DeviceInfo aDev : DAO.queryAllDeviceNotGrouped()) {
            items.add(new DeviceMultiItem(TYPE_ITEM, aDev));
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(final BaseQuickAdapter baseQuickAdapter, View view, final int position) {
            // The item is read from the clicked adapter, which shares items.
            final MultiItem item = (MultiItem) baseQuickAdapter.getItem(position);
            if (item.getItemType() == TYPE_GROUP) {
                DeviceGroup g = (DeviceGroup) item.getData();
                // isNewGroup is left unset, so it arrives as false and the editor shows its exit
                // button.
                DeviceGroupActivity_.intent(getContext()).groupId(g.getId()).startForResult(REQUEST_GROUP_EDIT);
            } else {
                final DeviceInfo info = (DeviceInfo) item.getData();
                new PopupMenuBuilder(getContext(), view)
                        .inflate(R.menu.pop_single_device_edit)
                        .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem aItem) {
                                if (aItem.getItemId() == R.id.miEdit) {
                                    // Rename dialog prefilled with the stored name; saving and
                                    // notifying redraws the tile's display name.
                                    new MaterialDialog.Builder(getContext())
                                            .title(R.string.inputDeviceName)
                                            .theme(Theme.LIGHT)
                                            .inputType(InputType.TYPE_CLASS_TEXT)
                                            .positiveText(R.string.ok)
                                            .negativeText(R.string.cancel)
                                            .input(null, DAO.queryDeviceName(info.getAddress()), new MaterialDialog.InputCallback() {
                                                @Override
                                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                                    info.setName(input.toString());
                                                    info.save();
                                                    baseQuickAdapter.notifyDataSetChanged();
                                                }
                                            }).show();
                                } else {
                                    new MaterialDialog.Builder(getContext())
                                            .title(R.string.confirmDeviceDelete)
                                            .theme(Theme.LIGHT)
                                            .positiveText(R.string.confirm)
                                            .negativeText(R.string.cancel)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // After the confirmed delete, the tile at the
                                                    // clicked position is dropped and the grid redrawn.
                                                    info.delete();
                                                    items.remove(position);
                                                    baseQuickAdapter.notifyDataSetChanged();
                                                }
                                            })
                                            .show();
                                }
                                return false;
                            }
                        })
                        .show();
            }
        }
    };

    /**
     * Editing can move devices into or out of groups, or remove a group, so on RESULT_OK the whole
     * list is rebuilt rather than patched. Other results change nothing.
     */
    @OnActivityResult(REQUEST_GROUP_EDIT)
    void resultGroupEdit(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Passes the change on so this activity's caller can refresh as well.
            setResult(RESULT_OK);
            initData();
            adapter.notifyDataSetChanged();
        }
    }

    private class ItemsAdapter extends MultiItemAdapter<DeviceMultiItem, BaseViewHolder> {

        public ItemsAdapter(List<DeviceMultiItem> data) {
            super(data);
            addItemType(TYPE_GROUP, R.layout.listitem_device_group);
            addItemType(TYPE_ITEM, R.layout.listitem_device);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceMultiItem item) {
            if (item.getItemType() == TYPE_GROUP) {
                DeviceGroup g = (DeviceGroup) item.getData();
                // Each bind builds a new FolderAdapter from the group's child addresses and type,
                // so the folder reflects stored membership at bind time.
                FolderAdapter folderAdapter = new FolderAdapter(DevicesActivity.this.getContext(),
                        DAO.queryDevices(g.getChildren()), g.getDeviceType());

                helper.setAdapter(R.id.grvLights, folderAdapter).setText(R.id.txvName, item.getDisplayName());
            } else if (item.getItemType() == TYPE_ITEM) {
                DeviceInfo d = (DeviceInfo) item.getData();
                // Three icon states: connected gives "on", otherwise scanned gives "off",
                // otherwise "offline". For example, a LIGHT that is scanned but not connected
                // shows ic_device_light_off.
                boolean connected = btHelper.isConnected(d.getAddress());
                boolean scaned = BluetoothHelper.isScaned(d.getAddress());
                // Here LIGHT picks light icons, and every other type picks fan icons.
                int resId = d.getDeviceType() == DeviceType.LIGHT
                        ? (connected ? R.drawable.ic_device_light_on :
                        (scaned ? R.drawable.ic_device_light_off : R.drawable.ic_device_light_offline))
                        : (connected ? R.drawable.ic_device_fan_on : (scaned ? R.drawable.ic_device_fan_off : R.drawable.ic_device_fan_offline));
                helper
                        .setText(R.id.txvName, item.getDisplayName())
                        .setImageResource(R.id.imvLight, resId);
            }
        }
    }

    /**
     * Inner grid adapter for a folder tile. It draws each member with the group's type, not the
     * device's own type.
     */
    private class FolderAdapter extends ArrayAdapter<DeviceInfo> {
        @DeviceType
        private int deviceType;

        public FolderAdapter(Context context, List<DeviceInfo> data, int deviceType) {
            super(context, data);
            this.deviceType = deviceType;
        }

        @Override
        public View createView(DeviceInfo item, View convertView, ViewGroup parent) {
            // A recycled tile is reused; a new one is inflated only when none is offered.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.listitem_device_inner, parent, false);
            }

            boolean connected = btHelper.isConnected(item.getAddress());
            boolean scaned = BluetoothHelper.isScaned(item.getAddress());
            // Unlike ItemsAdapter, this tests FAN_LIGHT. A fan-light group gets fan icons, and any
            // other type gets light icons, using the same connected, scanned and offline order.
            @DrawableRes int resId = deviceType == DeviceType.FAN_LIGHT
                    ? (connected ? R.drawable.ic_device_fan_inner_on :
                    (scaned ? R.drawable.ic_device_fan_inner_off : R.drawable.ic_device_fan_inner_offline))
                    : (connected ? R.drawable.ic_device_light_inner_on :
                    (scaned ? R.drawable.ic_device_light_inner_off : R.drawable.ic_device_light_inner_offline));

            // The cast relies on the inflated layout's root being an ImageView.
            ImageView tile = (ImageView) convertView;
            tile.setImageResource(resId);

            return convertView;
        }
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @Click
    void imbActionRightClicked() {
        // The current time in milliseconds serves as the new group's id. The editor finds no
        // stored group with it and builds a new one, and isNewGroup hides its exit button.
        DeviceGroupActivity_.intent(getContext()).groupId(System.currentTimeMillis()).isNewGroup(true).startForResult(REQUEST_GROUP_EDIT);
    }
}
