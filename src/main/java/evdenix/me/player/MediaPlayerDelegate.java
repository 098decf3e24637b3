package evdenix.me.player;

import android.media.MediaPlayer;

/**
 * One listener for every MediaPlayer event Playback follows.
 */
interface MediaPlayerDelegate extends MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {
}
