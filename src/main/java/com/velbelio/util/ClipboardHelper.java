/*
 * Copies plain text to the system clipboard. create stores the application context in a static
 * field before building SystemClipboard, whose constructor reads that field, so instances must
 * come from create.
 */
package com.velbelio.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public abstract class ClipboardHelper {
    protected static Context appContext;

    public static ClipboardHelper create(Context context) {
        appContext = context.getApplicationContext();

        return new SystemClipboard();
    }

    public abstract void setClipText(CharSequence text);

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static class SystemClipboard extends ClipboardHelper {
        /**
         * Static, so every construction replaces the manager for all instances.
         */
        private static ClipboardManager clipboardManager;
        private static ClipData clipData;

        @SuppressLint("ServiceCast")
        public SystemClipboard() {
            clipboardManager = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        }

        @Override
        public void setClipText(CharSequence text) {
            // The label passed to ClipData is "text/plain", and each call replaces the whole
            // primary clip.
            clipData = ClipData.newPlainText("text/plain", text);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

}
