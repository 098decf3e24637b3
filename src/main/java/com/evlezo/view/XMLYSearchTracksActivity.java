/*
 * Searches an online audio catalogue for tracks or albums matching a query key, shows the results
 * in a paged list with pull-to-refresh and load-more, and plays a track or opens an album when a
 * row is tapped. Submitting a query, clearing it or switching the album/track radio group calls
 * ptrClassic.autoRefresh, whose handler resets currentPage and calls doSearch(true); reaching the
 * list end calls doSearch(false) instead. doSearch builds request parameters from key, categoryId
 * and currentPage and fills dataList, the same list TracksAdapter renders, so clearing or
 * appending it and notifying the adapter redraws the rows. Tapping a track hands every listed
 * track to MusicLoader and plays the tapped one through the bound MusicService.
 */
package com.evlezo.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.IBinder;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evlezo.activity.R;
import com.evlezo.utils.MusicUtils;
import com.squareup.picasso.Picasso;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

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

@EActivity(R.layout.activity_xmly_search_list)
public class XMLYSearchTracksActivity extends BaseActivity {
  private static final String TAG = "XMLYSearchTracksActivity";

  /**
   * Query text; set from an extra, from a submitted search, or reset to empty by the close button.
   * While empty, doSearch sends no request and empties the list.
   */
  @Extra
  String key = "";

  /**
   * When non-zero it is sent as the category_id filter; zero searches all categories.
   */
  @Extra
  long categoryId;

  @Extra
  long categoryName;

  @ViewById
  ImageButton imbActionLeft, imbActionRight;

  @ViewById
  Toolbar barTitle;

  @ViewById
  TextView txvTitle;

  @ViewById
  RecyclerView rcvContent;

  @ViewById
  PtrClassicFrameLayout ptrClassic;

  @ViewById(R.id.rgpSearch)
  RadioGroup rgpSearch;

  @ViewById
  AppCompatRadioButton rbnAlbum, rbnTrack;

  @ViewById(R.id.srvFilter)
  SearchView srvFilter;

  /**
   * Text field inside the SearchView, looked up by id so the close button can clear its text.
   */
  private SearchView.SearchAutoComplete filterSearchAC;

  /**
   * Holds dataList itself, so the callbacks change dataList and then call notifyDataSetChanged
   * instead of handing the adapter a new list.
   */
  private TracksAdapter itemsAdapter;
  /**
   * 喜马拉雅网络请求对象
   */
  private CommonRequest xmRequest;
  /**
   * 分页，从1开始
   */
  private int currentPage = 1;

  /**
   * 数据的代表是Album和Track
   */
  private List<Object> dataList = new ArrayList();
  /**
   * 绑定声音播放服务
   */
  private MusicService musicService;
  /**
   * Stores the bound MusicService once the bind made in init completes; musicService is only
   * assigned here.
   */
  private ServiceConnection conn = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      musicService = ((MusicService.MusicServiceBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
  };

  /**
   * 点击条目跳转的点击回调
   */
  private OnItemClickListener itemClickListener = new OnItemClickListener() {
    @Override
    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
      // Positions index the adapter's data, which is dataList.
      Object object = itemsAdapter.getItem(position);
      if (object instanceof Album) {
        // An album opens the hot-tracks screen, passing the album id and title as extras.
        XMLYHotTracksActivity_.IntentBuilder_ intentBuilder_ = XMLYHotTracksActivity_.intent(getContext());
        Album album = (Album) object;
        intentBuilder_
          .albumId(album.getId())
          .tagName(album.getAlbumTitle())
          .start();
      } else {
        Track track = (Track) object;
        // Only Track entries are copied, so the playlist holds no albums even if dataList mixes
        // both kinds.
        List<Track> trackList = new ArrayList();
        for (Object x : dataList) {
          if (x instanceof Track) {
            trackList.add((Track) x);
          }
        }
        // Replaces the player's cloud list with all listed tracks, then plays the tapped one
        // looked up by its dataId. Example: three tracks listed and the second tapped gives a
        // three-item list with the second playing.
        MusicLoader.setCloudMusicList(MusicUtils.trackListToMusicInfoList(trackList));
        musicService.play(MusicLoader.findCloudMusicInfoById(track.getDataId()));
        startActivity(PlayerActivity_.intent(getContext()).get());
      }
    }
  };
  /**
   * 加载更多处理回调
   */
  private BaseQuickAdapter.RequestLoadMoreListener loadListener = new BaseQuickAdapter.RequestLoadMoreListener() {
    @Override
    public void onLoadMoreRequested() {
      // Appends the page in currentPage, which the previous successful reply already advanced.
      doSearch(false);
    }
  };

