/*
 * Keeps one process-wide reference to the player that is playing, so that a player becoming
 * current releases the one before it, and a screen can release it or leave its full screen on
 * back. The single instance is created on first call to instance(), which holds the class lock so
 * two threads cannot each create one.
 */
package cn.solbetix.videoplayer.core;

/**
 * Keeps the one player that is playing now, so a screen can release it or leave its full screen.
 */
public class NiceVideoPlayerManager {

    private static NiceVideoPlayerManager sInstance;
    private NiceVideoPlayer mVideoPlayer;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new NiceVideoPlayerManager();
        }
        return sInstance;
    }

    /**
     * Makes the player the current one, releasing the one that played before it.
     */
    void setCurrentNiceVideoPlayer(NiceVideoPlayer videoPlayer) {
        // Registering the player that is already current does nothing, so a player is never
        // released just for being set again.
        if (mVideoPlayer != videoPlayer) {
            releaseNiceVideoPlayer();
            mVideoPlayer = videoPlayer;
        }
    }

    public NiceVideoPlayer getCurrentNiceVideoPlayer() {
        return mVideoPlayer;
    }

    public void releaseNiceVideoPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            // Clearing the reference after release makes a second call, and onBackPressd, do
            // nothing until another player is set.
            mVideoPlayer = null;
        }
    }

    /**
     * Back leaves the full screen first: true when it did, so the screen stays.
     */
    public boolean onBackPressd() {
        if (mVideoPlayer != null && mVideoPlayer.isFullScreen()) {
            mVideoPlayer.exitFullScreen();
            return true;
        }
        return false;
    }
}
