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

    private Handler handler;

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

    public void setActionListener(final DialogActionListener actionListener) {
        setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                actionListener.onAction();
            }
        });
    }

    /**
     * The good and the platform are kept in the arguments, so that a dialog recreated from them
     * (after a rotation) still has them.
     */
    public void setGood(Good good) {
        getArguments().putSerializable("good", good);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPlatform(String platform) {
        getArguments().putString("platform", platform);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments().getInt("type") != 2) {
            return super.onCreateDialog(savedInstanceState);
        }
        final Good good = (Good) getArguments().getSerializable("good");
        final String platform = getArguments().getString("platform");
        // A recreated dialog has lost its handler: the results go to the host that handed it in.
        final Handler results = handler != null ? handler : new Handler((Handler.Callback) getActivity());
        return new AlertDialog.Builder(getActivity())
                .setMessage(good.getGoodsName())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShareHelper.shareContent(getActivity(), good.getGoodsImage(), good.getGoodsName(),
                                good.getGoodsName(), platform, results, good.getGoodsUrl());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
