/*
 * Edits one device group: it loads the group by id, or makes a new one with that id when none is
 * stored, and shows its member devices in a three-column grid that ends with an add tile. Tapping
 * the add tile opens the device chooser, whose result replaces the working selection. Tapping a
 * device opens a popup to rename or delete it. Saving first unlinks every originally loaded device
 * from the group, then links each selected device, stores their addresses and the name, and
 * returns RESULT_OK. The exit button removes the whole group after a confirmation.
 */
package com.evlezo.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evlezo.activity.R;
import com.evlezo.db.DAO;
import com.evlezo.db.DeviceGroup;
import com.evlezo.db.DeviceInfo;
import com.evlezo.db.DeviceType;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;

import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.delegate.MultiItem;
import evdenix.me.base.delegate.MultiItemAdapter;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.base.widget.PopupMenuBuilder;

@EActivity(R.layout.activity_device_group)
public class DeviceGroupActivity extends BaseActivity {
    /**
     * Request code for the device chooser; returnFromEdit only handles results sent back under
     * this code.
     */
    public static final int REQUEST_EDIT = 9;

    /**
     * View type of the single add tile that updateData always appends last; GroupAdapter maps it
     * to the add layout.
     */
    public static final int TYPE_ADD = 1;

    /**
     * View type of a member device tile, bound by GroupAdapter.convert.
     */
    public static final int TYPE_ITEM = 2;

    @ViewById
    Toolbar barTitle;

    @ViewById
    ImageButton imbActionLeft;

    @ViewById
    TextView imbActionRight;

    @ViewById
    TextView txvTitle;

    @ViewById
    RecyclerView rcvContent;

    @ViewById
    EditText edtName;

    @ViewById
    Button btnExit;

    /**
     * Id of the group to edit; when no stored group has it, init builds a fresh DeviceGroup with
     * this id, so saving creates the group.
     */
    @Extra
    long groupId;

    /**
     * Only decides whether the exit button shows; a group being created has nothing to remove yet.
     */
    @Extra
    boolean isNewGroup;

    private GroupAdapter itemsAdapter;

    /**
     * Backing list handed to GroupAdapter; updateData clears and refills this same instance, so
     * the adapter sees new content after a notify without being rebuilt.
     */
    private List<MultiItem> items = new ArrayList<>();

    private DeviceGroup group;

    /**
     * Snapshot of the members when the screen opened; saving unlinks each of these from the group
     * before relinking the current selection.
     */
    private List<DeviceInfo> originalDevices; // 原选择设备

    /**
     * Working selection shown in the grid; it starts as a copy of originalDevices, shrinks on
     * deletes and is replaced by the chooser result.
     */
    private List<DeviceInfo> targetDevices; // 新选择设备

