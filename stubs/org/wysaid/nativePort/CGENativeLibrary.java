/*
 * Stand-in for the GPU filter engine (native code and a renderer that can't run here). It keeps
 * the image-loading contract of the engine: every image that a filter string names after "lut"
 * is loaded through the registered callback and handed back when done. The output is a new copy
 * of the input; no filter is rendered.
 */
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {

    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    private static LoadImageCallback loadImageCallback;
    private static Object callbackArg;

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        loadImageCallback = callback;
        callbackArg = arg;
    }

    /**
     * intensity is never read here, while the real engine uses it to weigh the filter's effect.
     */
    public static Bitmap filterImage_MultipleEffects(Bitmap bmp, String config, float intensity) {
        String[] words = config == null ? new String[0] : config.trim().split("\\s+");
        for (int i = 0; i + 1 < words.length; i++) {
            if (words[i].equals("lut") && loadImageCallback != null) {
                Bitmap image = loadImageCallback.loadImage(words[i + 1], callbackArg);
                if (image != null) {
                    loadImageCallback.loadImageOK(image, callbackArg);
                }
            }
        }
        return bmp.copy(Bitmap.Config.ARGB_8888, true);
    }
}
