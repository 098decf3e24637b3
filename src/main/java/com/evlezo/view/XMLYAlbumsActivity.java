/*
 * Shows a pull-to-refresh, paged list of albums for one category fetched through the CommonRequest
 * client, and opens a track list for a tapped album. The category id and title arrive as extras,
 * and init wires the list, the adapter, the load-more listener and the refresh handler before
 * starting an automatic refresh. A pull and a load-more both go through getAlbums, which reads
 * currentPage through getAlbumParams, so a refresh must reset currentPage to 1 before it calls
 * getAlbums. albumList is the same list the adapter shows, so the callbacks change it in place and
 * then notify the adapter.
 */
package com.evlezo.view;

import android.graphics.Color;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evlezo.activity.R;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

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

/**
 * The view fields below are looked up by id in this layout before init runs.
 */
@EActivity(R.layout.activity_xmly_ptr_load_list)
public class XMLYAlbumsActivity extends BaseActivity {
    private static final String TAG = "XMLYAlbumsActivity";

    @ViewById
    Toolbar barTitle;
    @ViewById
    TextView txvTitle;
    @ViewById
    RecyclerView rcvContent;
    @ViewById
    PtrClassicFrameLayout ptrClassic;
    @ViewById
    ImageButton imbActionLeft;
    @ViewById
    ImageButton imbActionRight;

    /**
     * Created in init with albumList as its data, so changes to albumList appear after
     * notifyDataSetChanged.
     */
    private AlbumsAdapter itemsAdapter;
    /**
     * Set in init before the first request; getAlbumParams also reads its default page size.
     */
    private CommonRequest xmRequest;
    // next page to request
    private int currentPage = 1;
    /**
     * The adapter displays this same instance: a refresh clears it and each accepted page is
     * appended.
     */
    private List<Album> albumList = new ArrayList<>();

    /**
     * Sent as category_id in every album request; it stays 0 if the extra is absent.
     */
    @Extra
    long categoryId;
    @Extra
    String tagName;

    @AfterViews
    void init() {
        txvTitle.setText(tagName);
        // Must be assigned before autoRefresh below, because the refresh path calls getAlbums,
        // which uses it.
        xmRequest = AppApplication.getXmRequest(this);

        rcvContent.setLayoutManager(new LinearLayoutManager(this.getContext()));
        rcvContent.addItemDecoration(new DividerItemDecoration(this
                .getContext(), DividerItemDecoration.VERTICAL));

        itemsAdapter = new AlbumsAdapter(R.layout.listitem_album_content, albumList);
        itemsAdapter.setLoadMoreView(new AppLoadMoreView());
        // Passing rcvContent lets the adapter ask for the next page when the list is scrolled to
        // its end.
        itemsAdapter.setOnLoadMoreListener(loadListener, rcvContent);
        itemsAdapter.setEmptyView(R.layout.empty_local_music, rcvContent);

        ptrClassic.setPtrHandler(refreshHandler);
        rcvContent.setAdapter(itemsAdapter);
        rcvContent.addOnItemTouchListener(itemClickListener);
        ((TextView) ptrClassic.findViewById(R.id.ptr_classic_header_rotate_view_header_title))
                .setTextColor(Color.WHITE);
        // Starts the first load: the refresh handler sets currentPage to 1 and calls
        // getAlbums(true).
        ptrClassic.autoRefresh(true);
    }

    @Click
    void imbActionLeftClicked() {
        this.finish();
    }

    @Click
    void imbActionRightClicked() {
        // Opens the player screen with no extras attached.
        startActivity(PlayerActivity_.intent(this.getContext()).get());
    }

