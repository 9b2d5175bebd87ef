/*
 * Plain mutable holder shared between FloatView and its callers; FloatView reads the size and
 * screen limits and writes x and y back in getParams.
 */
package com.velbelio.view.FloatView;

/**
 * Position, size and limits of the float view, in pixels; height is width * aspectRatio.
 */
public class FloatViewParams {
    public int x;
    public int y;
    public int width;
    public int height;
    public int contentWidth;
    public int screenWidth;
    public int screenHeight;
    public int topInset;
    public int marginEdge;
    public int maxWidth;
    public int minWidth;
    public float aspectRatio;
}
