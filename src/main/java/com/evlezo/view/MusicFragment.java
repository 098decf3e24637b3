/*
 * Hosts two music tabs: a local track list read from the device, and a grid of online sources
 * beneath a rotating image banner. On each onStart it asks for READ_EXTERNAL_STORAGE through the
 * permissions dispatcher. When granted, doMusicRefresh rescans through MusicLoader and redraws the
 * list; the rationale and never-ask callbacks show dialogs, and a return from the settings screen
 * rescans. Row taps drive the MusicService taken from HomeActivity, whose current track is drawn
 * in red. The filter SearchView narrows the list through MusicFilter, while the second SearchView
 * acts only as a button that opens the track search screen.
 */
package com.evlezo.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evlezo.activity.R;
import com.evlezo.component.preferences.AppPreferences_;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import evdenix.me.base.component.BaseFragment;
import evdenix.me.base.delegate.AppPtrClassicHeader;
import evdenix.me.base.delegate.ArrayAdapter;
import evdenix.me.base.delegate.RecyclerViewPtrHandler;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.base.utils.LayoutParamsUtil;
import evdenix.me.base.widget.PermissionSettingDialog;
import evdenix.me.player.MusicInfo;
import evdenix.me.player.MusicLoader;
import evdenix.me.player.MusicService;

@EFragment(R.layout.fragment_music)
@RuntimePermissions
public class MusicFragment extends BaseFragment {
    private static final String TAG = "MusicFragment";
    /**
     * Request code for the permission settings screen. noPermission passes it and
     * resultPerMissionSetting is registered for it, so both must use this same constant.
     */
    public static final int REQUEST_PERMISSION_SETTING = 99;

    @ViewById
    ImageButton imbActionLeft;
    @ViewById
    ImageButton imbActionRight;
    @ViewById
    Toolbar barTitle;
    @ViewById
    Banner banImages;
    @ViewById
    GridView grvItems;

    @ViewById
    SearchView srvFilter;
    @ViewById
    SearchView edtSearch;

    @FragmentArg
    boolean toLocalMusic;//1->本地音乐

    @ViewById
    RadioGroup rgpMusicType;
    @ViewById
    RadioButton rbnLocalMusic;
    @ViewById
    RadioButton rbnCloudMusic;
    @ViewById
    ViewGroup panelSecondary;
    @ViewById
    View panelLocalMusic;
    @ViewById
    View panelCloudMusic;

    @ViewById
    PtrFrameLayout ptrLocalMusic;
    @ViewById
    RecyclerView rcvLocalMusic;
    private LocalMusicAdapter musicAdapter;
    /**
     * The list the adapter was last given: the loader's list from init, replaced by a fresh copy
     * on each filter result.
     */
    private List<MusicInfo> musicInfoList;
    private MusicLoader musicLoader;

    private MusicFilter filter;
    /**
     * Only MusicFilter takes this lock, around its reads of the loader's list on the filter's
     * worker thread.
     */
    private final Object mLock = new Object();
    /**
     * Adapter position of the row drawn as the playing track. It stays -1 until convert binds that
     * row, and row taps move it.
     */
    private int focusPosition = -1;

    private MusicService service;
    @Pref
    AppPreferences_ appPref;

    /**
     * Backs the online-source grid, not the local track list.
     */
    private ItemsAdapter adapter;

    private SearchView.SearchAutoComplete filterSearchAC;

    private SearchView.SearchAutoComplete keySearchAC;

    /**
     * titles and icons are parallel arrays. ItemsAdapter and the grid click handler index both by
     * the same position, so entries must keep the same order and count.
     */
    private final String[] titles = new String[]{"喜马拉雅", "QQ音乐", "虾米音乐", "酷我音乐", "酷狗音乐", "百度音乐"};
    private final int[] icons = new int[]{R.drawable.ic_ximalaya, R.drawable.ic_qqmusic, R.drawable.ic_xiami, R.drawable.ic_kuwo, R.drawable.ic_kugoo, R.drawable.ic_baidu};