    @AfterViews
    void init() {
        // The lookup may find nothing for a new id, so the fallback keeps group non-null for every
        // later step.
        group = DAO.queryGroup(groupId);
        if (group == null) {
            group = new DeviceGroup();
            group.setId(groupId);
        }

        // The copy is a separate list holding the same DeviceInfo objects, so removing from
        // targetDevices leaves the snapshot intact, while renames show in both.
        originalDevices = DAO.queryDevices(group.getChildren());
        targetDevices = new ArrayList<>(originalDevices);
        updateData();

        rcvContent.setLayoutManager(new GridLayoutManager(getContext(), 3));

        itemsAdapter = new GroupAdapter(items);
        rcvContent.setAdapter(itemsAdapter);
        rcvContent.addOnItemTouchListener(itemClickListener);
        edtName.setText(group.getName());
        // The exit button is hidden for a new group and shown when editing an existing one.
        btnExit.setVisibility(isNewGroup ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds items from targetDevices and appends one add tile. With two devices the list has
     * three entries, and position 2 is the add tile.
     */
    private void updateData() {
        items.clear();
        for (DeviceInfo device : targetDevices) {
            items.add(new MultiItem(TYPE_ITEM, device));
        }
        items.add(new MultiItem(TYPE_ADD, null));
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, final int position) {
            // Positions match items because the adapter was built on this same list.
            final MultiItem item = items.get(position);
            if (item.getItemType() == TYPE_ADD) {
                // The chooser receives the current device type and selection so it can start from
                // them; it answers through returnFromEdit.
                DeviceChooserActivity_.intent(getContext()).groupId(groupId)
                        .deviceType(group.getDeviceType()).deviceList((ArrayList<DeviceInfo>) targetDevices)
                        .startForResult(REQUEST_EDIT);
            } else {
                final DeviceInfo info = (DeviceInfo) item.getData();
                new PopupMenuBuilder(getContext(), view).inflate(R.menu.pop_single_device_edit)
                        .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem aItem) {
                                if (aItem.getItemId() == R.id.miEdit) {
                                    // Rename dialog prefilled with the stored name; the callback
                                    // saves the new name on the DeviceInfo that the tile renders,
                                    // so a notify is enough to show it.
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
                                                    itemsAdapter.notifyDataSetChanged();
                                                }
                                            }).show();
                                } else {
                                    // Delete path, taken for any menu entry other than miEdit, and
                                    // only after the user confirms.
                                    new MaterialDialog.Builder(getContext())
                                            .title(R.string.confirmDeviceDelete)
                                            .theme(Theme.LIGHT)
                                            .positiveText(R.string.confirm)
                                            .negativeText(R.string.cancel)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    info.delete();
                                                    // Dropped from both lists, so saving neither re-adds it to the group nor re-inserts it.
                                                    targetDevices.remove(info);
                                                    CollectionUtils.filterInverse(originalDevices, d -> d.getAddress().equals(info.getAddress()));
                                                    // The clicked tile goes by its position; the add
                                                    // tile stays last because it sits after every
                                                    // device.
                                                    items.remove(position);
                                                    itemsAdapter.notifyDataSetChanged();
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
     * Only RESULT_OK applies the chosen device type and list; on any other result code the
     * selection and type stay as they were. The parameter shadows the field, hence
     * this.targetDevices.
     */
    @OnActivityResult(REQUEST_EDIT)
    void returnFromEdit(int resultCode, @OnActivityResult.Extra("DEVICE_TYPE") int deviceType,
                        @OnActivityResult.Extra("DEVICE_LIST") ArrayList<DeviceInfo> targetDevices) {
        if (resultCode == RESULT_OK) {
            group.setDeviceType(deviceType);
            this.targetDevices = targetDevices;
            updateData();
            itemsAdapter.notifyDataSetChanged();
        }
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @Click
    void imbActionRightClicked() {
        // Nothing is written unless the name field is filled in.
        if (check()) {
            // 设置原选择设备
            for (DeviceInfo item : originalDevices) {
                item.removeGroup(groupId);
                item.save();
            }

            // 设置新选择设备
            List<String> addr = new ArrayList<>();
            // Linking runs after unlinking, so a device kept in the group stays in it. With
            // originals {A, B} and targets {B, C}: A loses the group, B is unlinked and then
            // relinked, and C gains it.
            for (int i = 0; i < this.targetDevices.size(); i++) {
                DeviceInfo device = this.targetDevices.get(i);
                device.addGroup(groupId);
                device.save();
                addr.add(device.getAddress());
            }
            // The children list becomes the selected addresses in grid order and replaces the old
            // list.
            group.setChildren(addr);

            // 更新名称
            String name = ContentUtil.nullIfEmpty(edtName);
            group.setName(name);
            group.save();

            // RESULT_OK lets the caller know it should reload its list.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Only the positive button acts. It sets RESULT_OK, clears the group through DAO.clearGroup
     * and closes the screen. Cancel leaves everything unchanged.
     */
    @Click
    void btnExitClicked() {
        new MaterialDialog.Builder(getContext())
                .theme(Theme.LIGHT)
                .title(R.string.warning)
                .content(R.string.confirmRemoveGroup)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        setResult(RESULT_OK);
                        DAO.clearGroup(groupId);
                        finish();
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Returns false and puts an error with focus on the name field when it is empty; otherwise
     * returns true.
     */
    private boolean check() {
        if (ContentUtil.isEmpty(edtName)) {
            setErrorAndRequestFocus(edtName, getString(R.string.pleaseInputGroupName));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps each view type to its tile layout. Only device tiles need binding, because the add tile
     * has no data.
     */
    private class GroupAdapter extends MultiItemAdapter<MultiItem, BaseViewHolder> {
        public GroupAdapter(List<MultiItem> data) {
            super(data);
            addItemType(TYPE_ADD, R.layout.listitem_device_add);
            addItemType(TYPE_ITEM, R.layout.listitem_device);
        }

        @Override
        protected void convert(BaseViewHolder helper, MultiItem item) {
            if (item.getItemType() == TYPE_ITEM) {
                DeviceInfo d = (DeviceInfo) item.getData();
                // A user-set name wins; when it is empty, the tile falls back to the device's own
                // name.
                String name = !ContentUtil.isEmpty(d.getName()) ? d.getName() : d.getDeviceName();
                // Type LIGHT gets the light icon, and any other type gets the fan icon, both in
                // the off state.
                helper.setImageResource(R.id.imvLight, d.getDeviceType() == DeviceType.LIGHT
                        ? R.drawable.ic_device_light_off : R.drawable.ic_device_fan_off)
                        .setText(R.id.txvName, name);
            }
        }
    }
}
