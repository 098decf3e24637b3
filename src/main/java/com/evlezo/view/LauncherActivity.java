/*
 * Runs the launch screen: it fetches an ad list and a click-through link in parallel, then shows
 * either a cached video or an image banner. Preferences hold the last ad time and the date an ad
 * was last shown, so an unchanged ad appears at most once per day. Leaving goes through toHome,
 * which opens HomeActivity_ with isLaunching set and finishes this screen. toHome is called from
 * the next and close buttons, the browser result after the video, and the failure cases at the
 * video's end.
 */
package com.evlezo.view;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.evlezo.activity.R;
import com.evlezo.component.GrayService;
import com.evlezo.component.preferences.AppPreferences_;
import com.evlezo.component.widget.TextureVideoView;
import com.evlezo.net.ADResult;
import com.evlezo.net.AppNetService;
import com.evlezo.net.RemoteUrl;
import com.evlezo.net.RemoteUrlResult;
import com.squareup.picasso.Picasso;
import com.vincan.medialoader.DownloadManager;

import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import evdenix.me.base.component.AppService;
import evdenix.me.base.component.BaseActivity;
import evdenix.me.base.net.DefaultSubscriber;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.base.utils.NetworkUtil;

@EActivity(R.layout.activity_launcher)
public class LauncherActivity extends BaseActivity {

    private static final String TAG = "LauncherActivity";
    @ViewById
    BGABanner bnrAd;
    @ViewById
    Button btnNext;

    @ViewById
    ProgressBar pgbLoading;

    @ViewById
    TextView imvClose;

    @ViewById
    TextView txvTitle;

    @ViewById
    RelativeLayout panelNormal;

    @ViewById
    TextureVideoView vdvVideo;
    @Pref
    AppPreferences_ pref;

    /**
     * Request code for the browser opened after the video; its result leads to toHome whatever the
     * result code.
     */
    public static final int REQUEST_AD_SHOW = 1;
    /**
     * Filled asynchronously by getLink; until it arrives, ad taps do nothing and the video end
     * goes straight home.
     */
    private RemoteUrl remoteUrl;

    @AfterViews
    void init() {

        // Both requests run concurrently, so their responses may arrive in either order.
        getAD();
        getLink();

        String name = pref.lastConnectedDeviceName().get();

        // A saved device name with this prefix swaps the button text and background; an empty name
        // keeps the defaults.
        if (!ContentUtil.isEmpty(name) && name.startsWith("YOUKAIN")) {
            btnNext.setText(R.string.activeFan);
            panelNormal.setBackgroundResource(R.drawable.bg_launcher2);
        }

        startDaemonService();
        AppService.startUploadUpdateInApp(context);
        AppService.startSettingAlarm(getContext());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Taps on a banner page or on the video both open the link through toViewAd.
        bnrAd.setDelegate((banner, view, model, position) -> toViewAd());


        vdvVideo.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);

