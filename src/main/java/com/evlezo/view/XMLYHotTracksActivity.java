/*
 * Shows the tracks of one album as a paged list that the user can pull to refresh, extend by
 * scrolling to the end, and tap to play. init starts and binds MusicService, builds the adapter
 * over trackList and triggers an automatic refresh. The refresh handler and the load-more listener
 * both go through getTracks, which requests the page held in currentPage and, on an accepted
 * reply, appends to trackList (clearing it first on refresh) and advances currentPage. A tap hands
 * every loaded track to MusicLoader, asks the bound service to play the tapped one and opens
 * PlayerActivity.
 */
package com.evlezo.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evlezo.activity.R;
import com.evlezo.utils.MusicUtils;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.collections4.CollectionUtils;

import evdenix.me.base.component.AppApplication;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.delegate.RecyclerViewPtrHandler;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.base.widget.AppLoadMoreView;
import evdenix.me.player.MusicLoader;
import evdenix.me.player.MusicService;

@EActivity(R.layout.activity_xmly_ptr_load_list)
public class XMLYHotTracksActivity extends BaseActivity {
    @ViewById
    Toolbar barTitle;
    @ViewById
    ImageButton imbActionLeft;
    @ViewById
    ImageButton imbActionRight;
    @ViewById
    TextView txvTitle;
    @ViewById
    RecyclerView rcvContent;
    @ViewById
    PtrClassicFrameLayout ptrClassic;

    /**
     * Used only as the toolbar title, while albumId becomes the album_id request parameter; both
     * are filled from the launching intent's extras before init runs.
     */
    @Extra
    String tagName;
    @Extra
    long albumId;

    private CommonRequest xmRequest;
    /**
     * One-based number of the next page to request; getTrackParams reads it when a request is
     * built, and it only advances after a non-empty, accepted reply.
     */
    private int currentPage = 1;
    /**
     * The same list object is given to the adapter, so adding or clearing here changes the rows
     * once notifyDataSetChanged is called; it is also the source of the play queue on a tap.
     */
    private List<Track> trackList = new ArrayList<>();
    private TracksAdapter itemsAdapter;

    /**
     * Stays null until onServiceConnected runs after the binding made in init.
     */
    private MusicService musicService;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the bound service returning its MusicServiceBinder.
            musicService = ((MusicService.MusicServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            Track track = itemsAdapter.getItem(position);
            // The whole loaded list, not only the tapped row, becomes the cloud music list, and
            // the tapped track is then looked up in it by its data id.
            MusicLoader.setCloudMusicList(MusicUtils.trackListToMusicInfoList(trackList));
            musicService.play(MusicLoader.findCloudMusicInfoById(track.getDataId()));

            startActivity(PlayerActivity_.intent(getContext()).get());
        }
    };

