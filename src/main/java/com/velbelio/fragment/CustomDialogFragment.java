/*
 * Builds one of several dialogs for the host activity, picked by an integer type that newInstance
 * stores in the fragment arguments. Callers create the fragment with newInstance, then call the
 * setters for message, url, order id, cart item and listener, or confirm listener before showing
 * it, because onCreateDialog and the button handlers read those fields. onCreateDialog switches on
 * the type and returns a progress dialog, an AlertDialog or a Dialog built from an inflated
 * layout. Its button handlers log out, send local broadcasts, start activities or call back the
 * caller. Only the type lives in the arguments bundle; the other fields are plain fields that a
 * new instance starts without.
 */
package com.velbelio.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velbelio.R;
import com.velbelio.activity.OrderDetailActivity;
import com.velbelio.base.GlobalSettings;
import com.velbelio.base.LCApplication;
import com.velbelio.iinterface.CartGoodListener;
import com.velbelio.model.CartGood;
import com.velbelio.util.AppUtils;

public class CustomDialogFragment extends DialogFragment {

    /**
     * Set through setOnConfirmListener and read only inside button handlers, so it may be set any
     * time before the user presses a button.
     */
    private OnConfirmListener confirmListener;
    /**
     * Text for types 5, 6, 8, 9, 11, 12 and 15; type 0 shows it only when it is non-empty and
     * falls back to a loading string otherwise.
     */
    private String message;
    private String positiveButtonText;
    /**
     * Read only by type 15, as the text of the layout's title view.
     */
    private String title;
    /**
     * Parsed into the VIEW intent's data by type 6 when its confirm button is pressed.
     */
    private String url;
    /**
     * Passed to OrderDetailActivity.newIntent by types 13 and 14.
     */
    private String orderId;

    public interface OnConfirmListener {
        public void onConfirm();
    }

    /**
     * Item and callback for type 3: confirming hands cartGood to
     * cartItemListener.onUpdateQuantity.
     */
    private CartGood cartGood;
    private CartGoodListener cartItemListener;

    public void setCartGood(CartGood cartGood) {
        this.cartGood = cartGood;
    }

