/*
 * Extends HorizontalScrollView with one optional listener that receives the same four scroll
 * positions the framework passes to onScrollChanged, after the superclass has handled them.
 * Setting a new listener replaces the old one, and passing null stops the reports.
 */
package com.zalvidor.instasquareemojisticker.Layview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports every scroll change to its listener.
 */
public class SpecialScrollView extends HorizontalScrollView {

    private OnScrollChangedListener listener;

    public SpecialScrollView(Context context) {
        super(context);
    }

    public SpecialScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Calling super first keeps the scroll view's own scroll-change handling.
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (listener != null) {
            listener.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