        vdvVideo.setOnClickListener(v -> toViewAd());
    }

    @Override
    protected void onPause() {
        vdvVideo.pause();
        super.onPause();


    }

    @Override
    protected void onResume() {
        super.onResume();

        vdvVideo.play();
    }

    @OnActivityResult(REQUEST_AD_SHOW)
    void onResultAdShow(int resultCode) {
        toHome();
    }

    @Click
    void btnNextClicked() {

        toHome();
    }

    @Click
    void imvCloseClicked() {
        toHome();
    }


    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
     */
    private void setButtonVisibility(boolean visibility) {
        if (visibility) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
        }
    }

    private void startDaemonService() {

        Intent intent = new Intent(getApplicationContext(), GrayService.class);

        startService(intent);
    }

    /**
     * Number of image pages after filtering, written by getAD and read by the page listener to
     * find the last page.
     */
    int imageCount = 0;

    private void getAD() {

        Retrofit retrofit = NetworkUtil.baseRetrofit("http://api.vendor.example:8080/app/");

        AppNetService appNetService = retrofit.create(AppNetService.class);


        appNetService.adimage("2").enqueue(new retrofit2.Callback<ADResult>() {
            @Override
            public void onResponse(Call<ADResult> call, Response<ADResult> response) {
                // A null response, a null body or an empty picture list takes the onFailure path
                // in the else branch below.
                if (response != null && response.body() != null && CollectionUtils.isNotEmpty(response.body().getPics())) {

                    boolean adImageChanged = false;
                    // Compared with the stored time, default 0: stored 100 and received 120 marks
                    // the ad changed and stores 120, so it shows even if an ad was already shown
                    // today.
                    long adtime = Long.valueOf(response.body().getTime());

                    if (adtime != pref.adTime().getOr(0L)) {
                        adImageChanged = true;
                        pref.adTime().put(adtime);
                    }

                    // Today's date in ContentUtil's format, compared as text with lastAdDate.
                    String date = ContentUtil.DATE_FORMATER.format(new Date());

                    // show the ad when it changed or has not been shown today
                    if (adImageChanged || !date.equals(pref.lastAdDate().get())) {


                        List<String> list = response.body().getPics();

                        // Only a list with exactly one entry ending in mp4 counts as a video;
                        // longer lists go to the banner even if they contain videos.
                        boolean isVideo = IterableUtils.size(list) == 1 && list.get(0).endsWith("mp4");

                        if (isVideo) {

                            String url = "http://api.vendor.example:8080/app/" + list.get(0);

                            // The video plays only from the download cache; a launch that finds it
                            // uncached starts the download and shows the next button instead.
                            if (DownloadManager.getInstance(context).isCached(url)) {

                                // The date is recorded only once the video can play, so an
                                // uncached video does not count as shown and a later launch that
                                // day tries again.
                                pref.lastAdDate().put(date);


                                panelNormal.setVisibility(View.GONE);
                                bnrAd.setVisibility(View.GONE);

                                vdvVideo.setDataSource(DownloadManager.getInstance(context).getCacheFile(url).getPath());
                                vdvVideo.setLooping(false);

                                vdvVideo.setListener(new TextureVideoView.MediaPlayerListener() {
                                    @Override
                                    public void onVideoPrepared() {
                                        // The spinner shown after play() stays until the player
                                        // reports the video is prepared.
                                        pgbLoading.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onVideoEnd() {
                                        // The video's end opens the link for a result or goes
                                        // home, so the screen does not wait for a tap.
                                        toViewAdAfterVideoEnd();
                                    }
                                });

                                vdvVideo.play();

                                pgbLoading.setVisibility(View.VISIBLE);

                            } else {

                                DownloadManager.getInstance(context).enqueue(new DownloadManager.Request(url));

                                setButtonVisibility(true);

                            }


                        } else {
                            pref.lastAdDate().put(date);


                            panelNormal.setVisibility(View.GONE);


                            // Removes mp4 entries from the response list in place: [a.jpg, b.mp4,
                            // c.jpg] becomes [a.jpg, c.jpg], so imageCount is 2.
                            CollectionUtils.filterInverse(list, t -> t.endsWith("mp4"));
                            imageCount = list.size();


                            bnrAd.setAdapter(new BannerAdapter());


                            bnrAd.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {

                                    // The next button appears only on the last page, index
                                    // imageCount - 1 (page 1 of two), and hides again when the
                                    // user swipes back.
                                    if (position == imageCount - 1) {
                                        setButtonVisibility(true);
                                    } else {
                                        setButtonVisibility(false);
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });


                            // Each remaining entry becomes one page, filled by BannerAdapter.
                            bnrAd.setData(R.layout.item_launcher_image, list, null);

                        }


                    } else {
                        LogUtils.i(TAG, "广告失效不显示广告");
                        // The ad is unchanged and was already shown today, so it is skipped and
                        // the user can continue at once.
                        setButtonVisibility(true);
                    }

                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ADResult> call, Throwable t) {
                LogUtils.i(TAG, "获取图片失败");
                // With no ad to show, the next button is made visible so the user can continue.
                setButtonVisibility(true);
            }
        });
    }


    private void getLink() {
        Retrofit retrofit = NetworkUtil.baseRetrofit("http://api.vendor.example:8080/app/");
        AppNetService appNetService = retrofit.create(AppNetService.class);
        // Fetched on an io thread and delivered on the main thread; bindToLifecycle ties the
        // subscription to this activity.
        appNetService.remoteUrList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new DefaultSubscriber<RemoteUrlResult>() {
                    @Override
                    public void onNext(RemoteUrlResult remoteUrlResult) {
                        super.onNext(remoteUrlResult);

                        // Only the first entry is used; a null or empty list leaves remoteUrl
                        // unchanged.
                        if (remoteUrlResult != null && remoteUrlResult.getList() != null && remoteUrlResult.getList().size() > 0) {
                            remoteUrl = remoteUrlResult.getList().get(0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }


    /**
     * Used for taps: a missing link, a non-web scheme or no handling app leaves the user on this
     * screen.
     */
    private void toViewAd() {

        if (remoteUrl == null) {
            return;
        }

        Uri uri = Uri.parse(remoteUrl.getUrl());
        if (!isWebUri(uri)) {
            return;
        }

        Intent intent = new Intent();

        // CATEGORY_BROWSABLE limits matching activities to those that declare they can be opened
        // from a link.
        intent.setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(uri);

        // startActivity throws when no activity handles the intent; that case shows a toast
        // instead of crashing.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("未安装浏览器");
        }
    }

    /**
     * Counterpart of toViewAd for the video's end: each failing case calls toHome, and on success
     * the REQUEST_AD_SHOW result goes home later.
     */
    private void toViewAdAfterVideoEnd() {

        if (remoteUrl == null) {
            toHome();
            return;
        }

        Uri uri = Uri.parse(remoteUrl.getUrl());
        if (!isWebUri(uri)) {
            toHome();
            return;
        }

        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(uri);

        try {
            startActivityForResult(intent, REQUEST_AD_SHOW);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort("未安装浏览器");
            toHome();
        }
    }


    /**
     * Accepts only http or https in any letter case, e.g. HTTPS; a URI with no scheme gives null,
     * which matches neither.
     */
    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void toHome() {

        // Stops the video first so playback does not continue behind the home screen.
        vdvVideo.stop();

        // isLaunching true is passed to the home screen; finish removes this screen so back does
        // not return to it.
        HomeActivity_.intent(getContext()).isLaunching(true)
                .start();

        LauncherActivity.this.finish();
    }

    @Click
    void panelNormalClicked() {


    }

    /**
     * Loads each banner entry as a path appended to the API base address.
     */
    private class BannerAdapter implements BGABanner.Adapter<ImageView, String> {


        /**
         * Screen size is read once when the adapter is created; each image is resized to it and
         * center-cropped to fill the page.
         */
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        @Override
        public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable String model, int position) {
            Picasso.with(context).load("http://api.vendor.example:8080/app/" + model)
                    .resize(width, height)
                    .centerCrop()
                    .into(itemView);
        }

    }


}
