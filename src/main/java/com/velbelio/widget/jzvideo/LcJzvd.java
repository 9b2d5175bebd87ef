package com.velbelio.widget.jzvideo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JzvdStd;
import cn.jzvd.c_2;
import cn.jzvd.g;

import com.velbelio.R;

public class LcJzvd extends JzvdStd {
    /**
     * Starts false, so a new view is muted and shows the audio-off icon until toggled.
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
    public void c(Context context) {
        super.c(context);
        quitVideoView = (TextView) findViewById(R.id.quit_video_tv);
        quitVideoView.setOnClickListener(this);
        audioSwitchView = (ImageView) findViewById(R.id.audio_switch_iv);
        audioSwitchView.setOnClickListener(this);

        // The icon must match audioOn.
        if (audioOn) {
            audioSwitchView.setImageResource(R.drawable.ic_video_audio_on);
        } else {
            audioSwitchView.setImageResource(R.drawable.ic_video_audio_off);
        }
    }

    @Override
    public void a(cn.jzvd.a_2 url, int screen) {
        super.a(url, screen);
        r.setImageResource(R.drawable.ic_video_fullornot);
        // screen mode 2 is fullscreen
        if (n == 2) {
            quitVideoView.setVisibility(GONE);

        } else {
            quitVideoView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void a(int state, int bottomVisibility, int startVisibility, int loadingVisibility, int thumbVisibility, int skipBottom, int skipRight) {
        super.a(state, bottomVisibility, startVisibility, loadingVisibility, thumbVisibility, skipBottom, skipRight);
        // In screen mode 2 the quit button stays hidden whatever state is passed; the audio switch
        // always follows state.
        if (n == 2) {
            quitVideoView.setVisibility(GONE);
        } else {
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
            // Switches between the volume pairs (0, 0) and (1, 1), keeping the flag and the icon
            // in step.
            if (audioOn) {
                // close audio
                c_2.a().f.a(0.0F, 0.0F);
                audioOn = false;
                audioSwitchView.setImageResource(R.drawable.ic_video_audio_off);
            } else {
                // open audio
                c_2.a().f.a(1.0F, 1.0F);
                audioOn = true;
                audioSwitchView.setImageResource(R.drawable.ic_video_audio_on);
            }
        }
    }

    @Override
    public void h() {
        super.h();

        // Reapplies the stored audio choice after super.h(), using the same volume pairs as the
        // toggle.
        if (audioOn) {
            c_2.a().f.a(1.0F, 1.0F);
        } else {
            c_2.a().f.a(0.0F, 0.0F);
        }

    }

    @Override
    public void D() {
        // Cancelling by back press only dismisses; the negative button also notifies the quit
        // listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.tips_not_wifi));
        builder.setPositiveButton(getResources().getString(R.string.tips_not_wifi_confirm), this::onWifiConfirm);
        builder.setNegativeButton(getResources().getString(R.string.tips_not_wifi_cancel), this::onWifiCancel);
        builder.setOnCancelListener(dialog -> dialog.dismiss());
        builder.create().show();
    }

    private void onWifiConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        a(103);
        d();
        f_3 = true;
    }

    private void onWifiCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
        // With no listener set, cancelling only dismisses and calls s().
        s();
        if (quitListener != null) {
            quitListener.onQuit();
        }
    }

    /**
     * Receives onQuit from the quit button, the negative wifi button and m(); null turns these
     * callbacks off.
     */
    public void setILcJzvd(VideoEventListener quitListener) {
        this.quitListener = quitListener;
    }

    @Override
    public void W() {
        // Hides controls only when m is none of 0, 6 or 7; the hiding is posted rather than run at
        // once.
        if (m != 0
            && m != 7
            && m != 6) {
            post(this::hideControls);
        }
    }

    private void hideControls() {
        w.setVisibility(View.INVISIBLE);
        v.setVisibility(View.INVISIBLE);
        p.setVisibility(View.INVISIBLE);
        quitVideoView.setVisibility(View.INVISIBLE);
        audioSwitchView.setVisibility(View.INVISIBLE);
        // ai may be null and is dismissed only when set.
        if (ai != null) {
            ai.dismiss();
        }
        // screen mode 3 is the tiny window
        if (n != 3) {
            V.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void m() {
        super.m();
        // g.a() must return an LcJzvd or the cast throws; the listener notified belongs to that
        // instance, which need not be this one.
        LcJzvd jzvd = (LcJzvd) g.a();
        if (jzvd.quitListener != null) {
            jzvd.quitListener.onQuit();
        }
    }
}
