package evdenix.me.base.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.evlezo.activity.R;

/**
 * The app's load-more footer: a spinner while loading, "tap to retry" after a failure and "no
 * more" at the end.
 */
public class AppLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_app_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.panelLoadMoreLoading;
    }

    @Override
    public int getLoadFailViewId() {
        return R.id.txvLoadMoreFail;
    }

    @Override
    public int getLoadEndViewId() {
        return R.id.txvLoadMoreEnd;
    }
}
