// Stand-in for the Vitamio player SDK class io.vov.vitamio.MediaPlayer.
// Kind: plain stand-in of a renderer: only the listener interfaces and info codes the app uses,
// and a player that decodes nothing (so it is never playing).
package io.vov.vitamio;

public class MediaPlayer {

    /** Info code: playback paused to fill the buffer. */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    /** Info code: playback resumed after buffering. */
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    public boolean isPlaying() {
        return false;
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }
}
