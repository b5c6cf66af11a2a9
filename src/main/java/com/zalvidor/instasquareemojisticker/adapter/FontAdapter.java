/*
 * Presents font preview drawables in the shared DrawableAdapter strip and, on a tap, turns the
 * list position back into the drawable id stored at that index before calling the listener.
 * Without a listener the tap only moves the highlight.
 */
package com.zalvidor.instasquareemojisticker.adapter;

import android.view.View;

/**
 * Shows the font previews; a tap passes the preview's drawable id.
 */
public class FontAdapter extends DrawableAdapter {

    private OnFontClickListener listener;

    public interface OnFontClickListener {
        void onItemClick(View view, int fontDrawableId);
    }

    public FontAdapter(int[] items) {
        super(items);
    }

    public void setOnItemClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemClicked(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, items[position]);
        }
    }
}
