package evdenix.me.base.net;

import com.blankj.utilcode.util.LogUtils;

import rx.Subscriber;

/**
 * A subscriber that does nothing by default: subclasses override only what they need. Errors are
 * logged, so a failed request never crashes the app.
 */
public class DefaultSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.e("DefaultSubscriber", e);
    }

    @Override
    public void onNext(T t) {
    }
}