  /**
   * 下拉刷新处理回调
   */
  private PtrHandler refreshHandler = new RecyclerViewPtrHandler() {
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
      // getSearchParams reads currentPage, so it must be reset before doSearch sends page 1.
      currentPage = 1;
      doSearch(true);
    }
  };

  /**
   * Runs once the views are bound, so every view field used here is already set.
   */
  @AfterViews
  void init() {
    txvTitle.setText("搜索");
    Intent intent = new Intent(getContext(), MusicService.class);
    // The service is started as well as bound, so it keeps running after unbindService in
    // onDestroy.
    startService(intent);
    bindService(intent, conn, Context.BIND_AUTO_CREATE);

    // Must be set before any search, since getSearchParams reads its default page size.
    xmRequest = AppApplication.getXmRequest(this);
    rcvContent.setLayoutManager(new LinearLayoutManager(getContext()));
    // 分割线
    rcvContent.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    // Adapter
    itemsAdapter = new TracksAdapter(R.layout.listitem_track_content, dataList);
    // 自定义加载更多View
    itemsAdapter.setLoadMoreView(new AppLoadMoreView());
    // 加载更多监听
    itemsAdapter.setOnLoadMoreListener(loadListener, rcvContent);
    // 默认显示的View
    itemsAdapter.setEmptyView(R.layout.empty_local_music, rcvContent);
    // 下拉刷新监听器
    ptrClassic.setPtrHandler(refreshHandler);
    // 下拉刷新UI
    ((TextView) ptrClassic.findViewById(R.id.ptr_classic_header_rotate_view_header_title)).setTextColor(Color.WHITE);
    rcvContent.setAdapter(itemsAdapter);
    rcvContent.addOnItemTouchListener(itemClickListener);

    // Looks up the SearchView's internal text field by its id.
    filterSearchAC = (SearchView.SearchAutoComplete) srvFilter.findViewById(R.id.search_src_text);
    srvFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // The new key takes effect through the refresh, which resets the page and clears the old
        // results. Returning false leaves the SearchView's default submit handling in place.
        key = query;
        ptrClassic.autoRefresh(true);
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        return false;
      }
    });

    srvFilter.findViewById(R.id.search_close_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With key empty, the refresh below ends in doSearch's empty-key branch and clears the
        // list.
        filterSearchAC.setText("");
        key = "";
        //刷新
        ptrClassic.autoRefresh(true);
        //隐藏软键盘
        hideSoftKeyboard();
      }
    });
    // 下拉刷新UI
    ((TextView) ptrClassic.findViewById(R.id.ptr_classic_header_rotate_view_header_last_update)).setTextColor(Color.WHITE);
    rgpSearch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Any change of album/track selection reloads from page 1, so results of the other type
        // don't stay.
        ptrClassic.autoRefresh(true);
      }
    });
  }

  private String getCustomTitle() {
    String custom = "搜索到‘" + key + "’的音乐";
    if (categoryId == 0) {
      custom = "从类别[" + categoryName + "]中搜索到‘" + key + "’的音乐";
    }
    return custom;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the bindService call in init.
    unbindService(conn);
  }

  @Click
  void imbActionLeftClicked() {
    finish();
  }

  @Click
  void imbActionRightClicked() {
    // Opens the player screen without changing what is playing.
    startActivity(PlayerActivity_.intent(getContext()).get());
  }

  /**
   * 搜索结果
   */
  private void doSearch(final boolean refresh) {
    // Empty key: stop whichever indicator is running, empty the list and skip the request.
    if (ContentUtil.isEmpty(key)) {
      if (refresh) {
        ptrClassic.refreshComplete();
      } else {
        itemsAdapter.loadMoreComplete();
      }
      dataList.clear();
      itemsAdapter.notifyDataSetChanged();
      return;
    }
    // Remembers which page this request asks for, so the reply can be checked against currentPage
    // when it arrives.
    final int page = currentPage;
    // Any selection other than rbnTrack, including none, searches albums.
    boolean isTrack = rgpSearch.getCheckedRadioButtonId() == R.id.rbnTrack;
    if (isTrack) {
      // getSearchParams reads currentPage now, at request time, not when the reply arrives.
      xmRequest.getSearchedTracks(getSearchParams(), new IDataCallBack<SearchTrackList>() {
        @Override
        public void onSuccess(SearchTrackList trackList) {
          if (refresh) {
            ptrClassic.refreshComplete();
          } else {
            itemsAdapter.loadMoreComplete();
          }
          // A refresh empties the list even when nothing is found, so no rows of an earlier key
          // or type stay. An empty or null result leaves currentPage as it was, and a load-more
          // reply for a page other than the one now awaited (a refresh began meanwhile) is dropped.
          if (refresh) {
            dataList.clear();
          }
          if ((refresh || page == currentPage) && trackList != null && CollectionUtils.isNotEmpty(trackList.getTracks())) {
            currentPage++;
            dataList.addAll(trackList.getTracks());

            // Example: getTotalPage() is 3; after page 3 succeeds currentPage is 4, which is above
            // 3, so load-more ends.
            if (currentPage > trackList.getTotalPage()) {
              itemsAdapter.loadMoreEnd(false);
            } else {
              // Turns load-more back on after an earlier search ended it.
              itemsAdapter.setEnableLoadMore(true);
            }
          }
          itemsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int code, String message) {
          // Neither dataList nor currentPage changes on error, so a failed load-more asks for the
          // same page when retried.
          LogUtils.i(TAG, "失败原因", message);
          if (refresh) {
            ptrClassic.refreshComplete();
          } else {
            itemsAdapter.loadMoreFail();
          }
          toast(getString(R.string.requestErrorPleaseCheckNetwork));
        }
      });
    } else {
      // Album search; its reply handling matches the track branch but adds Album objects.
      xmRequest.getSearchedAlbums(getSearchParams(), new IDataCallBack<SearchAlbumList>() {
        @Override
        public void onSuccess(SearchAlbumList searchAlbumList) {
          if (refresh) {
            ptrClassic.refreshComplete();
          } else {
            itemsAdapter.loadMoreComplete();
          }
          if (refresh) {
            dataList.clear();
          }
          // The same page check as the track branch: stale load-more replies are dropped and empty
          // results don't advance the page.
          if ((refresh || page == currentPage) && searchAlbumList != null && CollectionUtils.isNotEmpty(searchAlbumList.getAlbums())) {
            currentPage++;
            dataList.addAll(searchAlbumList.getAlbums());

            if (currentPage > searchAlbumList.getTotalPage()) {
              itemsAdapter.loadMoreEnd(false);
            } else {
              itemsAdapter.setEnableLoadMore(true);
            }
          }
          itemsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int code, String message) {
          LogUtils.i(TAG, "失败原因", message);
          if (refresh) {
            ptrClassic.refreshComplete();
          } else {
            itemsAdapter.loadMoreFail();
          }
          toast(getString(R.string.requestErrorPleaseCheckNetwork));
        }
      });
    }
  }

  /**
   * 搜索过滤条件
   */
  private Map<String, String> getSearchParams() {
    // A new map on each call. Example: key "jazz", categoryId 0 and currentPage 2 give q=jazz,
    // page=2, count equal to the default page size, plus calc_dimension, and no category_id.
    Map<String, String> params = new HashMap();
    if (categoryId != 0) {
      params.put("category_id", String.valueOf(categoryId));
    }
    params.put("calc_dimension", String.valueOf(3));
    params.put("q", key);
    params.put("page", String.valueOf(currentPage));
    params.put("count", String.valueOf(xmRequest.getDefaultPagesize()));
    return params;
  }

  /**
   * One row layout serves both Track and Album items. As an inner class it reaches the activity's
   * context for Picasso.
   */
  public class TracksAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    public TracksAdapter(@LayoutRes int layoutResId, @Nullable List<Object> data) {
      super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
      if (item instanceof Track) {
        Track track = (Track) item;
        String icon = track.getCoverUrlLarge();
        // The announcer's nickname is shown when there is one; otherwise the track's tags are
        // shown.
        String intro = (track.getAnnouncer() == null) ? track.getTrackTags() : track.getAnnouncer().getNickname();
        // The icon is loaded only when a cover URL exists. Without one, a recycled row drops the
        // cover of its previous item and any load still running for it.
        if (!ContentUtil.isEmpty(icon)) {
          Picasso.with(XMLYSearchTracksActivity.this.getContext())
            .load(icon)
            .into(helper.<ImageView>getView(R.id.imvIcon));
        } else {
          Picasso.with(XMLYSearchTracksActivity.this.getContext()).cancelRequest(helper.<ImageView>getView(R.id.imvIcon));
          helper.setImageDrawable(R.id.imvIcon, null);
        }
        helper
          .setText(R.id.txvName, track.getTrackTitle())
          .setText(R.id.txvIntro, intro);
      } else if (item instanceof Album) {
        Album album = (Album) item;
        String icon = album.getCoverUrlLarge();
        // Albums show their total play count as the intro line.
        String intro = "总播放量：" + album.getPlayCount();
        if (!ContentUtil.isEmpty(icon)) {
          Picasso.with(XMLYSearchTracksActivity.this.getContext())
            .load(icon)
            .into(helper.<ImageView>getView(R.id.imvIcon));
        } else {
          Picasso.with(XMLYSearchTracksActivity.this.getContext()).cancelRequest(helper.<ImageView>getView(R.id.imvIcon));
          helper.setImageDrawable(R.id.imvIcon, null);
        }
        helper
          .setText(R.id.txvName, album.getAlbumTitle())
          .setText(R.id.txvIntro, intro);
      }
    }
  }
}
