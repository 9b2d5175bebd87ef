/*
 * Creates, shows and removes one floating view, either embedded in an activity's content frame or
 * added as its own window through WindowManager. showInActivity or showInContext records the
 * display type, buildParams derives size, position and limits from display metrics or from the
 * params saved at the last dismiss, and one of the two attach methods builds the view. dismiss
 * saves the view's current params in the FloatParamsStore singleton before removing it, so the
 * next show reopens with the same position and size. The public entry points synchronize on the
 * manager and share the showing flag, and dismiss does nothing unless it is set.
 */
package com.velbelio.view.FloatView;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.velbelio.util.AppUtils;

public class FloatWindowManager {

    /**
     * A FloatView for type 10, a FloatWindowView otherwise; null before showing and after dismiss.
     */
    private FloatViewContract floatView;
    /**
     * windowManager is set only in window mode and decorContainer only in activity mode; dismiss
     * removes the view through whichever one is non-null.
     */
    private WindowManager windowManager;
    private FrameLayout decorContainer;

    private FloatViewParams viewParams;

    /**
     * 10 embeds in the activity; 11 and 12 choose the window type in attachToWindowManager.
     */
    private int displayType = 0;
    private Activity activity;

    private boolean showing = false;

    private FloatParamsStore paramsStore;

    public static boolean sEnabled;

    public static String sDefaultText = "";

    public static String sPrimaryText;

    public static String sSecondaryText;

    /**
     * Instantiates a new Float window manager.
     *
     */
    public FloatWindowManager() {
        paramsStore = FloatParamsStore.getInstance();
    }

    public void show() {
        if (floatView != null) {
            floatView.show();
        }
    }

    public synchronized void showInActivity(Activity activity, int windowType) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        // The activity is kept for attachToActivity, but the view itself is built with the
        // application context.
        showInContext(this.activity.getApplicationContext(), windowType);

    }

    public synchronized void showInContext(Context context, int windowType) {
        if (context == null) {
            return;
        }

        // Type 10 needs the activity from an earlier showInActivity; through showInContext alone
        // attachToActivity returns without a view while showing stays true.
        displayType = windowType;

        try {
            // showing is raised first so the catch can lower it if creation throws; failures
            // caught inside the attach methods leave it true.
            showing = true;
            createFloatView(context);

        } catch (Exception ex) {
            ex.printStackTrace();
            showing = false;
        }
    }

    private void createFloatView(Context context) {
        if (context == null) {
            return;
        }
        // Built before attaching because both view types read the params in their constructors.
        viewParams = buildParams(context);

        // 10: shown inside the activity's content view
        if (displayType == 10) {
            attachToActivity(context);
        } else {
            attachToWindowManager(context);
        }

        showing = true;

    }

    private void attachToActivity(Context context) {
        try {
            if (activity == null) {
                return;
            }
            floatView = new FloatView(context, viewParams);

            // The view is added to the activity's android.R.id.content frame, so it lives inside
            // the activity's own layout.
            View rootView = activity.getWindow().getDecorView().getRootView();
            decorContainer = (FrameLayout) rootView.findViewById(android.R.id.content);
            decorContainer.addView((View) floatView);
            floatView.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void attachToWindowManager(Context context) {
        WindowManager windowManager = DisplayUtil.getWindowManager(context);
        // Kept in the field so dismiss can remove the view later.
        this.windowManager = windowManager;

        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();

        layoutParams.packageName = context.getPackageName();
        layoutParams.flags = 82344;

        // Type 11 uses a toast window, and type 12 uses the overlay type from Android O and system
        // alert before it; any other value keeps the default type of a new LayoutParams.
        if (displayType == 11) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;

        } else if (displayType == 12) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

        }

        layoutParams.format = PixelFormat.RGBA_8888;

        // START|TOP makes x and y offsets from the top-left corner, as buildParams and
        // FloatWindowView compute them.
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        layoutParams.width = viewParams.width;
        layoutParams.height = viewParams.height;
        layoutParams.x = viewParams.x;
        layoutParams.y = viewParams.y;

        // The view keeps this same LayoutParams object and mutates it while dragging and resizing.
        floatView = new FloatWindowView(context, viewParams, layoutParams);
        try {
            // An add failure is only logged; floatView stays assigned, so dismiss still tries to
            // remove it.
            windowManager.addView((View) floatView, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((FloatWindowView) floatView).setWindowType(displayType);
    }

    private FloatViewParams buildParams(Context context) {
        FloatViewParams vparams = new FloatViewParams();

        int screenWidth = DisplayUtil.getScreenWidth(context);

        int windowHeight = DisplayUtil.getWindowHeight(context, false);

        int statusHeight = DisplayUtil.getStatusBarHeightOrDefault(context);

        //右边偏移距离
        int rightOffset = DisplayUtil.dpToPx(context, 10);

        //底部偏移距离
        int bottomOffset = DisplayUtil.dpToPx(context, 110);
        // In activity mode the bottom gap grows by the status bar height, and the usable height
        // set below shrinks by the same amount.
        if (displayType == 10) {
            bottomOffset = bottomOffset + statusHeight;
        }
        int  marginEdge = DisplayUtil.dpToPx(context, 10);
        int initWidth = AppUtils.dpToPx(51);
        int initHeight = AppUtils.dpToPx(61);

        // Height over width of the initial size; the view keeps this ratio when it resizes.
        float aspectRatio = initHeight * 1.0f / initWidth;

        FloatViewParams storeParams = paramsStore.getParams();
        // Saved params restore only size, position and content width; screen sizes and limits are
        // recomputed on every show.
        if (storeParams != null) {
            vparams.width = storeParams.width;
            vparams.height = storeParams.height;
            vparams.x = storeParams.x;
            vparams.y = storeParams.y;
            vparams.contentWidth = storeParams.contentWidth;
        } else {
            vparams.width = initWidth;
            vparams.height = initHeight;
            // Default spot near the bottom right: a 1080 px screen, initWidth 153 and rightOffset
            // 30 give x = 1080 - 153 - 30 = 897, and y likewise leaves bottomOffset below the
            // view.
            vparams.x = screenWidth - initWidth - rightOffset;
            vparams.y = windowHeight - initHeight - bottomOffset;
            vparams.contentWidth = initWidth;
        }

        vparams.screenWidth = screenWidth;
        vparams.screenHeight = windowHeight;

        if (displayType == 10) {
            vparams.screenHeight = vparams.screenHeight - statusHeight;
        }
        vparams.marginEdge = marginEdge;

        // Half the screen plus the edge margin: 1080 / 2 + 30 = 570.
        vparams.maxWidth = screenWidth / 2 + marginEdge;
        vparams.minWidth = initWidth;

        vparams.aspectRatio = aspectRatio;

        return vparams;
    }

    public FloatViewContract getFloatView() {
        return floatView;
    }

    public synchronized void dismiss() {

        if (!showing) {
            return;
        }

        showing = false;

        // Params are saved before removal, while the view still reports its live geometry.
        if (floatView != null) {
            FloatViewParams vparams = floatView.getParams();
            paramsStore.setParams(vparams);
        }

        try {
            // Each removal path runs only if its container was set by the matching attach method.
            if (windowManager != null && floatView != null) {
                removeFromWindowManager();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (decorContainer != null && floatView != null) {
            decorContainer.removeView((View) floatView);
        }

        // A later show builds a new view; only the saved params carry over.
        floatView = null;
        windowManager = null;
        decorContainer = null;

    }

    private void removeFromWindowManager() {
        try {
            // Removes the view synchronously, not on a later pass.
            this.windowManager.removeViewImmediate((View) floatView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