    public void setCartItemListener(CartGoodListener cartItemListener) {
        this.cartItemListener = cartItemListener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The framework keeps the arguments bundle and restores it with the fragment, so a recreated
     * dialog is rebuilt with the same type.
     */
    public static CustomDialogFragment newInstance(int type){
        CustomDialogFragment customDialogFragment = new CustomDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        customDialogFragment.setArguments(bundle);
        return customDialogFragment;
    }

    /**
     * Closes the dialog even after the activity's state was saved, as a request's answer that
     * comes while the app is in the background does.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    public void setMessage2(String message) {
        this.message = message;
    }

    public void setOnConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle=getArguments();
        int type=bundle.getInt("type");
        switch (type){
            case 0:
                // Indeterminate spinner. With message null or empty, for example on an instance
                // where setMessage2 was never called, the loading string is shown instead.
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                if(TextUtils.isEmpty(message)){
                    dialog.setMessage(getString(R.string.loading));
                }else{
                    dialog.setMessage(message);
                }
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                return dialog;
            case 1:
                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                // The positive button logs out through LCApplication, then sends the logout action
                // on the local broadcast manager, so only receivers registered there in this
                // process get it, and finally finishes the host activity.
                builder.setMessage(R.string.areYouQuit);
                builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LCApplication.logout(getActivity());
                        LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.logout"));
                        getActivity().finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog dealDialog = builder.create();
                return dealDialog;
            case 3:
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View view = layoutInflater.inflate(R.layout.delete_cartitem_dialog, null);

                final Dialog dialog2 = new Dialog(getActivity(), R.style.selectorDialog);
                dialog2.setContentView(view);
                View cancelView = view.findViewById(R.id.cancel);
                View confirmView = view.findViewById(R.id.confirm);
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();

                    }
                });
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses first and then reports cartGood, so setCartGood and
                        // setCartItemListener must both be called before the user confirms.
                        dialog2.dismiss();
                        cartItemListener.onUpdateQuantity(cartGood);
                    }
                });
                return dialog2;
            case 5:
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.tip_dialog, null);
                ((TextView) dialogView.findViewById(R.id.content_text)).setText(message);
                AlertDialog.Builder builder5 = new AlertDialog.Builder(getActivity());
                builder5.setView(dialogView);
                final Dialog dialog5 = builder5.create();
                dialogView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog5.dismiss();
                    }
                });
                return dialog5;
            // This opens url in an external viewer. If isCancelable() is false there is no cancel button, and
            // the confirm button also broadcasts the exit action, which makes this path mandatory.
            case 6:
                AlertDialog.Builder builder6 = new AlertDialog.Builder(getActivity());
                builder6.setMessage(message);

                builder6.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // url is parsed only on click, so setUrl may be called any time before the
                        // user confirms.
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                        dialog.dismiss();
                        if (!isCancelable()) {
                            LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent(
                                    "com.velbelio.intent.action.exit"));
                        }
                    }
                });
                // The button set is fixed when the dialog is built, so setCancelable has to be
                // called before show for this check to see it.
                if(isCancelable()){
                    builder6.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                return builder6.create();
            case 7:// 显示重新登录弹窗
                AlertDialog.Builder builder7 = new AlertDialog.Builder(getActivity());
                // The negative button only closes the dialog. The positive one starts mobile login
                // with true as its flag and relies on the AlertDialog closing itself after a
                // button click.
                builder7.setMessage(getString(R.string.confirm_relogin))
                        .setNegativeButton(getString(R.string.quit),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(getString(R.string.relogin),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        AppUtils.startMobileLogin(getActivity(), true);
                                    }
                                }).setCancelable(true);
                Dialog resetDialog = builder7.create();
                return resetDialog;
            case 8:
                AlertDialog.Builder builder8 = new AlertDialog.Builder(getActivity());
                builder8.setMessage(message);
                builder8.setPositiveButton(R.string.fine,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming here calls dismiss() rather than a listener, so this type needs no
                        // setOnConfirmListener.
                        CustomDialogFragment.this.dismiss();
                    }
                });
                return builder8.create();
            // Types 9, 11, 12, 15 and 17 skip a missing confirmListener, which a dialog recreated
            // after a rotation has lost.
            case 9:
                AlertDialog.Builder builder9 = new AlertDialog.Builder(getActivity());
                builder9.setMessage(message);
                // This is the only button. AlertDialog closes itself after the click, so the
                // handler only forwards to the listener.
                builder9.setPositiveButton(R.string.fine,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmListener != null) confirmListener.onConfirm();
                    }
                });
                return builder9.create();
            case 10:
                AlertDialog.Builder builder0 = new AlertDialog.Builder(getActivity());
                builder0.setMessage(R.string.areYouSureCallCustomerService);
                builder0.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user, so no call permission is needed.
                        Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"4000000000"));
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                Dialog testDialog = builder0.create();
                return testDialog;
            case 11:
                AlertDialog.Builder builderA = new AlertDialog.Builder(getActivity());
                builderA.setMessage(message);
                builderA.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmListener != null) confirmListener.onConfirm();
                    }
                });
                // Cancel goes through the overridden dismiss(), which uses
                // dismissAllowingStateLoss.
                builderA.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CustomDialogFragment.this.dismiss();
                    }
                });
                return builderA.create();
            case 12:
                AlertDialog.Builder builderB = new AlertDialog.Builder(getActivity());
                builderB.setMessage(message);
                // positiveButtonText has no setter in this class, so the button falls back to the
                // ensure text when it is empty.
                builderB.setPositiveButton(TextUtils.isEmpty(positiveButtonText) ? getString(R.string.ensure) : positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmListener != null) confirmListener.onConfirm();

                    }
                });
                return builderB.create();
            case 13:
                LayoutInflater layoutInflater2 = LayoutInflater.from(getActivity());
                // The cancel view and check_order_tv both open order details for orderId with true
                // as the flag and then finish the host activity, so either choice leaves the
                // current screen.
                View view2 = layoutInflater2.inflate(R.layout.order_pay_done_dialog, null);

                final Dialog dialog3 = new Dialog(getActivity(), R.style.selectorDialog);
                dialog3.setContentView(view2);
                View cancelView2 = view2.findViewById(R.id.cancel);
                View checkOrderView = view2.findViewById(R.id.check_order_tv);
                cancelView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog3.dismiss();
                        getActivity().startActivity(OrderDetailActivity.newIntent(getActivity(), orderId, true));
                        getActivity().finish();
                    }
                });
                checkOrderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 查看订单
                        dialog3.dismiss();
                        getActivity().startActivity(OrderDetailActivity.newIntent(getActivity(), orderId, true));
                        getActivity().finish();
                    }
                });
                dialog3.setCancelable(false);//不允许按返回键消失
                return dialog3;
            case 14:
                LayoutInflater layoutInflater3 = LayoutInflater.from(getActivity());
                // The only view with a handler here opens order details for orderId with false as
                // the flag, then finishes the host activity.
                View view3 = layoutInflater3.inflate(R.layout.order_pay_fail_dialog, null);

                final Dialog dialog4 = new Dialog(getActivity(), R.style.selectorDialog);
                dialog4.setContentView(view3);

                View checkOrderView2 = view3.findViewById(R.id.check_order_tv);

                checkOrderView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 查看订单
                        dialog4.dismiss();
                        getActivity().startActivity(OrderDetailActivity.newIntent(getActivity(), orderId, false));
                        getActivity().finish();
                    }
                });
                dialog4.setCancelable(false);//不允许按返回键消失
                return dialog4;
            case 15:
                LayoutInflater layoutInflater4 = LayoutInflater.from(getActivity());
                // title and message fill the layout's title and content views. Confirm closes the
                // dialog before calling the listener; cancel only closes it.
                View view4 = layoutInflater4.inflate(R.layout.custom_n_p_blue_dialog, null);

                final Dialog dialog6 = new Dialog(getActivity(), R.style.selectorDialog);
                dialog6.setContentView(view4);

                ((TextView)view4.findViewById(R.id.title)).setText(title);
                ((TextView)view4.findViewById(R.id.content)).setText(message);

                View cancelView3 = view4.findViewById(R.id.cancel);
                View confirmView3 = view4.findViewById(R.id.confirm);
                cancelView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog6.dismiss();
                    }
                });
                confirmView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog6.dismiss();
                        if (confirmListener != null) confirmListener.onConfirm();
                    }
                });

                return dialog6;
            case 16://用户协议
                LayoutInflater layoutInflater5 = LayoutInflater.from(getActivity());
                View view5 = layoutInflater5.inflate(R.layout.user_deal_dialog, null);

                final Dialog dialog7 = new Dialog(getActivity(), R.style.selectorDialog);
                dialog7.setContentView(view5);

                TextView contentTv = (TextView)view5.findViewById(R.id.content_tv);
                SpannableString ss = new SpannableString("亲爱的优品用户，根据最新法律法规要求，" +
                        "为了给您提供更好的服务，我们更新了《优品用户协议》和《隐私政策》，请您仔细阅" +
                        "读并确认，我们将按照协议及政策内容保护您关于商品交易和服务质量、消费者权益、" +
                        "个人信息安全等方面的权利和义务。");
                // The span ranges are character offsets into the literal above, with an exclusive
                // end. Offsets 36 to 43 become link 0 and 45 to 50 become link 1, so any change to
                // the text must move these numbers with it.
                ss.setSpan(new AgreementSpan(0), 36, 44, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(new AgreementSpan(1), 45, 51, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                contentTv.setText(ss);
                // Without LinkMovementMethod the TextView does not route touches to its
                // ClickableSpan objects, and the links would not react.
                contentTv.setMovementMethod(LinkMovementMethod.getInstance());
                TextView notAgreeTv = (TextView)view5.findViewById(R.id.not_agree_tv);
                TextView agreeTv = (TextView)view5.findViewById(R.id.agree_tv);

                // Marks the fragment itself as not cancelable, which DialogFragment applies to its
                // dialog, so back press and outside touches leave the choice to the two buttons.
                setCancelable(false);


                dialog7.setCancelable(false);//不允许按返回键消失

                notAgreeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refusing logs out and broadcasts the logout action but stores no flag,
                        // so has_warned_user_deal stays as it was.
                        LCApplication.logout(getActivity());
                        LCApplication.getLocalBroadcastManager().sendBroadcast(new Intent("com.velbelio.intent.action.logout"));
                        dialog7.dismiss();
                    }
                });
                agreeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Agreeing records has_warned_user_deal as true in GlobalSettings before
                        // closing.
                        GlobalSettings.getInstance().putBoolean("has_warned_user_deal", true);

                        dialog7.dismiss();
                    }
                });

                return dialog7;
            case 17://确认收货提示dialog
                AlertDialog.Builder builder75 = new AlertDialog.Builder(getActivity());
                builder75.setMessage(R.string.confirm_take_delivery_tip);

                // Confirm calls the listener before closing the dialog; cancel only closes it.
                builder75.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmListener != null) confirmListener.onConfirm();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                return builder75.create();
        }
        // Any type without a case, such as 2 or 4, gets the plain Dialog that DialogFragment
        // builds.
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Clickable span for the agreement text. Type 0 opens the user agreement page and any other
     * value opens the privacy page, both through AppUtils.startWebPage with empty extra strings
     * and false.
     */
    private class AgreementSpan extends ClickableSpan {

        int type;//0-用户协议，1-隐私政策
        public AgreementSpan(int type) {
            this.type = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link look with a fixed color and no underline.
            ds.setColor(Color.parseColor("#6f98c3"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View view) {// 查看用户协议或隐私条约web页面
            if(type==0){
                AppUtils.startWebPage(getActivity(), "https://www.shop.example/i/user_agreement/", "", "", false);
            } else {
                AppUtils.startWebPage(getActivity(), "https://www.shop.example/i/user_agreement/?act=privacy", "", "", false);
            }
        }
    }
}
