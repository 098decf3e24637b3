package evdenix.me.base.component;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Base of the fragments a {@link BaseHostActivity} switches between.
 */
public class BaseFragment extends Fragment {

    protected BaseHostActivity hostActivity;
    /** Copy of {@link #getFragmentIndex()}, read by the host to pick the slide direction. */
    protected float fragmentIndex;
    /** True from onViewCreated to onDestroyView. */
    protected boolean viewAvailable;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseHostActivity) {
            hostActivity = (BaseHostActivity) context;
        }
        fragmentIndex = getFragmentIndex();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewAvailable = true;
    }

    @Override
    public void onDestroyView() {
        viewAvailable = false;
        super.onDestroyView();
    }

    public BaseHostActivity getHostActivity() {
        return hostActivity;
    }

    /**
     * Fragments further along the app's flow have higher indexes; moving to a higher one slides in
     * from the right (or bottom).
     */
    public float getFragmentIndex() {
        return 0;
    }

    /** Called when this fragment becomes the one shown: puts its items in the action bar. */
    public void customizeActionBar() {
    }

    /** Called when this fragment stops being the one shown: takes its items out again. */
    public void clearActionBar() {
    }

    /**
     * @return true when the back press was handled here
     */
    public boolean onBack() {
        return false;
    }

    public void toast(CharSequence text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void toast(@StringRes int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void hideSoftInput() {
        View view = getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean detectClickEvent(View view, MotionEvent event) {
        return ((BaseActivity) getActivity()).detectClickEvent(view, event);
    }
}
