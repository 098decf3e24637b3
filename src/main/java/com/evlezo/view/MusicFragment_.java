/*
 * Extends MusicFragment to bind its views, read its toLocalMusic argument, build its preferences
 * and listen for the new-song broadcast. onCreate registers this object as listener on its own
 * view notifier. onViewCreated then fires onViewChanged, which binds every view field, wires both
 * action buttons and finally calls init(). The receiver lives from onCreate to onDestroy.
 * doMusicRefresh and onRequestPermissionsResult share a flag that routes each refresh through
 * MusicFragmentPermissionsDispatcher before the parent's refresh runs. FragmentBuilder_ writes the
 * argument that injectFragmentArguments_ reads back.
 */
package com.evlezo.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evlezo.activity.R;
import com.evlezo.component.preferences.AppPreferences_;
import com.youth.banner.Banner;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MusicFragment_ extends MusicFragment
	implements HasViews, OnViewChangedListener
{

	public final static String TO_LOCAL_MUSIC_ARG = "toLocalMusic";

	private View contentView_;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final IntentFilter intentFilter1_ = new IntentFilter();

	/**
	 * This forwards every matching broadcast to receiveNewSong. The only action it matches is the
	 * one added in init_.
	 */
	private final BroadcastReceiver receiveNewSongReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ){
			MusicFragment_.this.receiveNewSong(intent);
		}
	};
	/**
	 * The flag is true while a refresh is waiting on the permission check. It is cleared when the
	 * refresh finally runs and after each permission result.
	 */
	private boolean permissionDispatcherCalled_;

	@Override
	public void onCreate( Bundle savedInstanceState ){
		// This makes onViewChangedNotifier_ the current notifier, so the registration in init_
		// attaches to this instance. The previous notifier is restored at the end of onCreate.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		// The filter already holds its action, because init_ ran first. The matching unregister is
		// in onDestroy.
		getActivity().registerReceiver(receiveNewSongReceiver_, intentFilter1_);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T internalFindViewById( int id ){
		// Before onCreateView or after onDestroyView this returns null, which is why onViewChanged
		// checks each button for null.
		return contentView_ == null ? null : (T) contentView_.findViewById(id);
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ){
		// The parent's view is used when it returns one. The fragment_music layout is inflated
		// only when it returns null.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if ( contentView_ == null ) {
			contentView_ = inflater.inflate(R.layout.fragment_music, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Once the view is gone, every bound field is dropped so that no stale views are kept. A
		// new bound field has to be added here as well.
		contentView_ = null;
		barTitle = null;
		panelSecondary = null;
		rgpMusicType = null;
		rbnLocalMusic = null;
		rbnCloudMusic = null;
		imbActionRight = null;
		imbActionLeft = null;
		ptrLocalMusic = null;
		panelLocalMusic = null;
		panelCloudMusic = null;
		edtSearch = null;
		grvItems = null;
		rcvLocalMusic = null;
		banImages = null;
		srvFilter = null;
	}

	private void init_( Bundle savedInstanceState ){
		appPref = new AppPreferences_(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Arguments are read before super.onCreate, so the parent already sees toLocalMusic.
		injectFragmentArguments_();
		intentFilter1_.addAction("com.evlezo.activity.actions.ACTION_NEW_SONG");
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ){
		super.onViewCreated(view, savedInstanceState);
		// View binding happens here, after the view exists, and not in onCreate.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder(){
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged( HasViews hasViews ){
		barTitle = (Toolbar) hasViews.internalFindViewById(R.id.barTitle);
		panelSecondary = (ViewGroup) hasViews.internalFindViewById(R.id.panelSecondary);
		rgpMusicType = (RadioGroup) hasViews.internalFindViewById(R.id.rgpMusicType);
		rbnLocalMusic = (RadioButton) hasViews.internalFindViewById(R.id.rbnLocalMusic);
		rbnCloudMusic = (RadioButton) hasViews.internalFindViewById(R.id.rbnCloudMusic);
		imbActionRight = (ImageButton) hasViews.internalFindViewById(R.id.imbActionRight);
		imbActionLeft = (ImageButton) hasViews.internalFindViewById(R.id.imbActionLeft);
		ptrLocalMusic = (PtrFrameLayout) hasViews.internalFindViewById(R.id.ptrLocalMusic);
		panelLocalMusic = hasViews.internalFindViewById(R.id.panelLocalMusic);
		panelCloudMusic = hasViews.internalFindViewById(R.id.panelCloudMusic);
		edtSearch = (SearchView) hasViews.internalFindViewById(R.id.edtSearch);
		grvItems = (GridView) hasViews.internalFindViewById(R.id.grvItems);
		rcvLocalMusic = (RecyclerView) hasViews.internalFindViewById(R.id.rcvLocalMusic);
		banImages = (Banner) hasViews.internalFindViewById(R.id.banImages);
		srvFilter = (SearchView) hasViews.internalFindViewById(R.id.srvFilter);
		if ( imbActionRight != null ) {
			imbActionRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View view ){
					MusicFragment_.this.imbActionRightClicked();
				}
			});
		}
		if ( imbActionLeft != null ) {
			imbActionLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View view ){
					MusicFragment_.this.imbActionLeftClicked();
				}
			});
		}
		// init() runs only after every field above has been assigned, null or not.
		init();
	}

	private void injectFragmentArguments_(){
		Bundle args_ = getArguments();
		if ( args_ != null ) {
			// A missing key leaves toLocalMusic at the value it already has.
			if ( args_.containsKey(TO_LOCAL_MUSIC_ARG) ) {
				toLocalMusic = args_.getBoolean(TO_LOCAL_MUSIC_ARG);
			}
		}
	}

	@Override
	public void onDestroy(){
		getActivity().unregisterReceiver(receiveNewSongReceiver_);
		super.onDestroy();
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Only the settings request is handled here. Every other code goes only to the parent.
			case MusicFragment.REQUEST_PERMISSION_SETTING:
				resultPerMissionSetting(resultCode, data);
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		MusicFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
		// The flag is reset even when the result was for another request code, so the next refresh
		// starts a fresh check.
		permissionDispatcherCalled_ = false;
	}

	/**
	 * On the first call the flag goes true and the dispatcher runs. If permission is held, the
	 * dispatcher calls back in, finds the flag true, clears it and runs the parent's refresh. If a
	 * request is pending, the flag stays true until a permission result arrives.
	 */
	void doMusicRefresh(){
		if ( !permissionDispatcherCalled_ ) {
			permissionDispatcherCalled_ = true;
			MusicFragmentPermissionsDispatcher.doMusicRefreshWithPermissionCheck(this);
		}
		else {
			permissionDispatcherCalled_ = false;
			super.doMusicRefresh();
		}
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<FragmentBuilder_, MusicFragment>
	{


		@Override
		public MusicFragment build(){
			// The arguments gathered by toLocalMusic are attached to a new instance of this
			// subclass.
			MusicFragment_ fragment_ = new MusicFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

		public FragmentBuilder_ toLocalMusic( boolean toLocalMusic ){
			args.putBoolean(TO_LOCAL_MUSIC_ARG, toLocalMusic);
			return this;
		}

	}

}
