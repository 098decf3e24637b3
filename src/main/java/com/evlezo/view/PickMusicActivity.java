/*
 * Hosts the music picker. Once views are bound, it shows PickMusicMainFragment_. createFragment
 * maps each fragment name to a new instance of one of the two pick fragments and returns null for
 * any other name. Back, from the left button or the system, is first given to the base host, and
 * the activity finishes when that returns false.
 */
package com.evlezo.view;

import android.support.v7.widget.Toolbar;

import com.evlezo.activity.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.BaseFragment;
import evdenix.me.base.component.BaseHostActivity;

@EActivity(R.layout.activity_pick_music)
public class PickMusicActivity
	extends BaseHostActivity
{

	/**
	 * Both pick fragments use this key to return the chosen MusicInfo in the result intent.
	 */
	public final static String EXTRA_MUSIC_INFO = "music info";

	@ViewById
	Toolbar barTitle;

	@AfterViews
	void init(){
		transFragment(PickMusicMainFragment_.class.getSimpleName());
	}

	@Override
	public BaseFragment createFragment( String fragment ){
		if ( fragment.equals(PickMusicMainFragment_.class.getSimpleName()) ) {
			return new PickMusicMainFragment_();
		}
		else if ( fragment.equals(PickMusicSubFragment_.class.getSimpleName()) ) {
			return new PickMusicSubFragment_();
		}
		return null;
	}

	@Click
	void imbActionLeftClicked(){
		onBack();
	}

	@Override
	public boolean onBack(){
		if ( !super.onBack() ) {
			finish();
		}
		// This always returns true, so back always counts as handled here.
		return true;
	}

	@Override
	public int getContainerId(){
		return R.id.panelContent;
	}

}
