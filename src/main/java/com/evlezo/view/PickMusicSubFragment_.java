/*
 * Subclass of PickMusicSubFragment that supplies the view lookup, view binding and construction
 * its base class relies on, using AndroidAnnotations. During onCreate the fragment's own notifier
 * is made current so the fragment registers itself as its listener. Once the view exists,
 * onViewCreated fires that notifier; onViewChanged then looks up the RecyclerView and calls
 * init(). onDestroyView drops both the root view and the bound RecyclerView.
 */
package com.evlezo.view;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlezo.activity.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PickMusicSubFragment_
    extends PickMusicSubFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must wrap init_ so the registration lands on this fragment's notifier;
        // the previous notifier is restored afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no root view is held.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is used as is; the layout is inflated only when it
        // returns null. attachToRoot is false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_pick_music_sub, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        rcvContent = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * build() creates a new instance and hands it whatever arguments the builder collected.
     */
    public static PickMusicSubFragment_ .FragmentBuilder_ builder() {
        return new PickMusicSubFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        rcvContent = ((RecyclerView) hasViews.internalFindViewById(R.id.rcvContent));
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PickMusicSubFragment_ .FragmentBuilder_, PickMusicSubFragment>
    {


        @Override
        public PickMusicSubFragment build() {
            PickMusicSubFragment_ fragment_ = new PickMusicSubFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
