/*
 * Keeps the current colour template id in a shared instance. It maps that id to a colour from a
 * fixed table and to drawable ids looked up by name at run time. init must run before
 * getDrawableIDByNameOffset, which reads the stored application context.
 */
package com.velbelio.manager;

import android.content.Context;
import android.graphics.Color;

/**
 * The colour template the user picked in ColorModeActivity (0 to 4): its main colour, and the
 * drawables drawn in it, named after the base drawable with the template id as suffix.
 */
public class ColorManager {
    private static final int[] DEFAULT_COLORS = {
            Color.rgb(133, 173, 218), Color.rgb(20, 204, 77), Color.rgb(247, 127, 119),
            Color.rgb(249, 202, 70), Color.rgb(128, 128, 128)};
    private static ColorManager instance;
    private Context context;
    private int template_id;

    public static synchronized ColorManager getInstance() {
        if (instance == null) {
            instance = new ColorManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public int getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(int template_id) {
        // Out-of-range ids fall back to 0, so both 7 and -1 store 0.
        this.template_id = template_id >= 0 && template_id < DEFAULT_COLORS.length ? template_id : 0;
    }

    public int getDefaultColor() {
        return DEFAULT_COLORS[template_id];
    }

    public int getDrawableIDByNameOffset(String name) {
        // For name bg and template 2 it looks up the drawable bg_2; getIdentifier returns 0 when
        // no such drawable exists.
        return context.getResources().getIdentifier(name + "_" + template_id, "drawable", context.getPackageName());
    }
}
