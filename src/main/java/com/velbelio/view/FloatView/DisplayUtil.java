/*
 * Reads screen, navigation bar and status bar sizes in pixels and converts dp to px for placing
 * the floating window. Screen height and status bar height are kept in static fields after the
 * first nonzero reading, so later calls ignore the context and return that first value even if the
 * display changes. The height helpers build on each other: getWindowHeight takes the real height
 * from getScreenHeight and subtracts getNavigationBarHeight, which asks hasNavigationBar before
 * looking up the system dimension.
 */
package com.velbelio.view.FloatView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class DisplayUtil {
    /**
     * Cached pixel sizes; a getter returns a cached value only when it is positive, so 0 means not
     * yet known.
     */
    private static int screenHeight;
    private static int screenWidth;
    private static int statusBarHeight;
    
    /**
     * Returns the cached width when positive; otherwise reads widthPixels from the context's
     * display metrics, or 0 for a null context.
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth > 0) {
            return screenWidth;
        }

        if (context == null) {
            return 0;
        }

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Returns the real screen height, minus the navigation bar unless withBottomPart is true.
     */
    public static int getWindowHeight(Context context, boolean withBottomPart) {
        if (context == null) {
            return 0;
        }

        // The local screenHeight hides the static cache; a 2400 px real height with a 126 px
        // navigation bar gives 2274 when withBottomPart is false.
        int screenHeight = getScreenHeight(context);
        if (withBottomPart) {
            return screenHeight;
        }

        return screenHeight - getNavigationBarHeight(context);
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight > 0) {
            return screenHeight;
        }

        if (context == null) {
            return 0;
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager weindowMgr = DisplayUtil.getWindowManager(context);
        Display display = weindowMgr.getDefaultDisplay();

        try {
            // From API 17 the real metrics include the system bars; older versions only have the
            // usable metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(dm);
            } else {
                display.getMetrics(dm);
            }
            screenHeight = dm.heightPixels;
        } catch (Exception ex) {
            // If reading the metrics throws, the older Display.getHeight value is cached instead.
            screenHeight = display.getHeight();
        }

        return screenHeight;
    }

    public static WindowManager getWindowManager(Context context) {
        if (context == null) {
            return null;
        }

        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static int getNavigationBarHeight(Context context) {
        if (!hasNavigationBar(context)) {
            return 0;
        }
        Resources resources = context.getResources();
        // Looks up the platform's navigation_bar_height dimension by name in the android package.
        return resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    public static boolean hasNavigationBar(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = getWindowManager(context).getDefaultDisplay();
            Point point = new Point();
            Point point2 = new Point();
            display.getSize(point);
            display.getRealSize(point2);
            // A bar is assumed when the usable size differs from the real size in either
            // dimension.
            return point2.x == point.x && point2.y == point.y ? false : true;
        } else {
            // Before API 17 a software bar is assumed only when the device has neither a permanent
            // menu key nor a back key.
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !menu && !back;
        }
    }

    /**
     * Dp转像素 * Dp to Px
     *
     * @param context the context
     * @param dpValue the dpValue
     * @return px value
     */
    public static int dpToPx(Context context, float dpValue) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.75 gives 27.5 +
        // 0.5, so 28 px.
        int pxValue = (int) (dpValue * displayMetrics.density + 0.5F);
        return pxValue;
    }
    public static int getStatusBarHeight(final Context context) {
        if (statusBarHeight > 0) {
            return statusBarHeight;
        }

        int result = 0;
        // 获取状态栏高度的资源id
        int resourceId = 0;
        // Reads the status_bar_height resource id by reflection on the internal dimen class; any
        // failure yields 0.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            resourceId = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }

        // A 0 result is stored too, but the positive check above makes the next call try again.
        statusBarHeight = result;

        return result;
    }
    
    public static int getStatusBarHeightOrDefault(final Context context) {
        int result = getStatusBarHeight(context);
        if (result == 0) {
            // Falls back to 30 dp when the status bar height could not be read.
            return dpToPx(context, 30);
        }
        return result;
    }
}
