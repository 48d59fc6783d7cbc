/*
 * Plays a URL through a platform MediaPlayer that draws into a TextureView, inside a black
 * container that also holds the controller view. The expected order is setController, then setUp
 * with the address, then start. setUp releases any player; start builds a new MediaPlayer and
 * prepares it asynchronously, and its callbacks move the state to playing, completed or error.
 * Every state change goes to the controller. Full screen moves the whole container into the
 * activity's content view in landscape and restores it on exit.
 */
package cn.solbetix.videoplayer.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A video view: a TextureView that a MediaPlayer draws into, and a controller laid over it. The
 * stream address comes from the controller (setUp), which also gets each state change.
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    /**
     * Only these five values are ever set by this class; the numbers between them are never
     * produced here.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_COMPLETED = 7;

    private int mPlayerType;
    private int mState = STATE_IDLE;
    private String mUrl;
    private MediaPlayer mMediaPlayer;
    private TextureView mTextureView;
    /**
     * Null until the texture is available, and null again after it is destroyed; start attaches it
     * only if present.
     */
    private Surface mSurface;
    private FrameLayout mContainer;
    private TxVideoPlayerController mController;
    private boolean mFullScreen;
    /**
     * Saved on entering full screen and used on exit to put the container back where it was.
     */
    private ViewGroup mNormalParent;
    private ViewGroup.LayoutParams mNormalParams;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The texture and the controller live in this container, so full screen moves both
        // together.
        mContainer = new FrameLayout(context);
        mContainer.setBackgroundColor(Color.BLACK);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        mContainer.addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * The engine the stream is meant for; every type plays through the platform MediaPlayer here.
     */
    public void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    public void setController(TxVideoPlayerController controller) {
        if (mController != null) {
            mContainer.removeView(mController);
        }
        mController = controller;
        mController.setNiceVideoPlayer(this);
        // Added after the texture view, so the controller draws on top of the video.
        mContainer.addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the stream to play; a player already running is stopped first.
     */
    public void setUp(String url) {
        release();
        mUrl = url;
    }

    public void start() {
        // Without an address from setUp, start does nothing and the state stays as it was.
        if (mUrl == null) {
            return;
        }
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setState(STATE_PLAYING);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_COMPLETED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(STATE_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(mUrl);
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            // PREPARING is set before prepareAsync, so the controller sees it before the prepared
            // callback can report PLAYING.
            setState(STATE_PREPARING);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // setDataSource throws on a bad address or state, and any such exception ends in
            // STATE_ERROR.
            setState(STATE_ERROR);
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mFullScreen) {
            exitFullScreen();
        }
        // IDLE is reported even when no player existed, so setUp always tells the controller.
        setState(STATE_IDLE);
    }

    public int getState() {
        return mState;
    }

    private void setState(int state) {
        mState = state;
        if (mController != null) {
            mController.onPlayStateChanged(state);
        }
    }

    /**
     * The frame shown now, at the view's size.
     */
    public Bitmap getScreenShot() {
        // TextureView.getBitmap returns null while its surface texture is not available.
        return mTextureView.getBitmap();
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * Moves the video over the whole window in landscape.
     */
    public void enterFullScreen() {
        Activity activity = activity();
        // Does nothing when already in full screen or when no Activity is found behind the
        // context.
        if (mFullScreen || activity == null) {
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The container's parent is this view, into which the constructor added it.
        mNormalParent = (ViewGroup) mContainer.getParent();
        mNormalParams = mContainer.getLayoutParams();
        mNormalParent.removeView(mContainer);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        mFullScreen = true;
    }

    public void exitFullScreen() {
        Activity activity = activity();
        if (!mFullScreen || activity == null) {
            return;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        // The container has just left the content view and returns to the parent and parameters
        // saved on entry.
        mNormalParent.addView(mContainer, mNormalParams);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        mFullScreen = false;
    }

    private Activity activity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity turns up, such as a ContextThemeWrapper
        // around an Activity; a chain that ends without one gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Moving the container for full screen detaches and reattaches the TextureView, which
        // destroys its texture and brings a new one here, so the player gets the new surface.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurface = null;
        // Returning true lets the TextureView release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
