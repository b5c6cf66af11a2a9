/*
 * Captures a view hierarchy into an ARGB bitmap and writes bitmaps out as PNG through the shared
 * writePng helper. saveToGallery puts the file in the public Pictures folder and has the media
 * scanner index it. getShareUri writes to the app cache and wraps the file in a FileProvider
 * content Uri under the app's authority.
 */
package com.zalvidor.instasquareemojisticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns the editor frame into a bitmap, and stores it in the gallery or for sharing.
 */
public final class ImageSaver {

    /**
     * Draws view and its children (photo, stickers, text) into a bitmap of the view's size.
     */
    public static Bitmap getBitmapFromView(View view) {
        // The view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes bitmap as a PNG file with a new name in the public Pictures folder and tells the
     * media store about it.
     */
    public static void saveToGallery(Bitmap bitmap, Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try {
            // createTempFile adds a unique part between the prefix and the suffix, so an existing
            // image is never overwritten.
            File file = File.createTempFile("IMG_", ".png", dir);
            // The media scanner is called only when compress reported success.
            if (writePng(bitmap, file)) {
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                        new String[]{"image/png"}, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes bitmap into the app's cache and returns a content Uri other apps can read.
     */
    public static Uri getShareUri(Context context, Bitmap bitmap) {
        // Because the name is fixed, each share overwrites the file written by the previous one.
        File file = new File(context.getCacheDir(), "share_image.png");
        writePng(bitmap, file);
        return FileProvider.getUriForFile(context, "com.zalvidor.instasquareemojisticker.fileprovider", file);
    }

    private static boolean writePng(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
