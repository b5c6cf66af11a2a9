/*
 * Serves any plain list of drawables through DrawableAdapter: a tapped position is turned into the
 * drawable id stored at that index and passed on, so one adapter class covers every such strip.
 * With no listener set, only the highlight moves.
 */
package com.zalvidor.instasquareemojisticker.adapter;

import android.view.View;

/**
 * Shows drawables (stickers, colours, bubbles, backgrounds, borders); a tap passes the drawable id.
 */
public class StickerAdapter extends DrawableAdapter {

    private OnStickerClickListener listener;

    public interface OnStickerClickListener {
        void onItemClick(View view, int drawableId);
    }

    public StickerAdapter(int[] items) {
        super(items);
    }

    public void setOnItemClickListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemClicked(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, items[position]);
        }
    }
}
