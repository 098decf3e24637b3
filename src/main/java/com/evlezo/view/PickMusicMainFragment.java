/*
 * First page of the picker. Silent and Default each send back a new LocalMusicInfo whose only set
 * field is its title, taken from a string resource. They return it under EXTRA_MUSIC_INFO with
 * RESULT_OK and finish the host. Choose switches the host to PickMusicSubFragment_.
 */
package com.evlezo.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evlezo.activity.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.BaseFragment;
import evdenix.me.player.LocalMusicInfo;
import evdenix.me.player.MusicInfo;

@EFragment(R.layout.fragment_pick_music_main)
public class PickMusicMainFragment
	extends BaseFragment
{

	@ViewById
	TextView txvSilent;

	@ViewById
	TextView txvDefault;

	@ViewById
	TextView txvChoose;

	@Click
	void txvSilentClicked(){
		// The instance carries only the title. Nothing else is filled in before it is put in the
		// intent.
		MusicInfo musicInfo = new LocalMusicInfo();
		musicInfo.setTitle(getString(R.string.AlarmMusicSilent));
		// The result must be set before finish so that the caller receives it.
		hostActivity.setResult(Activity.RESULT_OK, new Intent().putExtra(PickMusicActivity.EXTRA_MUSIC_INFO, musicInfo));
		hostActivity.finish();
	}

	@Click
	void txvDefaultClicked(){
		MusicInfo musicInfo = new LocalMusicInfo();
		musicInfo.setTitle(getString(R.string.AlarmMusicDefault));
		hostActivity.setResult(Activity.RESULT_OK, new Intent().putExtra(PickMusicActivity.EXTRA_MUSIC_INFO, musicInfo));
		hostActivity.finish();
	}

	@Click
	void txvChooseClicked(){
		hostActivity.transFragment(PickMusicSubFragment_.class.getSimpleName(), true);
	}

	@Override
	public float getFragmentIndex(){
		// The index is 1, one below the 2 returned by PickMusicSubFragment.
		return 1;
	}

	protected void init(){

	}

}
