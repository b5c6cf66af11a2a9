/*
 * Robolectric tests that drive the Pip activity through its home-screen jobs (opening a picked or
 * shared image, frames, moving the photo, effects, stickers, text, save, share, back, ads) and
 * then through the rules behind them. Each test starts from the state reset in setUp, opens Pip
 * through open, start or answerPicker, then clicks views, sends made-up MotionEvents and idles the
 * main looper before checking Pip's fields, AppState's static fields and Robolectric shadows.
 * Native graphics mode makes bitmaps really render, so pixel checks work. Every photo is solid
 * red, so any opaque pixel of a blurred or saved image must still read Color.RED.
 */
package com.zalvidor.instasquareemojisticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.zalvidor.instasquareemojisticker.Layview.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Pip's jobs from the home screen (and a shared image), then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PipTest {

    /**
     * Both storage permissions in the order the permission callbacks get them; GRANTED and DENIED
     * are parallel arrays, so entry i is the result for STORAGE[i].
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    @Before
    public void setUp() throws Exception {
        // AppState is read through static fields (originalBitmap, effectBitmap, filterConfig,
        // effectPanelState), which would otherwise carry bitmaps and flags from one test into the
        // next in the same JVM.
        Editors.resetAppState();
        Editors.resetFileProvider();
    }

    // ---- E1: open ----

    @Test
    public void pickedPhotoOpensInFrameZero() throws Exception {
        Pip pip = open();
        // The drawable's bitmap must be the very object kept in AppState.originalBitmap, not a
        // copy, and its red pixel shows the decode worked.
        Bitmap shown = bitmapOf(pip.imageView);
        assertSame(AppState.originalBitmap, shown);
        assertEquals(Color.RED, shown.getPixel(0, 0));
        assertFrame(pip, 0);
        // The main button row is up and the progress bar is gone, so loading has finished before
        // the test goes on.
        assertEquals(View.VISIBLE, pip.findViewById(R.id.mainButton_sec).getVisibility());
        assertEquals(View.GONE, pip.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void sharedImageOpensWithoutPicker() throws Exception {
        File photo = Editors.photo(200, 300, Color.RED);
        // The intent from Editors.shared carries the file, so Pip must skip the picker; the null
        // next-started-for-result below proves no picker intent went out.
        Pip pip = Robolectric.buildActivity(Pip.class, Editors.shared(Pip.class, photo)).setup().get();
        Editors.waitForButtons(pip);
        assertNull(shadowOf(pip).getNextStartedActivityForResult());
        assertEquals(Color.RED, bitmapOf(pip.imageView).getPixel(0, 0));
        assertFrame(pip, 0);
    }

    @Test
    public void undecodableImageShowsDialogAndCloses() throws Exception {
        // Text bytes under a .png name make the decode fail after the picker returns OK, which is
        // the path that leads to the image dialog.
        File bad = File.createTempFile("bad", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not an image".getBytes());
        }
        Pip pip = answerPicker(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        Editors.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertDialog(dialog, R.string.dialog_title_image, R.string.dialog_message_image);
        // The activity must stay open until the dialog's positive button is pressed; only that
        // press finishes it.
        assertFalse(pip.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(pip.isFinishing());
    }

    @Test
    public void cancelledPickerCloses() {
        // A cancelled picker leaves nothing to edit, so the activity finishes straight away.
        assertTrue(answerPicker(Activity.RESULT_CANCELED, null).isFinishing());
    }

    // ---- P1: frames and moving the photo ----

    @Test
    public void eachFrameCutsItsWindowOutOfTheSameBlur() throws Exception {
        Pip pip = open();
        int width = pip.frameLayout.getWidth();
        int height = pip.frameLayout.getHeight();
        // The photo starts filling the frame, centred, so its window shows only the photo.
        ImageView photo = pip.imageView;
        // Maps the bitmap's bounds through the image matrix to get where the photo is drawn on
        // screen.
        RectF drawn = new RectF(0, 0, bitmapOf(photo).getWidth(), bitmapOf(photo).getHeight());
        photo.getImageMatrix().mapRect(drawn);
        // Covering fit: one side matches the view exactly and the other overflows, so the smaller
        // overshoot is 0. For example, a 200x300 photo in a 300x300 view is scaled 1.5 to 300x450,
        // giving min(0, 150) = 0.
        assertEquals(0, Math.min(drawn.width() - photo.getWidth(), drawn.height() - photo.getHeight()), 0.5f);
        assertEquals(photo.getWidth() / 2f, drawn.centerX(), 0.5f);
        assertEquals(photo.getHeight() / 2f, drawn.centerY(), 0.5f);
        // The blur is kept by reference so the loop can check that switching frames reuses it
        // rather than building it again.
        Bitmap blur = pip.blurBackground;
        click(pip, R.id.pip_b);
        // Idling 100 ms of looper time lets the delayed work after the frames button run before
        // the sizes and the strip are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(width, pip.frameLayout.getWidth());
        assertEquals(height, pip.frameLayout.getHeight());
        assertEquals(View.VISIBLE, pip.pipRecycler.getVisibility());
        assertEquals(3, pip.pipRecycler.getAdapter().getItemCount());
        // Frames 1 and 2 are visited before coming back to 0, so each mask and overlay is checked
        // against a changed state and not just the start state.
        for (int frame : new int[]{1, 2, 0}) {
            item(pip.pipRecycler, frame).performClick();
            assertFrame(pip, frame);
            assertSame(blur, pip.blurBackground);
        }
    }

    @Test
    public void dragAndPinchMoveThePhoto() throws Exception {
        Pip pip = open();
        ImageView photo = pip.imageView;
        float[] start = new float[9];
        photo.getImageMatrix().getValues(start);
        float scale = start[Matrix.MSCALE_X];
        // Expected offset after the drag: the finger goes from (50, 50) to (80, 90), so the photo
        // shifts by (30, 40) with its scale unchanged.
        float x = start[Matrix.MTRANS_X] + 30;
        float y = start[Matrix.MTRANS_Y] + 40;
        photo.dispatchTouchEvent(one(MotionEvent.ACTION_DOWN, 50, 50));
        photo.dispatchTouchEvent(one(MotionEvent.ACTION_MOVE, 80, 90));
        photo.dispatchTouchEvent(one(MotionEvent.ACTION_UP, 80, 90));
        assertMatrix(photo, scale, x, y);

        photo.dispatchTouchEvent(one(MotionEvent.ACTION_DOWN, 40, 50));
        // The second finger is pointer index 1, shifted into the action bits as the framework
        // needs for POINTER_DOWN and POINTER_UP events.
        photo.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 60));
        // The fingers spread from x 40 and 60 to x 30 and 70 on y = 50, so their distance doubles
        // from 20 to 40 while the midpoint stays at (50, 50).
        photo.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, 30, 70));
        photo.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 70));
        photo.dispatchTouchEvent(one(MotionEvent.ACTION_UP, 30, 50));
        // Twice the size around the fingers' midpoint (50, 50), after the drag's (30, 40).
        assertMatrix(photo, 2 * scale, 2 * x - 50, 2 * y - 50);
    }

    // ---- E4 / P2: effects ----

    @Test
    public void effectStripRendersThePhotoInsideTheFrame() throws Exception {
        Pip pip = open();
        openEffects(pip);
        // Twenty-nine entries: "Original" at position 0, followed by the filters.
        assertEquals(29, pip.effectRecycler.getAdapter().getItemCount());
        assertEquals("Original", ((TextView) item(pip.effectRecycler, 0).findViewById(R.id.effect_name)).getText().toString());
        Bitmap original = AppState.originalBitmap;
        item(pip.effectRecycler, 1).performClick();
        // The effect is applied off the tap, so the test waits until the drawable no longer holds
        // the original bitmap before it checks.
        Editors.waitFor(() -> bitmapOf(pip.imageView) != original);
        assertSame(AppState.effectBitmap, bitmapOf(pip.imageView));
        // Only the start of the filter string for item 1 is fixed here; the rest of
        // AppState.filterConfig is left free.
        assertTrue(AppState.filterConfig.startsWith("@beautify face 1.2 720 1280 @adjust hue 6.03884"));
        assertFrame(pip, 0);
    }

    // ---- E2: stickers ----

    @Test
    public void stickerCategoryFillsGridAndTapAddsStickerInEdit() throws Exception {
        Pip pip = open();
        click(pip, R.id.sticker_b);
        assertEquals(View.VISIBLE, pip.stickerIconRecycler.getVisibility());
        // The category strip has 22 icons; tapping icon 0 fills the grid with the head stickers,
        // one cell per entry of Resources.headStickers.
        assertEquals(22, pip.stickerIconRecycler.getAdapter().getItemCount());
        item(pip.stickerIconRecycler, 0).performClick();
        assertEquals(Resources.headStickers.length, pip.stickerRecycler.getAdapter().getItemCount());
        assertEquals(0xEAD0D0D0, ((ColorDrawable) pip.stickerRecycler.getBackground()).getColor());
        int before = pip.frameLayout.getChildCount();
        item(pip.stickerRecycler, 0).performClick();
        // Picking a sticker closes the grid and appends the StickerView to the frame as the child
        // right after the ones already there.
        assertEquals(View.GONE, pip.stickerRecycler.getVisibility());
        StickerView sticker = (StickerView) pip.frameLayout.getChildAt(before);
        idle();
        assertTrue(inEdit(sticker));

        float[] c = corner(sticker);
        // A touch-down on the delete handle at the sticker's top-left corner takes it out of both
        // the frame and pip.stickers in one step.
        sticker.dispatchTouchEvent(one(MotionEvent.ACTION_DOWN, c[0], c[1]));
        assertEquals(before, pip.frameLayout.getChildCount());
        assertTrue(pip.stickers.isEmpty());
    }

    // ---- E3: text ----

    @Test
    public void styledTextBecomesSticker() throws Exception {
        Pip pip = open();
        click(pip, R.id.text_b);
        assertEquals(View.VISIBLE, pip.textSec.getVisibility());
        InputMethodManager imm = (InputMethodManager) pip.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening the text panel raises the soft keyboard right away, which the shadowed
        // InputMethodManager reports.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // No underline: without a bubble the field draws nothing behind the text.
        assertNull(pip.textEdit.getBackground());
        pip.textEdit.setText("Hello");
        click(pip, R.id.textColB);
        assertEquals(45, pip.fontColorRecycler.getAdapter().getItemCount());
        // Font colour entry 1 is white, and it is applied to the edit field at once, before Done.
        item(pip.fontColorRecycler, 1).performClick();
        assertEquals(Color.WHITE, pip.textEdit.getCurrentTextColor());

        int before = pip.frameLayout.getChildCount();
        click(pip, R.id.textDone);
        assertEquals(View.GONE, pip.textSec.getVisibility());
        // Done turns the styled field into exactly one new StickerView, added to the frame and
        // kept as the first entry of pip.stickers.
        assertEquals(before + 1, pip.frameLayout.getChildCount());
        StickerView sticker = (StickerView) pip.frameLayout.getChildAt(before);
        assertSame(pip.stickers.get(0), sticker);
    }

    // ---- E5: save ----

    @Test
    public void saveWritesFrameToGalleryThenInterstitial() throws Exception {
        Pip pip = open();
        // Save writes the file first and then shows the saved dialog; the interstitial waits until
        // the dialog is confirmed.
        button(pip, "Save").performClick();
        Editors.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertDialog(dialog, R.string.dialog_title2, R.string.dialog_message);

        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file in the public Pictures folder, as setUp reset the file state before the
        // test.
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved image has the frame's own size, so it is the rendered frame and not the source
        // photo.
        assertEquals(pip.frameLayout.getWidth(), image.getWidth());
        assertEquals(pip.frameLayout.getHeight(), image.getHeight());
        assertEquals(Color.RED, image.getPixel(3, 3));       // blurred copy around the window
        assertEquals(Color.RED, image.getPixel(150, 150));   // photo through the window

        assertFalse(pip.interstitialAd.isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(pip.interstitialAd.isShown());
    }

    @Test
    public void deniedWritePermissionShowsToastAndEditingGoesOn() throws Exception {
        Pip pip = open();
        Application app = RuntimeEnvironment.getApplication();
        // The rationale flag set to true marks this as a temporary refusal, so the save refusal
        // leads to a toast instead of the settings screen.
        shadowOf(app).denyPermissions(STORAGE);
        for (String perm : STORAGE) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        button(pip, "Save").performClick();
        // 101 is the save request's code; the result is sent straight in because the shadow does
        // not answer permission requests.
        pip.onRequestPermissionsResult(101, STORAGE, DENIED);
        assertEquals("Write storage permission access is required to save image on gallery", ShadowToast.getTextOfLatestToast());
        assertFalse(pip.isFinishing());
        String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
        assertTrue(saved == null || saved.length == 0);
    }

    // ---- E6: share ----

    @Test
    public void shareButtonsStartChooserWithReadableImage() throws Exception {
        Pip pip = open();
        // Each case holds the button label, the target package (null for the general chooser) and
        // the text the share must carry (null when none); Editors.sharedImage gets the last two.
        String[][] cases = {{"Share", null, "#SquareEmoji"}, {"WhatsApp", "com.whatsapp", null},
                {"Instagram", "com.instagram.android", "#SquareEmoji"}};
        for (String[] c : cases) {
            button(pip, c[0]).performClick();
            assertEquals(pip.frameLayout.getWidth(), Editors.sharedImage(pip, c[1], c[2]).getWidth());
            // Only the WhatsApp and Instagram shares show the interstitial.
            assertEquals(c[1] != null, pip.interstitialAd.isShown());
        }
    }

    // ---- E7: back ----

    @Test
    public void backClosesPanelsThenAsksThenExits() throws Exception {
        Pip pip = open();
        click(pip, R.id.sticker_b);
        // The first back only closes the sticker strip and grid; nothing else happens.
        pip.onBackPressed();
        assertEquals(View.GONE, pip.stickerIconRecycler.getVisibility());
        assertEquals(View.GONE, pip.stickerRecycler.getVisibility());
        openEffects(pip);
        pip.onBackPressed();
        assertEquals(View.GONE, pip.effectRecycler.getVisibility());
        // Closing panels must not start the double-back exit, so no toast has shown yet.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Editors.exits is given one back press and reports whether it finished the activity: the
        // first press only shows the toast and the second, straight after, exits.
        assertFalse(Editors.exits(pip::onBackPressed));
        assertEquals("Press Again To Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(pip.isFinishing());
        assertTrue(Editors.exits(pip::onBackPressed));
        assertTrue(pip.isFinishing());
        // AppState.effectPanelState must read 1 once the activity has exited.
        assertEquals(1, AppState.effectPanelState);
    }

    // ---- E8: ads ----

    @Test
    public void adsLoadByDefault() throws Exception {
        Pip pip = open();
        AdView banner = pip.findViewById(R.id.adView);
        // Banner and interstitial both load when no premium setting is stored.
        assertTrue(banner.isLoaded());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(pip.interstitialAd.isLoaded());
    }

    @Test
    public void premiumHidesBannerAndSkipsInterstitial() throws Exception {
        // The premium value is written to the same preferences file and key Pip reads, before the
        // activity is built, so it holds from onCreate.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zalvidor.instasquareemojisticker.PREFERENCE_FILE_KEY",
                Context.MODE_PRIVATE).edit().putString("PREMIUM_SETTING", "premium").commit();
        Pip pip = Editors.open(Pip.class, Editors.photo(200, 300, Color.RED));
        assertEquals(View.GONE, pip.findViewById(R.id.adView).getVisibility());
        // With premium, Pip never creates the interstitial, so the share and save below must run
        // without one.
        assertNull(pip.interstitialAd);
        // Save and the interstitial shares go on without an interstitial.
        button(pip, "WhatsApp").performClick();
        // The share goes straight to its chooser instead of waiting for an ad.
        assertNotNull(shadowOf(pip).getNextStartedActivity());
        button(pip, "Save").performClick();
        Editors.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the save dialog leaves the activity open.
        assertFalse(pip.isFinishing());
    }

    // ---- rules: storage permission ----

    @Test
    public void storagePermissionGatesThePicker() {
        // The three cases run in order on fresh activities and share the application's permission
        // state, so each relies on what the case before it set.
        Application app = RuntimeEnvironment.getApplication();
        // Granted after asking: the picker opens.
        Pip pip = start();
        // 100 is the code Pip uses to ask for storage before it opens the picker; the picker
        // itself is started with request code 1.
        assertEquals(100, shadowOf(pip).getLastRequestedPermission().requestCode);
        Editors.grantStorage();
        pip.onRequestPermissionsResult(100, STORAGE, GRANTED);
        ShadowActivity.IntentForResult picker = shadowOf(pip).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(1, picker.requestCode);

        // Refused for good: the settings screen is offered and the editor stays.
        shadowOf(app).denyPermissions(STORAGE);
        pip = start();
        pip.onRequestPermissionsResult(100, STORAGE, DENIED);
        assertTrue(shadowOf(pip).getNextStartedActivityForResult().intent.getComponent().getClassName().endsWith("AppSettingsDialogHolderActivity"));
        assertFalse(pip.isFinishing());

        // Refused once: nothing to edit, the editor closes.
        for (String perm : STORAGE) {
            // With the rationale flags true, the same refusal counts as a one-time refusal, so the
            // activity finishes.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        pip = start();
        pip.onRequestPermissionsResult(100, STORAGE, DENIED);
        assertTrue(pip.isFinishing());
    }

    // ---- rules: effects ----

    @Test
    public void originalUndoesTheEffectAndStripTogglesWithoutRebuild() throws Exception {
        Pip pip = open();
        openEffects(pip);
        Bitmap original = AppState.originalBitmap;
        // Effect 2 is applied first so that the "Original" tap has something to undo.
        item(pip.effectRecycler, 2).performClick();
        Editors.waitFor(() -> bitmapOf(pip.imageView) != original);
        item(pip.effectRecycler, 0).performClick();
        assertSame(original, bitmapOf(pip.imageView));
        // "Original" puts back the very original bitmap, both in the view and in
        // AppState.effectBitmap.
        assertSame(original, AppState.effectBitmap);

        // The effects button toggles the strip: the first press hides it and clears the selected
        // state, the second brings it back with the same 29 entries.
        click(pip, R.id.effect_b);
        assertEquals(View.GONE, pip.effectRecycler.getVisibility());
        assertFalse(pip.effectButton.isSelected());
        click(pip, R.id.effect_b);
        idle();
        assertEquals(View.VISIBLE, pip.effectRecycler.getVisibility());
        assertEquals(29, pip.effectRecycler.getAdapter().getItemCount());
    }

    @Test
    public void lutImagesOfTheFiltersLoadFromAssets() throws Exception {
        Pip pip = open();
        for (String lut : new String[]{"lookup_amatorka.png", "apple.jpg", "lookup_miss_etikate.png", "time.jpg",
                "young.png", "once.jpg", "alone.png", "gray1978.png"}) {
            // Each listed asset name must load through Pip's loadImageCallback with a null second
            // argument and give a non-null image.
            assertNotNull(lut, pip.loadImageCallback.loadImage(lut, null));
        }
    }

    // ---- rules: stickers ----

    @Test
    public void touchedStickerTakesEditModeAndComesToFront() throws Exception {
        Pip pip = open();
        StickerView first = addSticker(pip);
        StickerView second = addSticker(pip);
        // Only the newest sticker stays in edit mode; adding another takes the earlier one out of
        // it.
        assertFalse(inEdit(first));
        assertTrue(inEdit(second));

        // A tap in the centre of the sticker view gives it edit mode and moves it to the end of
        // pip.stickers and to the top child of the frame.
        first.dispatchTouchEvent(one(MotionEvent.ACTION_DOWN, first.getWidth() / 2f, first.getHeight() / 2f));
        first.dispatchTouchEvent(one(MotionEvent.ACTION_UP, first.getWidth() / 2f, first.getHeight() / 2f));
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));
        assertSame(first, pip.stickers.get(1));
        assertSame(first, pip.frameLayout.getChildAt(pip.frameLayout.getChildCount() - 1));

        // A main button, a save and a share each take the sticker out of edit mode.
        click(pip, R.id.pip_b);
        assertFalse(inEdit(first));
        // The DOWN event alone brings back edit mode before each button. The wait for a dialog
        // finds the save dialog still there on the Share pass, so that pass is checked right after
        // its click.
        for (String name : new String[]{"Save", "Share"}) {
            first.dispatchTouchEvent(one(MotionEvent.ACTION_DOWN, first.getWidth() / 2f, first.getHeight() / 2f));
            assertTrue(inEdit(first));
            button(pip, name).performClick();
            Editors.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertFalse(name, inEdit(first));
        }
    }

    // ---- rules: text settings ----

    @Test
    public void textSettingsStyleTheTextAndCancelAddsNothing() throws Exception {
        Pip pip = open();
        click(pip, R.id.text_b);
        Typeface start = pip.textEdit.getTypeface();
        click(pip, R.id.textFontb);
        // Twenty-two typefaces, and entry 0 differs from the one the field starts with.
        assertEquals(22, pip.fontTypefaceRecycler.getAdapter().getItemCount());
        item(pip.fontTypefaceRecycler, 0).performClick();
        assertNotSame(start, pip.textEdit.getTypeface());

        // Opening the bubble list hides the typeface list, so only one settings list shows at a
        // time.
        click(pip, R.id.textBubbleb);
        assertEquals(View.GONE, pip.fontTypefaceRecycler.getVisibility());
        assertEquals(24, pip.fontBubbleRecycler.getAdapter().getItemCount());
        item(pip.fontBubbleRecycler, 1).performClick();
        assertNotNull(pip.textEdit.getBackground());
        // Bubble 0 means no bubble: the background is removed and the left padding is reset to 0,
        // so no stale padding stays after a bubble is dropped.
        item(pip.fontBubbleRecycler, 0).performClick();
        assertNull(pip.textEdit.getBackground());
        assertEquals(0, pip.textEdit.getPaddingLeft());

        click(pip, R.id.textsizeb);
        // The two points fix the size mapping: progress 10 gives 20 while progress 45 gives 45, so
        // the low end is not a plain copy of the progress.
        pip.seekBarSize.setProgress(10);
        assertEquals(20f, pip.textEdit.getTextSize(), 0.01f);
        pip.seekBarSize.setProgress(45);
        assertEquals(45f, pip.textEdit.getTextSize(), 0.01f);

        click(pip, R.id.textSetb);
        CheckBox shadow = pip.findViewById(R.id.shadowC);
        shadow.performClick();
        // Checking the shadow box sets radius 5 with a translucent black shadow, and unchecking it
        // sets the radius back to 0.
        assertEquals(5f, pip.textEdit.getShadowRadius(), 0f);
        assertEquals(0x69000000, pip.textEdit.getShadowColor());
        shadow.performClick();
        assertEquals(0f, pip.textEdit.getShadowRadius(), 0f);

        int before = pip.frameLayout.getChildCount();
        // Cancel closes the panel and adds nothing to the frame, unlike Done.
        click(pip, R.id.textCancel);
        assertEquals(View.GONE, pip.textSec.getVisibility());
        assertEquals(before, pip.frameLayout.getChildCount());
    }

    // ---- rules: back ----

    @Test
    public void backClosesTextBeforeFramesAndExitWindowLapses() throws Exception {
        Pip pip = open();
        click(pip, R.id.text_b);
        click(pip, R.id.pip_b);
        // With text and frames both open, back closes the text panel first and keeps the frame
        // strip; the next press closes the strip and clears the frames button.
        pip.onBackPressed();
        assertEquals(View.GONE, pip.textSec.getVisibility());
        assertEquals(View.VISIBLE, pip.pipRecycler.getVisibility());
        pip.onBackPressed();
        assertEquals(View.GONE, pip.pipRecycler.getVisibility());
        assertFalse(pip.pipButton.isSelected());

        assertFalse(Editors.exits(pip::onBackPressed));
        // Idling 3000 ms lets the exit window lapse, so the next press starts over with a toast
        // instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(Editors.exits(pip::onBackPressed));
        assertFalse(pip.isFinishing());
    }

    // ---- helpers ----

    /** Pip opened from home with a red 200x300 photo, its ads set up. */
    private static Pip open() throws Exception {
        Pip pip = Editors.open(Pip.class, Editors.photo(200, 300, Color.RED));
        Editors.waitFor(((AdView) pip.findViewById(R.id.adView))::isLoaded);
        return pip;
    }

    private static Pip start() {
        // Launched as if from the home screen with no image attached, so Pip goes through the
        // permission check and the picker.
        return Robolectric.buildActivity(Pip.class, Editors.fromHome(Pip.class)).setup().get();
    }

    private static Pip answerPicker(int result, Intent data) {
        // Storage is granted before the activity is built, so Pip starts the picker at once and
        // getNextStartedActivityForResult is not null.
        Editors.grantStorage();
        Pip pip = start();
        Intent picker = shadowOf(pip).getNextStartedActivityForResult().intent;
        // Hands the picker's result back to Pip as the system would, with the given result code
        // and data.
        shadowOf(pip).receiveResult(picker, result, data);
        return pip;
    }

    private static void openEffects(Pip pip) {
        click(pip, R.id.effect_b);
        Editors.waitFor(() -> pip.effectRecycler.getVisibility() == View.VISIBLE);
    }

    private static StickerView addSticker(Pip pip) {
        // The category strip is opened only when hidden, since the sticker button toggles it and a
        // second click would close it.
        if (pip.stickerIconRecycler.getVisibility() != View.VISIBLE) {
            click(pip, R.id.sticker_b);
        }
        item(pip.stickerIconRecycler, 0).performClick();
        item(pip.stickerRecycler, 0).performClick();
        idle();
        // The new sticker is the last entry of pip.stickers, which is where Pip adds it.
        return pip.stickers.get(pip.stickers.size() - 1);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static Button button(Pip pip, String text) {
        ViewGroup row = pip.findViewById(R.id.mainButton_sec);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Every child of the main row is cast to Button; a label matching none of them ends
            // the test with an AssertionError naming that label.
            Button b = (Button) row.getChildAt(i);
            if (b.getText().toString().equals(text)) {
                return b;
            }
        }
        throw new AssertionError(text);
    }

    private static View item(RecyclerView recycler, int position) {
        // Idling first lets a pending RecyclerView layout run; until it has, the holder for the
        // position would be null and itemView would throw.
        idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Views here hold BitmapDrawables; any other drawable would fail the cast.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Overlay shows frame; the blur layer is clear where its mask is opaque, the blurred photo where it is clear. */
    private static void assertFrame(Pip pip, int frame) {
        android.content.res.Resources res = pip.getResources();
        // The overlay must equal the decoded frame image pixel for pixel, by Bitmap.sameAs.
        assertTrue(bitmapOf(pip.frameView).sameAs(BitmapFactory.decodeResource(res, Resources.frameImages[frame])));
        Bitmap mask = BitmapFactory.decodeResource(res, Resources.frameMasks[frame]);
        Bitmap blur = bitmapOf(pip.blurView);
        assertEquals(mask.getWidth(), blur.getWidth());
        int window = 0;
        for (int y = 0; y < mask.getHeight(); y++) {
            for (int x = 0; x < mask.getWidth(); x++) {
                // Mask alpha 255 marks the window, where the blur layer must be fully clear; alpha
                // 0 marks the surround, where the blurred red photo must show. Pixels with alpha
                // in between, on the window's soft edge, are not checked.
                int alpha = Color.alpha(mask.getPixel(x, y));
                if (alpha == 255) {
                    assertEquals(0, Color.alpha(blur.getPixel(x, y)));
                    window++;
                } else if (alpha == 0) {
                    assertEquals(Color.RED, blur.getPixel(x, y));
                }
            }
        }
        // The window count makes sure the mask really has a window, so the clear-pixel check
        // cannot pass with none.
        assertTrue(window > 1000);
    }

    private static void assertDialog(Dialog dialog, int title, int message) {
        // The title is found by the AppCompat alert title id and the message by the platform
        // message id, each compared with the dialog's own string.
        assertEquals(dialog.getContext().getString(title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(dialog.getContext().getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static void assertMatrix(ImageView view, float scale, float dx, float dy) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        // Both scale entries must match, so the photo keeps its aspect ratio; the tolerance allows
        // for float rounding in the matrix.
        assertEquals(scale, v[Matrix.MSCALE_X], 0.001f);
        assertEquals(scale, v[Matrix.MSCALE_Y], 0.001f);
        assertEquals(dx, v[Matrix.MTRANS_X], 0.001f);
        assertEquals(dy, v[Matrix.MTRANS_Y], 0.001f);
    }

    /** Top-left corner of an added head_01 sticker: StickerView centres it at half the view's size. */
    private static float[] corner(StickerView sticker) {
        Bitmap b = BitmapFactory.decodeResource(sticker.getResources(), Resources.headStickers[0]);
        float w = sticker.getWidth(), h = sticker.getHeight();
        // The sticker is fitted into half the view. For a 400x400 view and a 100x100 bitmap, s =
        // min(200/100, 200/100) = 2, giving a 200x200 image whose corner is at ((400 - 200) / 2,
        // (400 - 200) / 2) = (100, 100).
        float s = Math.min(w / 2 / b.getWidth(), h / 2 / b.getHeight());
        return new float[]{(w - b.getWidth() * s) / 2, (h - b.getHeight() * s) / 2};
    }

    /** In edit mode the red delete handle is drawn on the sticker's top-left corner. */
    private static boolean inEdit(StickerView sticker) {
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the sticker into its own bitmap so the handle can be read as pixels.
        sticker.draw(new Canvas(drawn));
        float[] c = corner(sticker);
        // Reads 8 pixels to the right of the corner, on its top edge, so the test lands inside the
        // handle and not on its rim.
        return drawn.getPixel(Math.round(c[0]) + 8, Math.round(c[1])) == Color.RED;
    }

    private static MotionEvent one(int action, float x, float y) {
        // Down time and event time are both 0 and meta state 0; the views under test read only the
        // action and the coordinates.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Two fingers on the line y = 50, at x0 and x1. */
    private static MotionEvent two(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer 0 keeps the default id 0 and pointer 1 gets id 1, so the two fingers stay apart
        // from one event to the next.
        props[1].id = 1;
        coords[0].x = x0;
        coords[0].y = 50;
        coords[1].x = x1;
        coords[1].y = 50;
        // Two pointers with meta, button, device, edge flags, source and flags all 0 and x and y
        // precision 1; only the action and the coordinates vary between calls.
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
