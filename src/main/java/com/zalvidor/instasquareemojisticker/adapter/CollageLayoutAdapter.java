/*
 * Shows a row of drawable icons through DrawableAdapter and forwards the tapped row's list
 * position, not a drawable id, to the one registered listener. With no listener set, a tap still
 * moves the highlight but reaches nobody.
 */
package com.zalvidor.instasquareemojisticker.adapter;

import android.view.View;

/**
 * Shows layout or frame icons; a tap passes the position in the list.
 */
public class CollageLayoutAdapter extends DrawableAdapter {

    private CollageLayoutClickListener listener;

    public interface CollageLayoutClickListener {
        void onClick(View view, int position);
    }

    public CollageLayoutAdapter(int[] items) {
        super(items);
    }

    public void setOnItemClickListener(CollageLayoutClickListener listener) {
        this.listener = listener;
    }

    @Override
    void onItemClicked(View view, int position) {
        if (listener != null) {
            listener.onClick(view, position);
        }
    }
}