    /**
     * Requests the page in currentPage. refresh decides whether the callbacks close the pull
     * header or the load-more footer, and whether the list is replaced or extended.
     */
    private void getAlbums(final boolean refresh) {
        // Keeps the requested page so a late load-more reply can be compared with currentPage.
        final int page = currentPage;
        xmRequest.getAlbumList(getAlbumParams(), new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList albumList) {
                if (refresh) {
                    ptrClassic.refreshComplete();
                } else {
                    itemsAdapter.loadMoreComplete();
                }
                // An empty or null page leaves currentPage and the list unchanged. On a refresh
                // the old items stay on screen. A load-more reply for a page other than the one
                // now awaited (a refresh began meanwhile) is dropped.
                if ((refresh || page == currentPage)
                        && null != albumList && CollectionUtils.isNotEmpty(albumList.getAlbums())) {
                    // Advances only after a non-empty page, so a failed or empty load asks for the
                    // same page again.
                    currentPage++;
                    if (refresh) {
                        XMLYAlbumsActivity.this.albumList.clear();
                    }
                    XMLYAlbumsActivity.this.albumList.addAll(albumList.getAlbums());
                    // Example: with totalPage 3, after page 3 arrives currentPage becomes 4, which
                    // is greater than 3, so the footer shows its end view and load-more stops.
                    if (currentPage > albumList.getTotalPage()) {
                        itemsAdapter.loadMoreEnd(false);
                    } else {
                        itemsAdapter.setEnableLoadMore(true);
                    }
                }
                // Runs on every reply, accepted or not, so the adapter also updates its empty view
                // and footer state.
                itemsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.i(TAG, "失败原因", s);
                if (refresh) {
                    ptrClassic.refreshComplete();
                } else {
                    // Marks the footer as failed; currentPage is unchanged, so a retry requests
                    // the same page.
                    itemsAdapter.loadMoreFail();
                }
                toast(getString(R.string.requestErrorPleaseCheckNetwork));
            }
        });
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            // position indexes albumList, the adapter's data.
            Album album = itemsAdapter.getItem(position);
            // Passes the album id, and its title as the next screen's title.
            XMLYHotTracksActivity_.intent(getContext()).albumId(album.getId()).tagName(album.getAlbumTitle())
                    .start();
        }
    };

    private BaseQuickAdapter.RequestLoadMoreListener loadListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            getAlbums(false);
        }
    };

    /**
     * Resets paging before the request so getAlbumParams asks for page 1; a load-more reply still
     * in flight then fails the page check in onSuccess.
     */
    private PtrHandler refreshHandler = new RecyclerViewPtrHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            currentPage = 1;
            getAlbums(true);
        }
    };

    /**
     * Builds the query for the current page. Example: categoryId 3 and currentPage 2 give
     * category_id=3 and page=2, plus count from the client's default page size.
     */
    private Map<String, String> getAlbumParams() {
        Map<String, String> params = new HashMap<>();
        params.put("category_id", String.valueOf(categoryId));
        params.put("calc_dimension", "1");
        params.put("sort", "desc");
        params.put("page", String.valueOf(currentPage));
        params.put("count", String.valueOf(xmRequest.getDefaultPagesize()));
        return params;
    }

    /**
     * Binds each Album in albumList to one listitem_album_content row.
     */
    public class AlbumsAdapter extends BaseQuickAdapter<Album, BaseViewHolder> {

        public AlbumsAdapter(int layoutResId, List<Album> data) {
            super(layoutResId, data);
        }

        /**
         * Fills one row with the cover, the title and the two count labels.
         */
        @Override
        protected void convert(BaseViewHolder helper, Album item) {
            String picUrl = item.getCoverUrlLarge();
            String txtCount = "节目数: " + item.getIncludeTrackCount();
            String txtPlay = "总播放量：" + item.getPlayCount();

            // Picasso loads only a non-empty cover URL. Without one, a recycled row drops the cover
            // of its previous album and any load still running for it.
            if (!ContentUtil.isEmpty(picUrl)) {
                Picasso.with(XMLYAlbumsActivity.this.getContext()).load(picUrl).into((ImageView) helper.getView(R.id.imvIcon));
            } else {
                Picasso.with(XMLYAlbumsActivity.this.getContext()).cancelRequest((ImageView) helper.getView(R.id.imvIcon));
                helper.setImageDrawable(R.id.imvIcon, null);
            }

            // The text fields are set on every bind, so a recycled row never keeps another album's
            // values.
            helper.setText(R.id.txvName, item.getAlbumTitle());
            helper.setText(R.id.txvCount, txtCount);
            helper.setText(R.id.txvPlay, txtPlay);
        }
    }
}