    private BaseQuickAdapter.RequestLoadMoreListener loadListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            getTracks(false);
        }
    };

    private PtrHandler refreshHandler = new RecyclerViewPtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Reset before the request, because getTrackParams reads currentPage when getTracks is
            // called.
            currentPage = 1;
            getTracks(true);
        }
    };

    @AfterViews
    void init() {
        Intent intent = new Intent(getContext(), MusicService.class);
        // Starting the service before binding keeps it running after onDestroy unbinds, so
        // playback can outlive this screen.
        startService(intent);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);

        txvTitle.setText(tagName);
        // Only its default page size is read, as the count of tracks asked for per page.
        xmRequest = AppApplication.getXmRequest(this);

        rcvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        rcvContent.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        itemsAdapter = new TracksAdapter(R.layout.listitem_track_content, trackList);
        itemsAdapter.setLoadMoreView(new AppLoadMoreView());
        // Load-more fires through loadListener when the list is scrolled to its end.
        itemsAdapter.setOnLoadMoreListener(loadListener, rcvContent);
        itemsAdapter.setEmptyView(R.layout.empty_local_music, rcvContent);

        ptrClassic.setPtrHandler(refreshHandler);

        rcvContent.setAdapter(itemsAdapter);
        // The click listener is registered as an item touch listener on the RecyclerView rather
        // than on the adapter.
        rcvContent.addOnItemTouchListener(itemClickListener);

        (ptrClassic.<TextView>findViewById(R.id.ptr_classic_header_rotate_view_header_title)).setTextColor(Color.WHITE);
        // autoRefresh calls refreshHandler.onRefreshBegin, which loads page one, so the first page
        // is fetched without user action.
        ptrClassic.autoRefresh(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService in init; the service itself keeps running because it was also
        // started.
        unbindService(conn);
    }

    @Click
    void imbActionLeftClicked() {
        finish();
    }

    @Click
    void imbActionRightClicked() {
        startActivity(PlayerActivity_.intent(getContext()).get());
    }

    private void getTracks(final boolean refresh) {
        // The page number is captured at request time so the reply can tell whether currentPage
        // moved while it was pending.
        final int page = currentPage;
        CommonRequest.getTracks(getTrackParams(), new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList trackListResp) {
                if (refresh) {
                    // The indicator is finished before the content checks, so it stops even on an
                    // empty or dropped reply.
                    ptrClassic.refreshComplete();
                } else {
                    itemsAdapter.loadMoreComplete();
                }

                if((refresh || page == currentPage) && trackListResp != null
                        && CollectionUtils.isNotEmpty(trackListResp.getTracks())) {
                    // A failed or empty response leaves the page unchanged, so the next attempt
                    // asks for the same page. A load-more reply for a page other than the one now
                    // awaited (a refresh began meanwhile) is dropped. For example, with totalPage 3,
                    // after page 3 arrives currentPage becomes 4 and load-more ends.
                    ++currentPage;

                    if (refresh) {
                        // Old rows are cleared only once a refresh has returned tracks, so a
                        // refresh that returns nothing keeps the current list on screen.
                        trackList.clear();
                    }
                    trackList.addAll(trackListResp.getTracks());

                    // currentPage now names the next page to load
                    if (currentPage > trackListResp.getTotalPage()) {
                        itemsAdapter.loadMoreEnd(false);
                    } else {
                        itemsAdapter.setEnableLoadMore(true);
                    }
                }

                // Called even when nothing was added, so the adapter can show its empty view after
                // an empty first page.
                itemsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (refresh) {
                    ptrClassic.refreshComplete();
                } else {
                    // currentPage is left unchanged, so the next load-more asks for the same page
                    // again.
                    itemsAdapter.loadMoreFail();
                }
                toast(getString(R.string.requestErrorPleaseCheckNetwork));
            }
        });
    }

    /**
     * Builds the query for the page in currentPage; for example, albumId 42 and currentPage 2 give
     * album_id "42", page "2" and count equal to the default page size.
     */
    private Map<String, String> getTrackParams() {
        Map<String, String> params = new HashMap<>();
        params.put("album_id", String.valueOf(albumId));
        params.put("page", String.valueOf(currentPage));
        params.put("count", String.valueOf(xmRequest.getDefaultPagesize()));
        return params;
    }


    /**
     * Binds each Track to one row: cover image, title and a one-line intro.
     */
    public class TracksAdapter extends BaseQuickAdapter<Track, BaseViewHolder> {

        public TracksAdapter(int layoutResId, List<Track> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Track item) {
            String cover = item.getCoverUrlLarge();
            // The intro shows the announcer's nickname, or the track's tags when the track has no
            // announcer.
            String intro = item.getAnnouncer() == null
                    ? item.getTrackTags() : item.getAnnouncer().getNickname();

            // The image load is skipped when the cover URL is empty.
            if (!ContentUtil.isEmpty(cover)) {
                Picasso.with(XMLYHotTracksActivity.this.getContext())
                        .load(cover)
                        .into((ImageView) helper.getView(R.id.imvIcon));
            }

            helper.setText(R.id.txvName, item.getTrackTitle())
                    .setText(R.id.txvIntro, intro);
        }
    }
}
