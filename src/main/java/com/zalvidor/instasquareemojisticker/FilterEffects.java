package com.zalvidor.instasquareemojisticker;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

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
     * "original" means no filter.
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
            if (cgeConfig.equals("original")) {
                return bitmaps[0];
            }
            return applyFilter(cgeConfig, bitmaps[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            target.setImageBitmap(result);
            AppState.effectBitmap = result;
            AppState.filterConfig = cgeConfig;
            progressBar.setVisibility(View.GONE);
        }
    }
}
