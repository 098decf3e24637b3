/*
 * Main screen that hosts one page at a time in panelContent, picked by a bottom radio group: a
 * light or fan control page, a music page or a shake page. init starts and binds the music
 * service, shows the control page, fills the side drawer from a menu resource and opens device
 * search on a fresh launch. When the service connects, it is handed to the music and shake
 * fragments that are already attached. Sharing goes through HomeActivityPermissionsDispatcher,
 * which calls tryShare once storage permission is granted, or one of the two denial handlers if it
 * is refused.
 */
package com.evlezo.view;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evlezo.activity.R;
import com.evlezo.bluetooth.BluetoothHelper;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.db.DAO;
import com.evlezo.db.DeviceType;
import com.evlezo.scanner.CaptureActivity;
import com.evlezo.utils.AlarmSettingManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import evdenix.me.base.component.BaseFragment;
import evdenix.me.base.component.BaseHostActivity;
import evdenix.me.player.MusicService;
import evdenix.yzsm.com.easypermissiondialog.EasyPermissionDialog;

/**
 * 程序主界面
 */
@EActivity(R.layout.activity_home)
@RuntimePermissions
public class HomeActivity extends BaseHostActivity {
    private static final String TAG = "HomeActivity";
    /**
     * Request codes. REQUEST_SEARCH tags the device search screen. REQUEST_PERMISSION is given to
     * the never-ask dialog, and its result comes back to requestPermissionResult.
     */
    public static final int REQUEST_DEVICE_SETTING = 0x61;
    public static final int REQUEST_PERMISSION = 0x60;
    public static final int REQUEST_SEARCH = 0x62;

    /**
     * Fragment tags. createFragment turns each into a new fragment, and the same strings are used
     * to find attached fragments by tag.
     */
    public static final String TAB_LIGHT_CONTROL = "light_control";// 灯控制页
    public static final String TAB_MUSIC = "music";//音乐播放页
    public static final String TAB_SHAKE = "shake";//摇一摇播放页
    public static final String TAB_FAN_CONTROL = "fan_control";//吊扇控制页

    @Pref
    AppPreferences_ appPreferences;

    @ViewById
    RadioGroup rgpTabs;
    @ViewById
    RadioButton rbnControl, rbnMusic, rbnShake;

    @ViewById
    DrawerLayout panelRoot;
    @ViewById
    FrameLayout panelContent;
    @ViewById
    View panelDesktop;
    @ViewById
    RecyclerView rcvDrawer;

    /**
     * Comes from the launch intent and is saved with instance state. init sets it to false after
     * opening the search, so a recreated activity does not open the search again.
     */
    @Extra
    @InstanceState
    boolean isLaunching;
    @SystemService
    AlarmManager alarmManager;

    /**
     * Tag of the music page, used both to show it and to look it up when the service connects.
     */
    private String musicTag = TAB_MUSIC;
    /**
     * Page that the control tab shows, light or fan. It is set in init and changed by
     * switchControlFragment or by a new fan connection.
     */
    private String controlTag;

    MusicService musicService;

    boolean isMusicConnected;

    /**
     * Time of the last back press that showed the quit toast. It starts at zero, so the first
     * press always shows the toast.
     */
    private long lastQuitMillis = 0;
    private DrawerAdapter drawerAdapter;
    /**
     * One-shot flag. The music tab passes it to the music page and then clears it.
     */
    @Extra
    boolean toLocalMusic = false;// 是否立即跳转到本地音乐的标志

    /**
     * Stops a second permission dialog from opening over one already shown; the dialog callbacks
     * clear it.
     */
    private boolean permessionDialogShow = false;

    @Override
    public BaseFragment createFragment(@Tabs String tag) {
        BaseFragment fragment;
        switch (tag) {
            case TAB_LIGHT_CONTROL:
                fragment = new LightControlFragment_();
                break;
            case TAB_FAN_CONTROL:
                fragment = new FanControlFragment_();
                break;
            case TAB_MUSIC:
                fragment = MusicFragment_.builder().build();
                break;
            case TAB_SHAKE:
                fragment = new ShakeFragment_();
                break;
            default:
                fragment = null;
        }
        return fragment;
    }

    @AfterViews
    void init() {
        // 控制类型3为吊扇
        controlTag = BluetoothHelper.currengControlType == DeviceType.FAN ? TAB_FAN_CONTROL : TAB_LIGHT_CONTROL;

        Intent musicServiceIntent = new Intent(getContext(), MusicService.class);
        // Starting the service before binding lets it outlive the unbind in onDestroy; a service
        // that is only bound would stop when the last client unbinds.
        startService(musicServiceIntent);
        bindService(musicServiceIntent, conn, BIND_AUTO_CREATE);

        // 操作控制页
        setUseDefaultAnimation(false);
        rgpTabs.setOnCheckedChangeListener(tabListener);
        // The first page is shown directly, not by checking a radio button, so the tab listener
        // does not run here.
        transFragment(controlTag);

        // 抽屉条目
        MenuBuilder menuBuilder = new MenuBuilder(getContext());
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_drawers, menuBuilder);

