// Stand-in for the Vitamio player SDK class io.vov.vitamio.widget.VideoView.
// Kind: plain stand-in of a video renderer (a View). Nothing is decoded: it keeps the URI it is
// given and reports the play/pause/seek state it was put in. As no media is ever prepared, the
// prepared/completion/info/error listeners are never called (so not kept), the buffer size does
// not matter, and the duration is 0.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {

    private Uri uri;
    private boolean playing;
    private long position;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        this.position = 0;
        this.playing = false;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
    }

    public void setBufferSize(int bufferSize) {
    }

    /** Plays when a URI has been given. */
    public void start() {
        if (uri != null) {
            playing = true;
        }
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Position in milliseconds: where the last seek put it. */
    public long getCurrentPosition() {
        return position;
    }

    /** Duration in milliseconds; nothing is decoded, so none is known. */
    public long getDuration() {
        return 0;
    }

    public void seekTo(long msec) {
        position = Math.max(0, msec);
    }
}