    @AfterViews
    void init() {
        // The host must be a HomeActivity or this cast throws. If its service is not connected
        // yet, service stays null until onConnectMusicService supplies it.
        HomeActivity activity = (HomeActivity) getHostActivity();
        if (activity.isMusicConnected) {
            service = activity.musicService;
        }

        rgpMusicType.setOnCheckedChangeListener(tabChangeListener);

        adapter = new ItemsAdapter(getContext(), Arrays.asList(titles));
        grvItems.setAdapter(adapter);
        grvItems.setOnItemClickListener(clouditemClickListener);
        rcvLocalMusic.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_1px_height_white));
        rcvLocalMusic.addItemDecoration(decoration);

        musicLoader = MusicLoader.getInstance(getContext().getContentResolver());
        filter = new MusicFilter();
        // The adapter is given this list from the loader; a later filter replaces it with a copy.
        musicInfoList = musicLoader.getMusicList();
        musicAdapter = new LocalMusicAdapter(R.layout.listitem_local_music, musicInfoList);
        // Shown in place of rows whenever the list has no items.
        musicAdapter.setEmptyView(R.layout.empty_local_music, rcvLocalMusic);
        rcvLocalMusic.setAdapter(musicAdapter);
        // Row taps arrive through this touch listener and are handled by itemClickListener below.
        rcvLocalMusic.addOnItemTouchListener(itemClickListener);

        initBanner();

        AppPtrClassicHeader header = new AppPtrClassicHeader(getContext());
        header.setPullDownTextRes(R.string.app_pull_down)
                .setPullDownToRefreshTextRes(R.string.app_pull_down_to_refresh)
                .setReleaseToRefreshTextRes(R.string.app_release_to_refresh)
                .setRefreshingTextRes(R.string.app_refreshing)
                .setRefreshCompleteTextRes(R.string.app_refresh_complete)
                .setLastUpdateTextRes(R.string.app_last_update)
                .setHoursAgoTextRes(R.string.app_hours_ago)
                .setMinutesAgoTextRes(R.string.app_minutes_ago)
                .setSecondsAgoTextRes(R.string.app_seconds_ago);
        // The header is both the view shown while pulling and a UI handler that receives the pull
        // states; ptrHandler decides what a pull does.
        ptrLocalMusic.setHeaderView(header);
        ptrLocalMusic.addPtrUIHandler(header);
        ptrLocalMusic.setPtrHandler(ptrHandler);

        // Grabs the SearchView's inner text field so that the close button can clear it directly.
        filterSearchAC = (SearchView.SearchAutoComplete) srvFilter.findViewById(R.id.search_src_text);
        srvFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke reruns MusicFilter. Filter does the matching off the UI thread
                // and posts the result back.
                filter.filter(s);
                return false;
            }
        });
        // Replaces the default close action. Clearing the text fires onQueryTextChange with an
        // empty string, which restores the full list, and then the keyboard is hidden.
        srvFilter.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterSearchAC.setText("");
                hideSoftInput();
            }
        });

        keySearchAC = (SearchView.SearchAutoComplete) edtSearch.findViewById(R.id.search_src_text);
        // Returning true consumes every touch, so a touch never focuses this field or opens the
        // keyboard. When detectClickEvent reports a click, XMLYSearchTracksActivity opens instead.
        keySearchAC.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (detectClickEvent(v, event)) {
                    XMLYSearchTracksActivity_.intent(getContext()).start();
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read from the arguments on every resume rather than from the injected field. It is
        // cleared after use, so a later resume does not force the local tab again.
        toLocalMusic = getArguments().getBoolean("toLocalMusic", false);
        if (toLocalMusic) {
            getArguments().putBoolean("toLocalMusic", false);
            // performClick checks the radio button, which fires tabChangeListener and shows the
            // local panel.
            rbnLocalMusic.performClick();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start goes through the dispatcher. doMusicRefresh runs directly if
        // READ_EXTERNAL_STORAGE is held; otherwise the rationale dialog or the system prompt
        // follows.
        MusicFragmentPermissionsDispatcher.doMusicRefreshWithPermissionCheck(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // MusicFragment_ forwards the answer to the dispatcher, which calls doMusicRefresh or the
        // denial handlers once.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private DrawerLayout.SimpleDrawerListener listener = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            // Shows the back arrow while the drawer is open and the drawer icon once it closes.
            imbActionLeft.setImageResource(R.drawable.ic_action_back2_selector);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            imbActionLeft.setImageResource(R.drawable.ic_action_drawer_selector);
        }
    };

    private void initBanner() {
        // The banner is half as tall as the screen is wide; for example, 1080 px wide gives 540
        // px.
        int height = getResources().getDisplayMetrics().widthPixels / 2;
        banImages.setLayoutParams(LayoutParamsUtil.setHeight(banImages.getLayoutParams(), height));
        banImages.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // path is an Integer drawable id because setImages below receives resource ids.
                // FIT_XY stretches the image to fill the banner.
                imageView.setImageResource((int) path);
            }
        });
        banImages.setImages(Arrays.asList(R.drawable.bg_banner1, R.drawable.bg_banner2, R.drawable.bg_banner3));
        banImages.start();
    }

    @Click
    void imbActionRightClicked() {
        // Opens the player screen; unlike a row tap, this leaves playback untouched.
        getHostActivity().startActivity(PlayerActivity_.intent(getContext()).get());
    }

    @Click
    void imbActionLeftClicked() {
        if (getHostActivity() instanceof HomeActivity) {
            ((HomeActivity) getHostActivity()).showDrawer();
        }
    }

    @Receiver(actions = "com.evlezo.activity.actions.ACTION_NEW_SONG")
    void receiveNewSong(Intent intent) {
        // Rebinds every row so that convert moves the red highlight to the service's new current
        // track.
        musicAdapter.notifyDataSetChanged();
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void doMusicRefresh() {
        // onFinish only redraws the existing adapter, and onFail leaves the list as it was.
        musicLoader.doMusicSearch(new MusicLoader.SearchCallback() {
            @Override
            public void onFinish() {
                musicAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    public float getFragmentIndex() {
        return 2;
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void requestSDPermission(final PermissionRequest request) {
        // proceed lets the dispatcher show the system prompt. cancel ends the request with no
        // further action in this class.
        new MaterialDialog.Builder(getContext())
                .theme(Theme.LIGHT)
                .title(R.string.tips)
                .content(R.string.sdPermissionRequest)
                .positiveText(R.string.allow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.proceed();
                    }
                })
                .negativeText(R.string.deny)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        request.cancel();
                    }
                })
                .show();
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    void noPermission() {
        // Once the user has picked the ignore option, which is stored in preferences, later
        // never-ask results stay silent.
        if (appPref.ignoreSDPermession().get()) {
            return;
        }
        // Built with this fragment and REQUEST_PERMISSION_SETTING, so a result coming back under
        // that code lands in resultPerMissionSetting.
        PermissionSettingDialog.build(this, MusicFragment.REQUEST_PERMISSION_SETTING)
                .theme(Theme.LIGHT)
                .content(R.string.sdPermissionNever)
                .neverText(R.string.ignore)
                .onNever(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        appPref.ignoreSDPermession().put(true);
                    }
                })
                .show();
    }

    @OnActivityResult(MusicFragment.REQUEST_PERMISSION_SETTING)
    void resultPerMissionSetting(int requestCode, Intent data) {
        // Checks the permission itself instead of reading the returned data, since what matters is
        // what the user toggled while away.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager
                .PERMISSION_GRANTED) {
            doMusicRefresh();
        }
    }

    public void onConnectMusicService(MusicService service) {
        this.service = service;
        // adapter is the grid adapter and stays null until init has run, hence the check.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class LocalMusicAdapter extends BaseQuickAdapter<MusicInfo, BaseViewHolder> {

        public LocalMusicAdapter(@LayoutRes int layoutResId, List<MusicInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MusicInfo item) {
            // This is an identity comparison: a row counts as the current track only if it is the
            // same MusicInfo object the service holds. Binding that row also records its position
            // in focusPosition.
            boolean focus = service != null && item == service.getLastMusicInfo();
            if (focus) {
                focusPosition = helper.getAdapterPosition();
            }
            StringBuilder builder = new StringBuilder();
            // The artist is prefixed only when present and not the literal "<unknown>". Artist "A"
            // with title "B" shows "A-B", while an unknown artist shows just "B".
            if (!ContentUtil.isEmpty(item.getArtist()) && !"<unknown>".equals(item.getArtist())) {
                builder.append(item.getArtist()).append("-");
            }
            builder.append(item.getTitle());
            helper.setText(R.id.txvTitle, builder.toString())
                    .setTextColor(R.id.txvTitle, focus ? Color.RED : Color.WHITE)
                    .setText(R.id.txvTime, ContentUtil.getMediaFileTimeLength(item.getDuration()));
        }
    }


    /**
     * Narrows the local list by a case-sensitive substring of the title or artist.
     * performFiltering runs on Filter's worker thread and publishResults on the UI thread.
     */
    protected class MusicFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            List<MusicInfo> filteredItems;
            synchronized (mLock) {
                // A null or empty query copies the loader's full list. Any other query keeps items
                // whose title or artist contains it; for example, "lo" keeps title "Hello" but not
                // "LOVE".
                if (prefix == null || prefix.length() == 0) {
                    filteredItems = new ArrayList<>(musicLoader.getMusicList());
                } else {
                    String prefixString = prefix.toString();
                    filteredItems = new ArrayList<>();
                    for (MusicInfo item : musicLoader.getMusicList()) {
                        if ((item.getTitle() != null && item.getTitle().contains(prefixString)) ||
                                (item.getArtist() != null && item.getArtist().contains(prefix))) {
                            filteredItems.add(item);
                        }
                    }
                }
            }
            results.values = filteredItems;
            results.count = filteredItems.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Swaps in the filtered copy as both musicInfoList and the adapter's data; filtering
            // itself does not alter the loader's list.
            musicInfoList = (List<MusicInfo>) results.values;
            musicAdapter.setNewData(musicInfoList);
            musicAdapter.notifyDataSetChanged();
        }
    }

    private class ItemsAdapter extends ArrayAdapter<String> {

        public ItemsAdapter(Context context, List<String> data) {
            super(context, data);
        }

        @Override
        public View createView(String item, View convertView, ViewGroup viewGroup) {
            return null;
        }

        class ItemHolder {
            public ImageView imvIcon;
            public TextView txvTitle;

            public ItemHolder(View view) {
                imvIcon = (ImageView) view.findViewById(R.id.imvIcon);
                txvTitle = (TextView) view.findViewById(R.id.txvTitle);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ItemHolder holder;
            // Inflates a row only when no recycled view is offered and stores its views in an
            // ItemHolder tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.listitem_home_menu, viewGroup, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // position indexes icons and titles directly, which holds because the adapter was
            // built from titles.
            holder.imvIcon.setImageResource(icons[position]);
            holder.txvTitle.setText(titles[position]);
            return convertView;
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Needs service set, either from init or onConnectMusicService; until then a tap does
            // nothing.
            if (service == null) return;
            MusicInfo item = musicAdapter.getItem(position);
            MusicInfo lastMusicInfo = service.getLastMusicInfo();
            // If the tapped item is the same object as the service's current track, playback
            // toggles between play and pause and the screen stays. A different track switches
            // playback and opens the player.
            boolean switchItem = !(item == lastMusicInfo);
            boolean jumpPlayer = false;
            if (switchItem) {
                service.skipToMusic(item);
                jumpPlayer = true;
            } else {
                if (service.isPlaying()) {
                    service.pause();
                    jumpPlayer = false;
                } else {
                    service.play(item);
                    jumpPlayer = false;
                }
            }
            // Here adapter is the callback's parameter, the local list adapter, not the grid field
            // of the same name. Both the previously highlighted row and the tapped row are
            // redrawn.
            adapter.notifyItemChanged(focusPosition);
            focusPosition = position;
            adapter.notifyItemChanged(position);
            if (jumpPlayer) {
                getHostActivity().startActivity(PlayerActivity_.intent(getContext()).get());
            }
        }
    };


    private RecyclerViewPtrHandler ptrHandler = new RecyclerViewPtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // The pull indicator is dismissed at once rather than after the scan's onFinish. The
            // rescan calls doMusicRefresh directly, not through the permission check.
            frame.refreshComplete();
            doMusicRefresh();
            super.onRefreshBegin(frame);
        }
    };

    /**
     * 监听tab切换
     */
    private RadioGroup.OnCheckedChangeListener tabChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // Only the local panel is toggled: it is visible when the local button is checked and
            // gone for any other id.
            panelLocalMusic.setVisibility(checkedId == R.id.rbnLocalMusic ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * 监听在线音乐条目点击
     */
    private AdapterView.OnItemClickListener clouditemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            String url = null;
            // Position 0 opens XMLYCategoriesActivity. Positions 1 to 5 each open a mobile site in
            // WebViewActivity, titled with the entry of titles at that position. Any other
            // position leaves url null and does nothing.
            if (position == 0) {
                XMLYCategoriesActivity_.intent(getContext()).start();
            } else if (position == 1) {
                url = "http://m.y.qq.com";
            } else if (position == 2) {
                url = "http://h.xiami.com";
            } else if (position == 3) {
                url = "http://m.kuwo.cn";
            } else if (position == 4) {
                url = "http://m.kugou.com";
            } else if (position == 5) {
                url = "http://music.baidu.com";
            }
            if (url != null) {
                WebViewActivity_.intent(getContext()).path(url).title(titles[position]).start();
            }
        }
    };

}
