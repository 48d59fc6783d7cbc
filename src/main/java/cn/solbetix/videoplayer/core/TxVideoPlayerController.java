/*
 * Builds the overlay in code as four layers: a title bar on top, a play-state text in the centre,
 * a vertical menu on the right, and a bottom bar with the quality label and a full-screen toggle.
 * Quality choice flows from setClarity, which stores the list and index, through onClarityChanged,
 * which updates the label and calls setUp then start on the attached player. If no player is
 * attached yet, the choice is kept in mPlayOnAttach and replayed by setNiceVideoPlayer. Menu taps
 * go to an outside listener, and the mute item's label follows the listener's answer. Volume calls
 * go to the system music stream.
 */
package cn.solbetix.videoplayer.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solbetix.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The controls laid over the video: the title, a right-hand menu (1 switch camera, 2 screenshot,
 * 4 mute), the quality (clarity) choice, full screen, and the play state.
 */
public class TxVideoPlayerController extends FrameLayout implements View.OnClickListener {

    public static final int MENU_SWITCH_CAMERA = 1;
    public static final int MENU_SCREENSHOT = 2;
    public static final int MENU_MUTE = 4;

    private NiceVideoPlayer mNiceVideoPlayer;
    private final AudioManager mAudioManager;
    private final TextView mTitle;
    private final TextView mState;
    private final TextView mClarity;
    private final TextView mMute;
    /**
     * Never null: setClarity swaps a null list for an empty one, so the size checks in
     * onClarityChanged and onClick are always valid.
     */
    private List<Clarity> mClarities = new ArrayList<>();
    /**
     * Index of the quality shown in the label. onClick preselects it in the dialog and compares
     * the user's pick against it.
     */
    private int mClarityIndex;
    /**
     * True when a quality was chosen before any player was attached. setNiceVideoPlayer then plays
     * that choice.
     */
    private boolean mPlayOnAttach;
    private OnRightMenuClickListener mOnRightMenuClickListener;

    public TxVideoPlayerController(Context context) {
        super(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        mTitle = text(context, "");
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mState = text(context, "");
        addView(mState, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.addView(menuItem(context, R.string.videoplayer_menu_switch_camera, MENU_SWITCH_CAMERA));
        menu.addView(menuItem(context, R.string.videoplayer_menu_screenshot, MENU_SCREENSHOT));
        mMute = menuItem(context, R.string.videoplayer_menu_mute, MENU_MUTE);
        menu.addView(mMute);
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.END);
        mClarity = text(context, "");
        mClarity.setOnClickListener(this);
        bottom.addView(mClarity);
        TextView fullScreen = text(context, context.getString(R.string.videoplayer_full_screen));
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the player's own full-screen state to decide which way to switch, so one
                // button both enters and leaves full screen.
                if (mNiceVideoPlayer.isFullScreen()) {
                    mNiceVideoPlayer.exitFullScreen();
                } else {
                    mNiceVideoPlayer.enterFullScreen();
                }
            }
        });
        bottom.addView(fullScreen);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static TextView text(Context context, String s) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(16, 12, 16, 12);
        return tv;
    }

    private TextView menuItem(Context context, int textId, final int id) {
        TextView tv = text(context, context.getString(textId));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing and the mute label never changes.
                if (mOnRightMenuClickListener != null) {
                    // The listener's answer is used only for the mute item. For switch camera and
                    // screenshot it is ignored.
                    boolean selected = mOnRightMenuClickListener.onRightMenuClick(id);
                    if (id == MENU_MUTE) {
                        // A listener that returns true for mute (sound now off) makes the item
                        // offer unmute. False puts the mute label back.
                        mMute.setText(selected ? R.string.videoplayer_menu_unmute : R.string.videoplayer_menu_mute);
                    }
                }
            }
        });
        return tv;
    }

    void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
        if (mPlayOnAttach) {
            // Replays the stored index through onClarityChanged, which now finds a player and
            // calls setUp and start.
            onClarityChanged(mClarityIndex);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * The qualities offered, and the one shown first; playing starts with onClarityChanged.
     */
    public void setClarity(List<Clarity> clarities, int defaultClarityIndex) {
        mClarities = clarities == null ? new ArrayList<Clarity>() : clarities;
        mClarityIndex = defaultClarityIndex;
        // When the list is not empty, defaultClarityIndex must be within it. For example, three
        // qualities with index 1 shows the label of the second one. An empty list leaves the label
        // blank.
        mClarity.setText(mClarities.isEmpty() ? "" : label(mClarities.get(defaultClarityIndex)));
    }

    /**
     * Plays the stream of the chosen quality, or keeps the choice until a player is attached.
     */
    public void onClarityChanged(int clarityIndex) {
        // Out-of-range picks change nothing. For example, index 3 with three qualities, or any
        // index with an empty list, returns before the label or player is touched.
        if (clarityIndex < 0 || clarityIndex >= mClarities.size()) {
            return;
        }
        mClarityIndex = clarityIndex;
        Clarity clarity = mClarities.get(clarityIndex);
        mClarity.setText(label(clarity));
        // Recomputed on every valid pick, so a pick made once a player is attached clears a
        // deferral left from earlier.
        mPlayOnAttach = mNiceVideoPlayer == null;
        if (mPlayOnAttach) {
            return;
        }
        // setUp must come before start so the player starts on the new quality's url.
        mNiceVideoPlayer.setUp(clarity.videoUrl);
        mNiceVideoPlayer.start();
    }

    private static String label(Clarity clarity) {
        // Joins the grade and p fields with one space. The same text is used for the label and for
        // the dialog items.
        return clarity.grade + " " + clarity.p;
    }

    void onPlayStateChanged(int state) {
        switch (state) {
            case NiceVideoPlayer.STATE_PREPARING:
                mState.setText(R.string.videoplayer_state_loading);
                break;
            case NiceVideoPlayer.STATE_ERROR:
                mState.setText(R.string.videoplayer_state_error);
                break;
            case NiceVideoPlayer.STATE_COMPLETED:
                mState.setText(R.string.videoplayer_state_completed);
                break;
            // Every other state, including playing, clears the centre text.
            default:
                mState.setText("");
                break;
        }
    }

    /**
     * Tapping the quality lists the others to choose from.
     */
    @Override
    public void onClick(View v) {
        if (mClarities.isEmpty()) {
            return;
        }
        // Items are built in list order, so the dialog's which value is the matching index into
        // mClarities.
        String[] items = new String[mClarities.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = label(mClarities.get(i));
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(items, mClarityIndex, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Picking the quality already shown only closes the dialog, so the stream
                        // is not restarted.
                        if (which != mClarityIndex) {
                            onClarityChanged(which);
                        }
                    }
                }).show();
    }

    public void setOnRightMenuClickListener(OnRightMenuClickListener listener) {
        mOnRightMenuClickListener = listener;
    }

    public void setVolume(int volume) {
        // Flags 0 set the volume without showing the system volume panel. The value is in the 0 to
        // getMaxVolume range of the music stream.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public int getVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public Bitmap getScreenShot() {
        return mNiceVideoPlayer.getScreenShot();
    }

    public interface OnRightMenuClickListener {
        /**
         * @return for the mute item, true when the sound is now off
         */
        boolean onRightMenuClick(int id);
    }
}
