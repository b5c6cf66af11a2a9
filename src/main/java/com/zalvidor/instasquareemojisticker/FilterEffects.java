/*
 * Runs CGE filter configs over bitmaps, either directly or through FilterTask. FilterTask filters
 * on a background thread, then on the UI thread stores the result in AppState and shows it on an
 * ImageView. Callers build a new FilterTask for each run and pass the source bitmap to execute.
 * The progress bar is shown before the work starts and hidden once the image is set.
 */
package com.zalvidor.instasquareemojisticker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalvidor.instasquareemojisticker.image.ColorFill;

import org.wysaid.nativePort.CGENativeLibrary;

public final class FilterEffects {

    /**
     * Returns a new bitmap: src run through the CGE filter config at full intensity.
     */
    public static Bitmap applyFilter(String cgeConfig, Bitmap src) {
        return CGENativeLibrary.filterImage_MultipleEffects(src, cgeConfig, 1.0f);
    }

    /**
     * Filters the bitmap given to execute in the background and shows the result on the target.
     * The result goes to AppState.effectBitmap and the config to AppState.filterConfig. The config
     * "original" means no filter. While AppState.borderColor is not transparent, the shown copy
     * carries the border and effectBitmap stays without it, as in Square's effect seek bar.
     */
    public static class FilterTask extends AsyncTask<Bitmap, Void, Bitmap> {

        private ImageView target;
        private ProgressBar progressBar;
        private String cgeConfig;

        public FilterTask(ImageView target, ProgressBar progressBar, String cgeConfig) {
            this.target = target;
            this.progressBar = progressBar;
            this.cgeConfig = cgeConfig;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            // With "original" the input bitmap itself is returned, so effectBitmap then refers to
            // the same object the caller passed in.
            if (cgeConfig.equals("original")) {
                return bitmaps[0];
            }
            return applyFilter(cgeConfig, bitmaps[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            AppState.effectBitmap = result;
            AppState.filterConfig = cgeConfig;
            // Because effectBitmap was stored above, before this step, it stays free of the
            // border.
            if (AppState.borderColor != Color.TRANSPARENT) {
                result = ColorFill.addBorder(result, AppState.borderSize, AppState.borderColor);
            }
            target.setImageBitmap(result);
            progressBar.setVisibility(View.GONE);
        }
    }
}
