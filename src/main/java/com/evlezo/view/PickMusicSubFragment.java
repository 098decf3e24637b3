/*
 * Second page of the picker. It lists the entries from the shared MusicLoader in a RecyclerView,
 * or shows an empty layout when there are none. Tapping an entry returns that MusicInfo under
 * EXTRA_MUSIC_INFO with RESULT_OK and finishes the host. The adapter is built in init and read by
 * the click listener, so clicks rely on init having run first.
 */
package com.evlezo.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.evlezo.activity.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import evdenix.me.base.component.BaseFragment;
import evdenix.me.base.utils.ContentUtil;
import evdenix.me.player.MusicInfo;
import evdenix.me.player.MusicLoader;

@EFragment(R.layout.fragment_pick_music_sub)
public class PickMusicSubFragment
	extends BaseFragment
{

	private MusicLoader musicLoader;
	private LocalMusicAdapter musicAdapter;

	@ViewById
	RecyclerView rcvContent;

	@AfterViews
	void init(){
		// Layout, divider and adapter are set up each time the views are bound.
		rcvContent.setLayoutManager(new LinearLayoutManager(getContext()));
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_1px_height_white));
		rcvContent.addItemDecoration(dividerItemDecoration);
		// The loader is fetched with the context's ContentResolver through its static getInstance.
		musicLoader = MusicLoader.getInstance(getContext().getContentResolver());
		musicAdapter = new LocalMusicAdapter(R.layout.listitem_local_music, musicLoader.getMusicList());
		// The empty layout is attached to rcvContent before the adapter is set on it.
		musicAdapter.setEmptyView(R.layout.empty_local_music, rcvContent);
		rcvContent.setAdapter(musicAdapter);
		// The listener field is set at construction, before init runs, so it is never null here.
		rcvContent.addOnItemTouchListener(itemClickListener);
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onSimpleItemClick( BaseQuickAdapter adapter, View view, int position ){
			// The position is an index into the adapter's data, so the entry returned is the one
			// that was shown.
			MusicInfo musicInfo = musicAdapter.getItem(position);
			hostActivity.setResult(Activity.RESULT_OK, new Intent().putExtra(PickMusicActivity.EXTRA_MUSIC_INFO, musicInfo));
			hostActivity.finish();
		}
	};

	@Override
	public float getFragmentIndex(){
		// The index is 2, one above the main page's 1.
		return 2;
	}

	private class LocalMusicAdapter
		extends BaseQuickAdapter<MusicInfo, BaseViewHolder>
	{

		/**
		 * The list is handed straight to the adapter base class.
		 */
		public LocalMusicAdapter( int layoutResId, List<MusicInfo> data ){
			super(layoutResId, data);
		}

		@Override
		protected void convert( BaseViewHolder helper, MusicInfo item ){
			// Color.WHITE is opaque white in ARGB. The duration text comes from ContentUtil's
			// formatting.
			helper
				.setText(R.id.txvTitle, item.getTitle()).setTextColor(R.id.txvTitle, Color.WHITE)
				.setText(R.id.txvTime, ContentUtil.getMediaFileTimeLength(item.getDuration()));
		}

	}

}
