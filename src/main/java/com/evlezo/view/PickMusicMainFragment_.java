/*
 * Extends PickMusicMainFragment to bind its three text views and wire their clicks. onCreate
 * registers this object on its own notifier. onCreateView keeps the root view that
 * internalFindViewById searches. onViewCreated fires onViewChanged to bind and wire the views.
 * onDestroyView drops them all again. FragmentBuilder_ creates instances with the arguments it has
 * gathered.
 */
package com.evlezo.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlezo.activity.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PickMusicMainFragment_
	extends PickMusicMainFragment
	implements HasViews, OnViewChangedListener
{

	private View contentView_;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate( Bundle savedInstanceState ){
		// The registration in init_ lands on onViewChangedNotifier_ while it is current. The
		// previous notifier is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById( int id ){
		// This returns null outside the lifetime of the content view.
		return contentView_ == null ? null : (T) contentView_.findViewById(id);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
		// The fragment_pick_music_main layout is inflated only when the parent returns no view.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if ( contentView_ == null ) {
			contentView_ = inflater.inflate(R.layout.fragment_pick_music_main, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// All view references are dropped with the view. A new bound view also needs clearing
		// here.
		contentView_ = null;
		txvSilent = null;
		txvDefault = null;
		txvChoose = null;
	}

	private void init_( Bundle savedInstanceState ){
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ){
		super.onViewCreated(view, savedInstanceState);
		// Binding waits until the view exists.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder(){
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged( HasViews hasViews ){
		txvSilent = (TextView) hasViews.internalFindViewById(R.id.txvSilent);
		txvDefault = (TextView) hasViews.internalFindViewById(R.id.txvDefault);
		txvChoose = (TextView) hasViews.internalFindViewById(R.id.txvChoose);
		// Each click is wired only when its view was found in the layout.
		if ( txvSilent != null ) {
			txvSilent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View view ){
					PickMusicMainFragment_.this.txvSilentClicked();
				}
			});
		}
		if ( txvDefault != null ) {
			txvDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View view ){
					PickMusicMainFragment_.this.txvDefaultClicked();
				}
			});
		}
		if ( txvChoose != null ) {
			txvChoose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View view ){
					PickMusicMainFragment_.this.txvChooseClicked();
				}
			});
		}
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<FragmentBuilder_, PickMusicMainFragment>
	{


		@Override
		public PickMusicMainFragment build(){
			// The arguments are attached to a new instance of this subclass, not the base class.
			PickMusicMainFragment_ fragment_ = new PickMusicMainFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
