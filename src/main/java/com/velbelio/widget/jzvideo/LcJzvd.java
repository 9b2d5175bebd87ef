/*
 * Extends the JzvdStd video player with a quit text button, a mute toggle and its own mobile-data
 * dialog, all of which report quits to one VideoEventListener. The audioOn flag starts false, so
 * playback is muted until toggled. onClick flips the flag and sets the volume on the shared media
 * interface, and onStatePrepared applies the flag again after each prepared state. setUp and
 * setAllControlsVisiblity keep the quit button hidden in fullscreen mode, and dissmissControlView
 * posts the hiding of every control to the view's message queue.
 */
package com.velbelio.widget.jzvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JzvdStd;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JzvdMgr;

import com.velbelio.R;

public class LcJzvd extends JzvdStd {
    /**
     * Starts false, so a new player is muted until toggled; init uses it to pick the speaker icon.
     */
    private boolean audioOn = false;

    public interface VideoEventListener {

        void onQuit();
    }

    private TextView quitVideoView;
    private ImageView audioSwitchView;
    private VideoEventListener quitListener;

    public LcJzvd(Context context) {
        super(context);
    }

    public LcJzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lc_jzvd;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Both custom views must exist in the R.layout.lc_jzvd layout; their clicks go to this
        // view's onClick, which handles them after the standard controls.
        quitVideoView = (TextView) findViewById(R.id.quit_video_tv);
        quitVideoView.setOnClickListener(this);
        audioSwitchView = (ImageView) findViewById(R.id.audio_switch_iv);
        audioSwitchView.setOnClickListener(this);

        if (audioOn) {
            audioSwitchView.setImageResource(R.drawable.ic_video_audio_on);
        } else {
            audioSwitchView.setImageResource(R.drawable.ic_video_audio_off);
        }
    }

    @Override
    public void setUp(cn.jzvd.JZDataSource url, int screen) {
        super.setUp(url, screen);
        // Set after super.setUp, so this icon is the last one applied.
        fullscreenButton.setImageResource(R.drawable.ic_video_fullornot);
        // screen mode 2 is fullscreen
        if (currentScreen == 2) {
            quitVideoView.setVisibility(GONE);

        } else {
            quitVideoView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setAllControlsVisiblity(int state, int bottomVisibility, int startVisibility, int loadingVisibility, int thumbVisibility, int skipBottom, int skipRight) {
        super.setAllControlsVisiblity(state, bottomVisibility, startVisibility, loadingVisibility, thumbVisibility, skipBottom, skipRight);
        if (currentScreen == 2) {
            quitVideoView.setVisibility(GONE);
        } else {
            // state is used directly as a View visibility constant, so outside fullscreen the quit
            // and audio buttons show and hide together with the other controls.
            quitVideoView.setVisibility(state);
        }
        audioSwitchView.setVisibility(state);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.quit_video_tv) {
            if (quitListener != null) {
                quitListener.onQuit();
            }
        } else if (i == R.id.audio_switch_iv) {
            // Each tap flips audioOn and writes the volume to the singleton media interface, 0 on
            // both channels to mute and 1 on both to unmute, then swaps the icon to match.
            if (audioOn) {
                // close audio
                JZMediaManager.instance().jzMediaInterface.setVolume(0.0F, 0.0F);
                audioOn = false;
                audioSwitchView.setImageResource(R.drawable.ic_video_audio_off);
            } else {
                // open audio
                JZMediaManager.instance().jzMediaInterface.setVolume(1.0F, 1.0F);
                audioOn = true;
                audioSwitchView.setImageResource(R.drawable.ic_video_audio_on);
            }
        }
    }

    @Override
    public void onStatePrepared() {
        super.onStatePrepared();

        // Reapplies the stored audio choice after super.onStatePrepared(), using the same volume pairs as the
        // toggle.
        if (audioOn) {
            JZMediaManager.instance().jzMediaInterface.setVolume(1.0F, 1.0F);
        } else {
            JZMediaManager.instance().jzMediaInterface.setVolume(0.0F, 0.0F);
        }

    }

    @Override
    public void showWifiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), this::onWifiConfirm);
        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), this::onWifiCancel);
        // Cancelling with back or an outside touch only dismisses the dialog; playback is neither
        // started nor quit.
        builder.setOnCancelListener(dialog -> dialog.dismiss());
        builder.create().show();
    }

    private void onWifiConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Emits event code 103 and starts playback, then sets the static WIFI_TIP_DIALOG_SHOWED
        // flag, which every player instance shares.
        onEvent(103);
        startVideo();
        WIFI_TIP_DIALOG_SHOWED = true;
    }

    private void onWifiCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        // With no listener set, cancelling only dismisses and calls clearFloatScreen().
        clearFloatScreen();
        if (quitListener != null) {
            quitListener.onQuit();
        }
    }

    /**
     * Receives onQuit from the quit button, the negative wifi button and onAutoCompletion(); null turns these
     * callbacks off.
     */
    public void setILcJzvd(VideoEventListener quitListener) {
        this.quitListener = quitListener;
    }

    @Override
    public void dissmissControlView() {
        if (currentState != 0
            && currentState != 7
            && currentState != 6) {
            // The hiding is posted to the view's message queue instead of running now, so it
            // happens after the current call returns; in states 0, 6 and 7 the controls stay as
            // they are.
            post(this::hideControls);
        }
    }

    private void hideControls() {
        // INVISIBLE rather than GONE keeps the hidden controls' layout space, while the thin
        // bottom progress bar is shown in their place, except in tiny-window mode.
        bottomContainer.setVisibility(View.INVISIBLE);
        topContainer.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.INVISIBLE);
        quitVideoView.setVisibility(View.INVISIBLE);
        audioSwitchView.setVisibility(View.INVISIBLE);
        // clarityPopWindow may be null and is dismissed only when set.
        if (clarityPopWindow != null) {
            clarityPopWindow.dismiss();
        }
        // screen mode 3 is the tiny window
        if (currentScreen != 3) {
            bottomProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAutoCompletion() {
        // super.onAutoCompletion runs before the quit callback, so the listener is notified only
        // after the base completion handling has finished.
        super.onAutoCompletion();
        // JzvdMgr.getFirstFloor() must return an LcJzvd or the cast throws; the listener notified belongs to that
        // instance, which need not be this one.
        LcJzvd jzvd = (LcJzvd) JzvdMgr.getFirstFloor();
        if (jzvd.quitListener != null) {
            jzvd.quitListener.onQuit();
        }
    }
}
