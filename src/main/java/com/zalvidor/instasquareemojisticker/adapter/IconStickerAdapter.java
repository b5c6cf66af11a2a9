/*
 * Fills the shared DrawableAdapter strip with sticker category icons; a tap maps the list position
 * to the icon's drawable id in items and passes that id to the listener, if one is set. The
 * highlight moves either way.
 */
package com.zalvidor.instasquareemojisticker.adapter;

import android.view.View;

/**
 * Shows the sticker category icons; a tap passes the icon's drawable id.
 */
public class IconStickerAdapter extends DrawableAdapter {

    private IconStickerClickListener listener;

    public interface IconStickerClickListener {
        void onItemClick(View view, int iconDrawableId);
    }

    public IconStickerAdapter(int[] items) {
        super(items);
    }

    public void setOnItemClickListener(IconStickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemClicked(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, items[position]);
        }
    }
}