        List<MenuItem> data = new ArrayList<>();
        for (int i = 0; i < menuBuilder.size(); i++) {
            MenuItem menuItem = menuBuilder.getItem(i);
            data.add(menuItem);
        }
        drawerAdapter = new DrawerAdapter(R.layout.listitem_drawer_item, data);
        rcvDrawer.setLayoutManager(new LinearLayoutManager(getContext()));
        rcvDrawer.setAdapter(drawerAdapter);
        rcvDrawer.addOnItemTouchListener(drawerItemClickListener);

        //判断是否刚刚启动，因而需要搜索蓝牙设备
        if (isLaunching) {
            isLaunching = false;
            SearchActivity2_.intent(getContext()).startForResult(REQUEST_SEARCH);
        }
        //初始化抽屉侧滑动画
        addDrawerListener(drawerListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //如果有立即跳转音乐的标志，则跳转到音乐页面
        if (intent.hasExtra("toLocalMusic")) {
            toLocalMusic = intent.getBooleanExtra("toLocalMusic", false);
            if (toLocalMusic) {
                if (currentFragment instanceof MusicFragment) {
                    ((MusicFragment) currentFragment).rbnLocalMusic.performClick();
                    toLocalMusic = false;
                } else {
                    rbnMusic.performClick();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the bindService call in init; the service keeps running because it was also
        // started.
        unbindService(conn);
    }

    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Fragments that are not yet added are not found by tag and are skipped here.
            MusicService.MusicServiceBinder musictServiceBinder = (MusicService.MusicServiceBinder) service;
            musicService = musictServiceBinder.getService();
            isMusicConnected = true;

            MusicFragment musicFragment = (MusicFragment) getSupportFragmentManager().findFragmentByTag(musicTag);
            if (musicFragment != null) {
                musicFragment.onConnectMusicService(musicService);
            }
            ShakeFragment shakeFragment = (ShakeFragment) getSupportFragmentManager().findFragmentByTag(TAB_SHAKE);
            if (shakeFragment != null) {
                shakeFragment.onConnectMusicService(musicService);
            }
        }
    };

    @Override
    public boolean onBack() {
        if (super.onBack()) {
            return true;
        } else if (panelRoot.isDrawerOpen(GravityCompat.START)) {
            panelRoot.closeDrawer(GravityCompat.START);
        } else if (System.currentTimeMillis() - lastQuitMillis > 1500) {
            toast(R.string.moreClickQuit);
            lastQuitMillis = System.currentTimeMillis();
            return true;
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to the share SDK so that it can finish share flows that return through an
        // activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getContainerId() {
        // Container that the base host places page fragments into.
        return R.id.panelContent;
    }

    @OnActivityResult(REQUEST_SEARCH)
    void resultDeviceSetting(int resultCode, Intent data) {

    }

    @OnActivityResult(REQUEST_PERMISSION)
    void requestPermissionResult(int resultCode, Intent data) {
        HomeActivityPermissionsDispatcher.tryShareWithPermissionCheck(HomeActivity.this);
    }

    /**
     * Local broadcast. It only ever switches to the fan page when that type is connected, never
     * back to the light page. On the music or shake tab only the tag changes, so the control tab
     * opens the fan page.
     */
    @Receiver(actions = "com.evlezo.activity.actions.ACTION_CONNECT_NEW_DEVICE", local = true)
    void onConnectNewDevice() {
        if (BluetoothHelper.currengControlType == DeviceType.FAN && !controlTag.equals(TAB_FAN_CONTROL)) {
            if (rbnControl.isChecked()) {
                switchControlFragment(TAB_FAN_CONTROL);
            } else {
                controlTag = TAB_FAN_CONTROL;
            }
        }
    }

    public void addDrawerListener(DrawerLayout.DrawerListener listener) {
        panelRoot.addDrawerListener(listener);
    }

    public void showDrawer() {
        // Opens the left drawer with animation.
        panelRoot.openDrawer(GravityCompat.START, true);
    }

    public void switchControlFragment(String tabTag) {
        // Stored before switching, so pressing the control tab later reopens the same page.
        controlTag = tabTag;
        transFragment(controlTag);
    }

    private RadioGroup.OnCheckedChangeListener tabListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // The music case copies toLocalMusic into the page arguments and clears it, so later
            // switches to the music tab open its default view.
            switch (checkedId) {
                case R.id.rbnControl:// 灯操作按钮
                    transFragment(controlTag);
                    break;
                case R.id.rbnMusic:// 音乐操作按钮
                    Bundle args = new Bundle();
                    args.putBoolean("toLocalMusic", toLocalMusic);
                    toLocalMusic = false;
                    transFragment(musicTag, args);
                    break;
                case R.id.rbnShake:// 摇一摇操作按钮
                    transFragment(TAB_SHAKE);
                    break;
            }
        }
    };

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void tryShare() {
        UMWeb web = new UMWeb("http://app-share.example:8080/share.html",
                "智慧生活，尽在掌握",
                "加上智能是通过无线蓝牙4.0来控制LED灯的手机应用。简易的操作就能调整色温，亮度和设置五彩斑斓的颜色，内置丰富的光效和音效以适合不同场景。",
                new UMImage(getContext(), R.drawable.ic_launcher));

        ShareAction shareAction = new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener);

