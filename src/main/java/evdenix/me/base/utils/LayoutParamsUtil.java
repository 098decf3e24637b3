package evdenix.me.base.utils;

import android.view.ViewGroup;

/**
 * Changes a view's layout params in place and hands them back for setLayoutParams.
 */
public class LayoutParamsUtil {

    public static ViewGroup.LayoutParams setHeight(ViewGroup.LayoutParams params, int height) {
        params.height = height;
        return params;
    }
}
