/*
 * Adapts CustomDialogFragment. setMessage and setActionListener forward to setMessage2 and
 * setOnConfirmListener. Type 2 builds its own share dialog instead of the parent's.
 */
package com.velbelio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.velbelio.R;
import com.velbelio.model.Good;
import com.velbelio.util.ShareHelper;

/**
 * CustomDialogFragment under the member names of another app version (setMessage,
 * setActionListener), plus type 2: shares the good to the platform chosen in the share popup,
 * reporting the result to the handler as ShareHelper does.
 */
public class LoadingFragment extends CustomDialogFragment {

    public interface DialogActionListener {
        void onAction();
    }

    private Good good;
    private Handler handler;
    private String platform;

    /**
     * The type goes into the arguments, so it survives recreation; onCreateDialog reads it back.
     */
    public static LoadingFragment newInstance(int type) {
        LoadingFragment fragment = new LoadingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setMessage(String message) {
        setMessage2(message);
    }

    /**
     * Wraps the listener, so confirming the dialog calls onAction.
     */
    public void setActionListener(final DialogActionListener actionListener) {
        setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                actionListener.onAction();
            }
        });
    }

    /**
     * good, handler and platform are plain fields, not arguments. They must be set before a type 2
     * dialog is shown, and are lost if the system recreates the fragment.
     */
    public void setGood(Good good) {
        this.good = good;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every type except 2 gets the parent's dialog unchanged.
        if (getArguments().getInt("type") != 2) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(good.getGoodsName())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The good's name serves as both title and text. Only the positive button
                        // shares; cancel just closes the dialog.
                        ShareHelper.shareContent(getActivity(), good.getGoodsImage(), good.getGoodsName(),
                                good.getGoodsName(), platform, handler, good.getGoodsUrl());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