        shareAction.open();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onPermissionDenied() {
        if (!permessionDialogShow) {
            permessionDialogShow = true;
            EasyPermissionDialog.build(this)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .typeTemporaryDeny(new EasyPermissionDialog.Callback() {
                        @Override
                        public void onResult(boolean declined) {
                            permessionDialogShow = false;
                            if (declined) {
                                HomeActivityPermissionsDispatcher.tryShareWithPermissionCheck(HomeActivity.this);
                            }
                        }
                    })
                    .show();
        }
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onNeverAskAgain() {
        if (!permessionDialogShow) {
            permessionDialogShow = true;
            EasyPermissionDialog.build(this)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .typeNeverAsk(REQUEST_PERMISSION, new EasyPermissionDialog.Callback() {
                        @Override
                        public void onResult(boolean declined) {
                            permessionDialogShow = false;
                        }
                    })
                    .show();
        }
    }

    /**
     * Logs the chosen platform on start and shows a toast for success, failure and cancel.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtils.i(TAG, "分享平台", share_media.toString());
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            toast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            toast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            toast("分享取消了");
        }
    };

    /**
     * Binds each drawer menu item's icon and title into one row layout.
     */
    private class DrawerAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

        public DrawerAdapter(int layoutResId, List<MenuItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MenuItem item) {
            helper.setImageDrawable(R.id.imvIcon, item.getIcon())
                    .setText(R.id.txvTitle, item.getTitle());
        }
    }

    private DrawerLayout.SimpleDrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            int offset = (int) (drawerView.getWidth() * slideOffset);
            panelDesktop.setX(offset);
        }
    };

    private OnItemClickListener drawerItemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {
            if (i == 0) {// 添加或删除设备
                SearchActivity2_.intent(getContext()).startForResult(REQUEST_SEARCH);
            } else if (i == 1) {// 入门指导
                UserGuideActivity_.intent(getContext()).start();
            } else if (i == 2) {// 语音指令
                AudioCommandActivity_.intent(getContext()).start();
            } else if (i == 3) {// 分享应用
                HomeActivityPermissionsDispatcher.tryShareWithPermissionCheck(HomeActivity.this);
            } else if (i == 4) {// 更多
                MoreActivity_.intent(getContext()).start();
            } else if (i == 5) {// 恢复出厂设置
                new MaterialDialog.Builder(getContext()).title(R.string.warning)
                        .theme(Theme.LIGHT)
                        .titleGravity(GravityEnum.CENTER)
                        .content(R.string.restoreDefaultWarning)
                        .positiveText(R.string.yes)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Restoring factory settings cancels the alarm schedule and both
                                // sleep timeout alarms, clears custom modes, device info and
                                // device groups, wipes the app preferences and resets the selected
                                // sound effect to -1.
                                new AlarmSettingManager(getContext()).cancelAlarm();
                                alarmManager.cancel(SleepAssistantActivity.getSleepTimeoutPI(context));
                                alarmManager.cancel(SleepAssistantFanActivity.getSleepTimeoutPI(context));
                                DAO.clearCustomMode();
                                DAO.clearAllDeviceInfo();
                                DAO.clearAllDeviceGroup();
                                appPreferences.clear();
                                SoundEffectActivity.position = -1;
                            }
                        })
                        .negativeText(R.string.no)
                        .show();
            } else if (i == 6) {// 意见反馈
                FeedbackActivity_.intent(getContext()).start();
            } else if (i == 7) {// 二维码展示
                QRShowActivity_.intent(getContext()).start();
            } else if (i == 8) {// 扫描二维码
                Intent qrScannerIntent = new Intent(getContext(), CaptureActivity.class);
                startActivity(qrScannerIntent);
            }
            panelRoot.closeDrawers();
        }
    };

    /**
     * Annotation with no members, placed on the tag parameter of createFragment.
     */
    private @interface Tabs {
    }
}
