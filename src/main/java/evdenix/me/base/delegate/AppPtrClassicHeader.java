/*
 * A pull-to-refresh header driven by PtrFrameLayout through its UI-handler callbacks. It switches
 * between an arrow (rotateView) and a spinner, and it sets the title from string resource ids that
 * the chained setters can replace. onUIRefreshComplete records the time, and the next
 * onUIRefreshPrepare or onUIRefreshBegin shows how long ago that was. lastUpdateTime is shared by
 * these callbacks and starts at -1.
 */
package evdenix.me.base.delegate;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.R;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The classic pull-to-refresh header (arrow, spinner, title and time of the last refresh) with
 * texts the app chooses. Add it as header view and as UI handler of the PtrFrameLayout.
 */
public class AppPtrClassicHeader extends FrameLayout implements PtrUIHandler {

    @StringRes
    private int pullDownTextRes = R.string.cube_ptr_pull_down;
    @StringRes
    private int pullDownToRefreshTextRes = R.string.cube_ptr_pull_down_to_refresh;
    @StringRes
    private int releaseToRefreshTextRes = R.string.cube_ptr_release_to_refresh;
    @StringRes
    private int refreshingTextRes = R.string.cube_ptr_refreshing;
    @StringRes
    private int refreshCompleteTextRes = R.string.cube_ptr_refresh_complete;
    @StringRes
    private int lastUpdateTextRes = R.string.cube_ptr_last_update;
    @StringRes
    private int hoursAgoTextRes = R.string.cube_ptr_hours_ago;
    @StringRes
    private int minutesAgoTextRes = R.string.cube_ptr_minutes_ago;
    @StringRes
    private int secondsAgoTextRes = R.string.cube_ptr_seconds_ago;

    private final TextView txvTitle;
    private final TextView txvLastUpdate;
    private final View rotateView;
    private final View progressBar;

    /** When the last refresh completed, or -1 before the first one. */
    private long lastUpdateTime = -1;

    public AppPtrClassicHeader(Context context) {
        super(context);
        // Inflating with this frame as the root attaches the library's classic layout to it, and
        // the four views below are looked up in that layout.
        View header = LayoutInflater.from(context).inflate(R.layout.cube_ptr_classic_default_header, this);
        txvTitle = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        txvLastUpdate = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_last_update);
        rotateView = header.findViewById(R.id.ptr_classic_header_rotate_view);
        progressBar = header.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
        // Both the arrow and the spinner start hidden, with the arrow unrotated, until a pull
        // begins.
        resetView();
    }

    /**
     * The setters chain and only store an id. Each text is read when a callback sets the title, so
     * a change applies from the next callback on.
     */
    public AppPtrClassicHeader setPullDownTextRes(@StringRes int resId) {
        pullDownTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setPullDownToRefreshTextRes(@StringRes int resId) {
        pullDownToRefreshTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setReleaseToRefreshTextRes(@StringRes int resId) {
        releaseToRefreshTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setRefreshingTextRes(@StringRes int resId) {
        refreshingTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setRefreshCompleteTextRes(@StringRes int resId) {
        refreshCompleteTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setLastUpdateTextRes(@StringRes int resId) {
        lastUpdateTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setHoursAgoTextRes(@StringRes int resId) {
        hoursAgoTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setMinutesAgoTextRes(@StringRes int resId) {
        minutesAgoTextRes = resId;
        return this;
    }

    public AppPtrClassicHeader setSecondsAgoTextRes(@StringRes int resId) {
        secondsAgoTextRes = resId;
        return this;
    }

    /**
     * Shared by the constructor and onUIReset, so every new pull starts from an upright, hidden
     * arrow.
     */
    private void resetView() {
        rotateView.setRotation(0);
        rotateView.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetView();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        rotateView.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
        // In pull-to-refresh mode the refresh starts as soon as the line is crossed, so the title
        // offers "pull down to refresh" instead of plain "pull down".
        txvTitle.setText(frame.isPullToRefresh() ? pullDownToRefreshTextRes : pullDownTextRes);
        showLastUpdate();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        rotateView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
        txvTitle.setText(refreshingTextRes);
        showLastUpdate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        rotateView.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
        txvTitle.setText(refreshCompleteTextRes);
        // The time is taken when a refresh ends, so the next pull counts the "ago" from the end of
        // this refresh.
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * While the finger pulls, crossing the refresh line turns the arrow and the title to "release";
     * going back above it turns them back.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // The title only changes while the finger is down and the frame is still preparing.
        // Release animations and a running refresh leave it alone.
        if (!isUnderTouch || status != PtrFrameLayout.PTR_STATUS_PREPARE) {
            return;
        }
        int offsetToRefresh = frame.getOffsetToRefresh();
        int currentPos = indicator.getCurrentPosY();
        int lastPos = indicator.getLastPosY();
        // A crossing is found by comparing the last and current positions with the line. With a
        // line at 120, a move from 125 to 118 crosses upward and sets the arrow back to 0. A move
        // from 115 to 130 crosses downward and turns it to 180. Landing exactly on 120 matches
        // neither branch, and the next move from 120 then fires.
        if (currentPos < offsetToRefresh && lastPos >= offsetToRefresh) {
            rotateView.setRotation(0);
            txvTitle.setText(frame.isPullToRefresh() ? pullDownToRefreshTextRes : pullDownTextRes);
        } else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
            rotateView.setRotation(180);
            // Pull-to-refresh mode has no release step, so only the arrow turns and the title
            // stays as it is.
            if (!frame.isPullToRefresh()) {
                txvTitle.setText(releaseToRefreshTextRes);
            }
        }
    }

    /** "last update: 5 minutes ago"; hidden before the first refresh. */
    private void showLastUpdate() {
        // -1 means no refresh has completed yet, so the line stays hidden.
        if (lastUpdateTime < 0) {
            txvLastUpdate.setVisibility(GONE);
            return;
        }
        // Integer division truncates. 150 s shows as 2 minutes, and 3,725,000 ms gives 3725 s,
        // which is at least 3600 and so shows as 1 hour.
        long seconds = (System.currentTimeMillis() - lastUpdateTime) / 1000;
        String ago;
        if (seconds < 60) {
            // The count is joined to the resource text with no separator in between.
            ago = seconds + getContext().getString(secondsAgoTextRes);
        } else if (seconds < 60 * 60) {
            ago = seconds / 60 + getContext().getString(minutesAgoTextRes);
        } else {
            ago = seconds / 3600 + getContext().getString(hoursAgoTextRes);
        }
        // The "last update" text comes first, followed by the count and its unit.
        txvLastUpdate.setText(getContext().getString(lastUpdateTextRes) + ago);
        txvLastUpdate.setVisibility(VISIBLE);
    }
}
