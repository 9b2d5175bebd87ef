package com.velbelio.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Loading对话框
 *
 */

public class LoadingDialogFragment extends DialogFragment{


  /**
   * Builds the fragment with its message in the arguments, so the text is still there when the
   * system recreates the fragment.
   */
  public static LoadingDialogFragment newInstance(String loadingtext) {
    LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
    Bundle bundle = new Bundle();
    bundle.putString("loadingtext", loadingtext);
    loadingDialogFragment.setArguments(bundle);
    return  loadingDialogFragment;
  }


  /**
   * Closes the dialog even after the activity's state was saved, as a request's answer that comes
   * while the app is in the background does.
   */
  @Override
  public void dismiss() {
    dismissAllowingStateLoss();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Arguments come only from newInstance; a fragment created any other way has none, and this
    // line would throw.
    String loadingtext = getArguments().getString("loadingtext");
    android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity());
    dialog.setMessage(loadingtext);
    return dialog;
  }
}
