/*
 * Plays a local video file muted and in a loop on a SurfaceView inflated into this FrameLayout.
 * setVideoPath checks that the file exists and builds a MediaPlayer with this view as its
 * listener. play and surfaceCreated both call prepare, which starts asynchronous preparation only
 * when playState allows it. onPrepared then starts playback and seeks to any saved position. When
 * the surface is destroyed, the position of a playing video is saved and the player released. The
 * next surfaceCreated rebuilds the player from the stored path and resumes from there.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceUtils;

/**
 * One object handles both player and surface events, so state such as playState and mediaPlayer is
 * shared by all the callbacks below.
 */
public class GVideoPlayLayout extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, SurfaceHolder.Callback {
    /**
     * Until the first surfaceCreated there is nothing to reset, so setVideoPath skips reset().
     */
    private boolean beforeFirstSurface = true;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Kept so surfaceCreated can rebuild the player after the surface was destroyed.
     */
    private String videoPath;
    /**
     * prepare only proceeds in SURFACE_CREATED: once the surface exists and until the player is
     * being prepared.
     */
    private PlayState playState = PlayState.INIT;
    /**
     * Playback position in milliseconds saved when the surface goes away; 0 means start from the
     * beginning.
     */
    private int videoPosition;

    public GVideoPlayLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public GVideoPlayLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GVideoPlayLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Resources are looked up by name, so the layout must contain a view with id surface_view.
        int layoutId = ResourceUtils.getInstance().getResourceId("layout",  "tt_ss_video_play_layout");
        View rootView = inflater.inflate(layoutId, this);
        int id =  ResourceUtils.getInstance().getResourceId("id", "surface_view");
        surfaceView = rootView.findViewById(id);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public boolean setVideoPath(String videoPath) {
        Logger.log("LightGameLog", "GVideoPlayLayout", "config() videoPath:" + videoPath);
        if (!beforeFirstSurface) {
            // After a reset the state is SURFACE_CREATED and the position 0, so the new video
            // starts from its beginning as soon as prepare runs.
            reset();
        }
        if (!FileUtils.exists(videoPath)) {
            // A missing file returns false without a new player; after a reset, the previous
            // player is already gone.
            return false;
        }
        // True only means the data source is set; playback still waits for play() or
        // surfaceCreated.
        return createPlayer(videoPath);
    }

    public void play() {
        prepare();
    }

    public void reset() {
        release();
        playState = PlayState.SURFACE_CREATED;
        videoPosition = 0;
    }

    private boolean createPlayer(String videoPath) {
        try {
            // Stored first, so the path is kept even when building the player fails, and
            // surfaceCreated can try again.
            this.videoPath = videoPath;
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnPreparedListener(this);
            // Both channels are at zero volume, so the video plays muted.
            mediaPlayer.setVolume(0, 0);
            mediaPlayer.setOnSeekCompleteListener(this);
            // Throws for a path the player cannot open; the catch below handles it.
            mediaPlayer.setDataSource(videoPath);
            return true;
        } catch (Exception e) {
            Logger.log("LightGameLog", "GVideoPlayLayout", "Exception:" + e.getMessage());
            // A player without its data source can't be prepared: it is dropped.
            mediaPlayer.release();
            mediaPlayer = null;
            return false;
        }

    }

    /**
     * Does nothing until the surface exists; surfaceCreated calls this again, so an early play()
     * is not lost, only deferred. Does nothing either without a player, or once it is being
     * prepared or plays.
     */
    public void prepare() {
        Logger.log("LightGameLog", "GVideoPlayLayout", "prepareMediaPlayer() state:" + playState);
        if (playState != PlayState.SURFACE_CREATED || mediaPlayer == null) {
            return;
        }
        // The display is attached before preparing so the frames render on this view's surface.
        mediaPlayer.setDisplay(surfaceHolder);
        playState = PlayState.PREPARING;
        // Completes later through onPrepared, or through onError on failure.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.i("GVideoPlayLayout", "onSeekComplete");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
            Logger.i("GVideoPlayLayout", "onCompletion" + mediaPlayer.isPlaying());
            // Restart playback so the video loops
            mediaPlayer.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.i("GVideoPlayLayout", "onError what:" + what + ",extra:" + extra);
        // Returning true keeps MediaPlayer from calling onCompletion, which would restart the
        // player in its error state.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.d("GVideoPlayLayout", "onInfo");
        // False leaves the info event to the player's default handling.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.log("LightGameLog", "GVideoPlayLayout", "onPrepared" + videoPosition);
        // PREPARED lasts only until start(); PLAYING then blocks any further prepare() until a
        // release or reset.
        playState = PlayState.PREPARED;
        mediaPlayer.start();
        playState = PlayState.PLAYING;
        // Example: the surface is destroyed at 4200 ms and later recreated; the new player starts
        // and then seeks to 4200.
        if (videoPosition != 0) {
            mediaPlayer.seekTo(videoPosition);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new surface always reopens the prepare gate, whatever the previous state was.
        playState = PlayState.SURFACE_CREATED;
        beforeFirstSurface = false;
        Logger.d("GVideoPlayLayout", "surfaceCreated");
        // The player is null after surfaceDestroyed released it. If rebuilding fails, prepare
        // finds no player and returns.
        if (mediaPlayer == null) {
            this.createPlayer(videoPath);
        }
        prepare();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.i("GVideoPlayLayout", "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.i("GVideoPlayLayout", "surfaceDestroyed");
        // The position is saved only while playing; otherwise the earlier saved value is kept.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            videoPosition = mediaPlayer.getCurrentPosition();
            Logger.i("GVideoPlayLayout", "surfaceDestroyed videoPosition:" + videoPosition);
            mediaPlayer.stop();
        }
        // Releases the player and nulls it, so the next surfaceCreated must build a new one.
        release();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.d("GVideoPlayLayout", "onWindowVisibilityChanged visibility:" + visibility + ",getVisibility :" + getVisibility());
    }

    public void release() {
        try {
            // Left at SURFACE_CREATED even after surface destruction, so prepare() runs as soon
            // as a new player is created.
            playState = PlayState.SURFACE_CREATED;
            if (mediaPlayer != null) {
                // stop() can throw in some player states; the catch logs it and finally still
                // releases the player.
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            Logger.e("GVideoPlayLayout", "release() Exception:" + e.getMessage());
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    enum PlayState {
        INIT, SURFACE_CREATED, PREPARING, PREPARED, PLAYING, PAUSED
    }

}
