/*
 * Helpers the editor tests build on: they write a one-colour PNG into the app's cache, start an
 * editor as the home screen does, answer its gallery picker, and then run the main looper until
 * the editor's button row shows. Static state lives across tests in one JVM, so resetAppState and
 * resetFileProvider are meant for @Before. They put AppState's fields back to their start values
 * and drop FileProvider's cached roots. sharedImage inspects the chooser an editor started and
 * reads the image back through the content resolver. exits turns a System.exit into a return value
 * by refusing it.
 */
package com.zalvidor.instasquareemojisticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the editor tests share: photo files, the start from the home screen with the picker's
 * answer, waiting for the worker threads, and AppState back at its start values.
 */
final class Editors {

    /**
     * Static helpers only, so no instance is made.
     */
    private Editors() {
    }

    /** A PNG of one colour in the app's cache; needs @GraphicsMode(NATIVE). */
    static File photo(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // createTempFile picks a fresh name on each call, so several photos in one test never
        // overwrite each other.
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the file decodes to exactly the
            // colour passed in.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Checks that the activity's last start is a chooser for an ACTION_SEND of image/* with the
     * given package and text, and a content Uri other apps may read; returns the image read back
     * as the receiving app would.
     */
    static Bitmap sharedImage(Activity activity, String packageName, String text) throws IOException {
        // getNextStartedActivity consumes the recorded start; if nothing was started it returns
        // null and the next line fails with a NullPointerException.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so package and text are checked
        // on that inner intent; a null packageName or text asserts that none was set.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(packageName, send.getPackage());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
        // The flag is tested as a bit, so other flags may also be set; without this grant the
        // receiving app could not open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Opening through the activity's content resolver resolves the Uri via FileProvider, so
        // this also proves it maps back to a real file; decodeStream gives null for bytes that are
        // not an image.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application, so permission checks made by the app succeed from
        // here on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The intent the home screen's button for editor starts it with. */
    static Intent fromHome(Class<? extends Activity> editor) {
        // The extra's value is empty; the home buttons are checked only for its presence.
        return new Intent(RuntimeEnvironment.getApplication(), editor).putExtra("imagePath", "");
    }

    /** The intent another app shares one image with. */
    static Intent shared(Class<? extends Activity> editor, File image) {
        // A file Uri in EXTRA_STREAM with ACTION_SEND and a PNG type, as a sending app passes one
        // image.
        return new Intent(RuntimeEnvironment.getApplication(), editor).setAction(Intent.ACTION_SEND)
                .setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
    }

    /**
     * Starts a one-photo editor from the home screen with storage granted, answers the gallery
     * picker it opens with photo, and waits until the button row shows.
     */
    static <T extends Activity> T open(Class<T> editor, File photo) {
        // Must come before setup: with the permissions denied, the first start for result is the
        // permission request (code 100), not the picker.
        grantStorage();
        T activity = Robolectric.buildActivity(editor, fromHome(editor)).setup().get();
        // The first activity started for result is taken as the picker; RESULT_OK with the photo's
        // file Uri as data stands for the user's choice.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Loading continues after receiveResult returns, so the editor is only ready once the
        // button row shows.
        waitForButtons(activity);
        return activity;
    }

    static void waitForButtons(final Activity activity) {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // mainButton_sec turning VISIBLE is the sign that the photo is loaded.
                return activity.findViewById(R.id.mainButton_sec).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Runs the main looper until done holds, while worker threads go on; fails after 20 s. */
    static void waitFor(BooleanSupplier done) {
        // A wall-clock deadline, because worker threads run in real time while the paused main
        // looper only moves when idled.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle runs everything queued on the main looper, including work posted by worker
            // threads, before done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleep lets worker threads post without a busy loop; an interrupt fails
                // the test instead of being swallowed.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs press with System.exit refused; true when the code asked to leave the process. */
    @SuppressWarnings("removal")
    static boolean exits(Runnable press) {
        // checkExit throwing makes System.exit end in a SecurityException back in this frame; the
        // empty checkPermission allows everything else, including clearing the manager in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            press.run();
            return false;
        } catch (SecurityException e) {
            // Any SecurityException out of press counts as an exit request.
            return true;
        } finally {
            // Cleared on every path, so a failing press never leaves exits refused for later
            // tests.
            System.setSecurityManager(null);
        }
    }

    /**
     * FileProvider caches its roots in a static map, while every test has its own cache folder:
     * call in @Before of tests that share, so share Uris resolve in this test's folders.
     */
    static void resetFileProvider() throws ReflectiveOperationException {
        // Reaches FileProvider's private static map by its field name; once it is cleared, the
        // next use reads the roots again against the current test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** AppState's fields are static: every test starts from the values the app starts with. */
    static void resetAppState() {
        // These values must match AppState's own start values; a field added there needs a line
        // here or it carries over between tests.
        AppState.originalBitmap = null;
        AppState.effectBitmap = null;
        AppState.filterConfig = null;
        AppState.thumbnail = null;
        AppState.effectPanelState = 1;
        AppState.borderSize = 10;
        AppState.borderColor = Color.TRANSPARENT;
        AppState.flippedBitmap = null;
        AppState.flipVBitmap = null;
        AppState.flipHVBitmap = null;
        AppState.mirrorSet = "set0";
        AppState.slotBitmap1 = null;
        AppState.slotBitmap2 = null;
        AppState.slotBitmap3 = null;
        AppState.slotBitmap4 = null;
        AppState.selectedBitmap = null;
        AppState.photoCount = 0;
    }
}
