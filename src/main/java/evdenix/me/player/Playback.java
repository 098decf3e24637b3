package evdenix.me.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v4.media.session.PlaybackStateCompat;

import java.io.IOException;

/**
 * 音乐播放器
 */
public class Playback implements AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "LocalPlayback";
    /**
     * Focus levels held in mAudioFocus. configMediaPlayerState pauses on NO_FOCUS_NO_DUCK, plays
     * at VOLUME_DUCK on NO_FOCUS_CAN_DUCK and at VOLUME_NORMAL on FOCUSED.
     */
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;
    /**
     * This guard keeps the receiver from being registered twice, and from being unregistered when
     * it is not registered, which Context.unregisterReceiver rejects with
     * IllegalArgumentException.
     */
    private volatile boolean mAudioNoisyReceiverRegistered;
    private final Context mContext;
    private final IntentFilter mAudioNoisyIntentFilter =
            new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final BroadcastReceiver mAudioNoisyReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver does not pause the player itself. It broadcasts a pause action
                    // for another receiver, and only when isPlaying() is true, which also counts a
                    // pending resume.
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                        LogHelper.d(TAG, "Headphones disconnected.");
                        if (isPlaying()) {
                            Intent i = new Intent("com.evlezo.activity.actions.ACTION_PAUSE");
                            mContext.sendBroadcast(i);
                        }
                    }
                }
            };
    private Callback mCallback;
    /**
     * Set by play() and by a non-duck focus loss while PLAYING. configMediaPlayerState clears it
     * once a prepared player is resumed. While it is set, isPlaying() reports true.
     */
    private boolean mPlayOnFocusGain;
    /**
     * Last known position in milliseconds. It is used when no player exists and as the resume
     * target in configMediaPlayerState.
     */
    private volatile int mCurrentPosition;
    private volatile long mCurrentMediaId;
    private int mState;
    /**
     * False between prepareAsync() and onPrepared(). configMediaPlayerState will not start the
     * player until it is true.
     */
    private boolean mPlayPrepared = false;
    private MediaPlayer mMediaPlayer;
    private final AudioManager mAudioManager;
    private int mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;

    public Playback(final Context context) {
        this.mContext = context;
        this.mAudioManager = (AudioManager) this.mContext
                .getSystemService(Context.AUDIO_SERVICE);
        this.mState = PlaybackStateCompat.STATE_NONE;
    }

    public void start() {
    }

    /**
     * Listeners hear STOPPED before the player is released, so they can still read the live
     * position. Releasing with true drops the MediaPlayer, and the next play() builds a new one.
     */
    public void stop(boolean notifyListeners) {
        this.mState = PlaybackStateCompat.STATE_STOPPED;
        if (notifyListeners && this.mCallback != null) {
            this.mCallback.onPlaybackStatusChanged(this.mState);
        }
        this.mCurrentPosition = this.getCurrentStreamPosition();
        this.giveUpAudioFocus();
        this.unregisterAudioNoisyReceiver();
        this.releaseResources(true);
    }

    /**
     * Set the latest playback state as determined by the caller.
     */
    public void setState(int state) {
        this.mState = state;
    }

    /**
     * Get the current {@link android.media.session.PlaybackState#getState()}
     */
    public int getState() {
        return this.mState;
    }

    /**
     * Returns true while a resume is pending, even if the player is null or not yet prepared.
     */
    public boolean isPlaying() {
        if (!mPlayOnFocusGain) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Falls back to the saved position once the player has been released, e.g. after stop().
     */
    public int getCurrentStreamPosition() {
        return this.mMediaPlayer != null
                ? this.mMediaPlayer.getCurrentPosition() : this.mCurrentPosition;
    }

    public void updateLastKnownStreamPosition() {
        if (this.mMediaPlayer != null) {
            this.mCurrentPosition = this.mMediaPlayer.getCurrentPosition();
        }
    }

    /**
     * Audio focus and the noisy receiver are set up before either branch, and mPlayOnFocusGain
     * lets onPrepared or the resume branch start playback. The same id while PAUSED with a live
     * player resumes without reloading. Anything else reloads from item.getPath().
     */
    public void play(MusicInfo item) {
        this.mPlayOnFocusGain = true;
        this.tryToGetAudioFocus();
        this.registerAudioNoisyReceiver();
        long mediaId = item.getId();
        // A new id restarts at 0. The same id keeps the saved position: stopped at 30000 ms and
        // played again, the track is prepared, then sought to 30000 before starting.
        boolean mediaChanged = this.mCurrentMediaId != item.getId();
        if (mediaChanged) {
            this.mCurrentPosition = 0;
            this.mCurrentMediaId = mediaId;
        }
        if (this.mState == PlaybackStateCompat.STATE_PAUSED
                && !mediaChanged && this.mMediaPlayer != null) {
            this.configMediaPlayerState();
        } else {
            this.mState = PlaybackStateCompat.STATE_STOPPED;
            // With false this leaves the player alone. createMediaPlayerIfNeeded resets an
            // existing player to idle, which setDataSource requires.
            this.releaseResources(false);
            try {
                this.createMediaPlayerIfNeeded();

                this.mState = PlaybackStateCompat.STATE_BUFFERING;

                this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.mMediaPlayer.setDataSource(item.getPath());

                // Cleared before prepareAsync so that a focus change arriving meanwhile cannot
                // start an unprepared player.
                this.mPlayPrepared = false;
                this.mMediaPlayer.prepareAsync();

                if (this.mCallback != null) {
                    this.mCallback.onPlaybackStatusChanged(this.mState);
                }
            } catch (IOException ex) {
                LogHelper.e(TAG, ex, "Exception playing song");
                if (this.mCallback != null) {
                    this.mCallback.onError(ex.getMessage());
                }
            }
        }
    }

    /**
     * A PLAYING or BUFFERING state pauses the player if it runs and saves the position; a pending
     * prepare or seek then starts nothing. Any other state still becomes PAUSED and notifies, so a
     * later play() of the same id resumes if a player exists.
     */
    public void pause() {
        if (this.mState == PlaybackStateCompat.STATE_BUFFERING) {
            this.mPlayOnFocusGain = false;
        }
        if (this.mState == PlaybackStateCompat.STATE_PLAYING
                || this.mState == PlaybackStateCompat.STATE_BUFFERING) {
            if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying()) {
                this.mMediaPlayer.pause();
                this.mCurrentPosition = this.mMediaPlayer.getCurrentPosition();
            }
            // while paused, retain the MediaPlayer
            this.releaseResources(false);
        }
        this.mState = PlaybackStateCompat.STATE_PAUSED;

        if (this.mCallback != null) {
            this.mCallback.onPlaybackStatusChanged(this.mState);
        }
        this.unregisterAudioNoisyReceiver();
    }

    /**
     * Without a player the position is only stored. It is applied when the same item is next
     * played and prepared.
     */
    public void seekTo(int position) {
        LogHelper.d(TAG, "seekTo called with ", position);

        if (this.mMediaPlayer == null) {
            // If we do not have a current media player, simply update the current position
            this.mCurrentPosition = position;
        } else {
            if (this.mMediaPlayer.isPlaying()) {
                // BUFFERING marks a seek made during playback, so onSeekComplete restarts the
                // player. A seek while paused leaves the state and the player as they are.
                this.mState = PlaybackStateCompat.STATE_BUFFERING;
            }
            this.registerAudioNoisyReceiver();
            this.mMediaPlayer.seekTo(position);
            if (this.mCallback != null) {
                this.mCallback.onPlaybackStatusChanged(this.mState);
            }
        }
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Updates the playing song position.
     */
    public void setCurrentStreamPosition(int position) {
        this.mCurrentPosition = position;
    }

    public void setCurrentMediaId(long id) {
        this.mCurrentMediaId = id;
    }

    /**
     * Get the currently playing media id (e.g. track ID).
     *
     * @return the currently playing track ID.
     */
    public long getCurrentMediaId() {
        return mCurrentMediaId;
    }

    /**
     * Try to get the system audio focus.
     */
    private void tryToGetAudioFocus() {
        LogHelper.d(TAG, "tryToGetAudioFocus");
        // Long-term focus on STREAM_MUSIC. A refusal counts as NO_FOCUS_NO_DUCK, so playback does
        // not start and mPlayOnFocusGain stays set.
        int result = this.mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.mAudioFocus = AUDIO_FOCUSED;
        } else {
            this.mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    /**
     * Call when playing is over, remove audio focus.
     */
    private void giveUpAudioFocus() {
        LogHelper.d(TAG, "giveUpAudioFocus");
        // The focus level changes only if the system confirms the abandonment.
        if (this.mAudioManager.abandonAudioFocus(this)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            this.mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK;
        }
    }

    /**
     * Called by AudioManager on audio focus changes. We implement this by
     * calling configMediaPlayerState to adapt the state of playback.
     */
    @Override
    public void onAudioFocusChange(final int focusChange) {
        LogHelper.d(TAG, "onAudioFocusChange. focusChange=", focusChange);
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            this.mAudioFocus = AUDIO_FOCUSED;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            final boolean canDuck =
                    focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            this.mAudioFocus = canDuck ? AUDIO_NO_FOCUS_CAN_DUCK : AUDIO_NO_FOCUS_NO_DUCK;

            // If we are playing, we need to reset media player by calling configMediaPlayerState
            // with mAudioFocus properly set.
            if (this.mState == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                // If we don't have audio focus and can't duck, we save the information that
                // we were playing, so that we can resume playback once we get the focus back.
                this.mPlayOnFocusGain = true;
            }
        } else {
            LogHelper.e(TAG, "onAudioFocusChange: Ignoring unsupported focusChange: ", focusChange);
        }
        // Runs for every change, ignored ones included, so the callback always receives the
        // current state.
        this.configMediaPlayerState();
    }

    /**
     * Reconfigures MediaPlayer according to audio focus settings and
     * starts/restarts it. This method starts/restarts the MediaPlayer
     * respecting the current audio focus state. So if we have focus, it will
     * play normally; if we don't have focus, it will either leave the
     * MediaPlayer paused or set it to a low volume, depending on what is
     * allowed by the current focus settings.
     */
    private void configMediaPlayerState() {
        LogHelper.d(TAG, "configMediaPlayerState. mAudioFocus=", this.mAudioFocus);
        if (this.mAudioFocus == AUDIO_NO_FOCUS_NO_DUCK) {
            // If we don't have audio focus and can't duck, we have to pause.
            if (this.mState == PlaybackStateCompat.STATE_PLAYING) {
                this.pause();
            }
        } else { // we have audio focus:
            this.registerAudioNoisyReceiver();
            if (this.mAudioFocus == AUDIO_NO_FOCUS_CAN_DUCK) {
                if (this.mMediaPlayer != null)
                    this.mMediaPlayer.setVolume(VOLUME_DUCK, VOLUME_DUCK); // we'll be relatively quiet
            } else {
                if (this.mMediaPlayer != null)
                    this.mMediaPlayer.setVolume(VOLUME_NORMAL, VOLUME_NORMAL); // we can be loud again
            }
            // If we were playing when we lost focus, we need to resume playing.
            if (this.mPlayPrepared && this.mPlayOnFocusGain) {
                if (this.mMediaPlayer != null && !this.mMediaPlayer.isPlaying()) {
                    LogHelper.d(TAG, "configMediaPlayerState startMediaPlayer. seeking to ",
                            this.mCurrentPosition);
                    // If the player already stands at the saved position, start at once. Otherwise
                    // seek first and let onSeekComplete start it from BUFFERING. A fresh prepare
                    // of a new track (0 = 0) starts directly.
                    if (this.mCurrentPosition == this.mMediaPlayer.getCurrentPosition()) {
                        this.mMediaPlayer.start();
                        this.mState = PlaybackStateCompat.STATE_PLAYING;
                    } else {
                        this.mMediaPlayer.seekTo(this.mCurrentPosition);
                        this.mState = PlaybackStateCompat.STATE_BUFFERING;
                    }
                }
                // Cleared even when the player was already playing or null, so a later focus gain
                // does not restart playback.
                this.mPlayOnFocusGain = false;
            }
        }

        if (this.mCallback != null) {
            this.mCallback.onPlaybackStatusChanged(this.mState);
        }
    }

    /**
     * Makes sure the media player exists and has been reset. This will create
     * the media player if needed, or reset the existing media player if one
     * already exists.
     */
    private void createMediaPlayerIfNeeded() {
        // An existing player is reset to idle rather than recreated, which keeps its wake mode and
        // avoids a new native player per track.
        if (this.mMediaPlayer == null) {
            this.mMediaPlayer = new MediaPlayer();
            // Make sure the media player will acquire a wake-lock while playing. If we don't do
            // that, the CPU might go to sleep while the song is playing, causing playback to stop.
            this.mMediaPlayer.setWakeMode(this.mContext.getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            // we want the media player to notify us when it's ready to play:
            this.mMediaPlayer.setOnPreparedListener(this.mediaPlayerDelegate);
            // we want the media player to notify us when it's done playing:
            this.mMediaPlayer.setOnCompletionListener(this.mediaPlayerDelegate);
            // we want the media player to notify us if an error occurs:
            this.mMediaPlayer.setOnErrorListener(this.mediaPlayerDelegate);

            this.mMediaPlayer.setOnSeekCompleteListener(mediaPlayerDelegate);
        } else {
            this.mMediaPlayer.reset();
        }
    }

    private MediaPlayerDelegate mediaPlayerDelegate = new MediaPlayerDelegate() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            LogHelper.d(TAG, "onSeekComplete from MediaPlayer:", mp.getCurrentPosition());
            mCurrentPosition = mp.getCurrentPosition();

            // a seek started while buffering/playing resumes playback here
            if (mState == PlaybackStateCompat.STATE_BUFFERING) {
                registerAudioNoisyReceiver();
                mMediaPlayer.start();
                mState = PlaybackStateCompat.STATE_PLAYING;
            }

            if (mCallback != null) {
                mCallback.onPlaybackStatusChanged(mState);
            }
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            LogHelper.d(TAG, "onCompletion from MediaPlayer");
            // The media player finished playing the current song.
            if (mCallback != null)
                mCallback.onCompletion();
        }

        @Override
        public void onPrepared(MediaPlayer player) {
            LogHelper.d(TAG, "onPrepared from MediaPlayer");
            // The media player is done preparing. That means we can start playing if we
            // have audio focus.
            mPlayPrepared = true;
            // The flag must be set before configMediaPlayerState, or its resume branch is skipped.
            configMediaPlayerState();
        }

        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            LogHelper.e(TAG, "Media player error: what=" + what + ", extra=" + extra);
            if (mCallback != null)
                mCallback.onError("MediaPlayer error " + what + " (" + extra + ")");
            // Returning true stops MediaPlayer from also calling onCompletion after the error.
            return true; // true indicates we handled the error
        }
    };

    /**
     * False is a no-op. Only true resets, releases and nulls the player, so later calls create a
     * fresh one.
     */
    private void releaseResources(boolean releaseMediaPlayer) {

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && this.mMediaPlayer != null) {
            this.mMediaPlayer.reset();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
    }

    private void registerAudioNoisyReceiver() {
        if (!mAudioNoisyReceiverRegistered) {
            mContext.registerReceiver(mAudioNoisyReceiver, mAudioNoisyIntentFilter);
            mAudioNoisyReceiverRegistered = true;
        }
    }

    private void unregisterAudioNoisyReceiver() {
        if (mAudioNoisyReceiverRegistered) {
            mContext.unregisterReceiver(mAudioNoisyReceiver);
            mAudioNoisyReceiverRegistered = false;
        }
    }

    /**
     * onPlaybackStatusChanged receives PlaybackStateCompat STATE_* values.
     */
    interface Callback {
        /**
         * On current music completed.
         */
        void onCompletion();

        /**
         * on Playback status changed
         */
        void onPlaybackStatusChanged(int state);

        /**
         * @param error error message
         */
        void onError(String error);
    }

    /**
     * Per-channel volume scale from 0 to 1. While ducking, 0.2 plays at 20 % of full volume.
     */
    public static final float VOLUME_DUCK = 0.2f;
    public static final float VOLUME_NORMAL = 1.0f;
}
