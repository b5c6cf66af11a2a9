/*
 * Drives the Mirror editor under Robolectric with native graphics, so bitmaps hold real pixels
 * that the tests read back. Most tests start with open(), which writes the four-quarter photo,
 * starts Mirror from home and answers its picker. This relies on setUp having reset AppState and
 * FileProvider first. Tiles are recognised by sampling two pixels of each tile bitmap, zoom and
 * pan by inverting each tile's image matrix, and stickers by finding the red delete handle in a
 * rendered snapshot of the frame. Every click or tap idles the main looper so the UI settles
 * before the next assertion.
 */
package com.zalvidor.instasquareemojisticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.zalvidor.instasquareemojisticker.Layview.StickerView;
import com.zalvidor.instasquareemojisticker.Layview.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Mirror's jobs from the home screen and a shared image (JOBS.md E1-E8, M1, M2), then the rules
 * and error paths they rest on. The photo has four coloured quarters (none the red of a sticker's
 * delete handle), so a tile tells which flip it shows: P (photo), H (left-right), V, HV.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorTest {

    /**
     * The four quarter colours are chosen so that each flip puts a different pair at the top left
     * and bottom right.
     */
    private static final int TL = Color.MAGENTA;
    private static final int TR = Color.BLUE;
    private static final int BL = Color.GREEN;
    private static final int BR = Color.YELLOW;
    /**
     * Tiles 1 and 2 always show; tiles 3 and 4 show only while rak2 is visible.
     */
    private static final int[] TILES = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * -1 is PackageManager.PERMISSION_DENIED, one entry per permission in PERMS.
     */
    private static final int[] DENIED = {-1, -1};

    /**
     * Advanced by 20 ms per touch so the events have rising times; JUnit makes a new instance per
     * test, so each test starts from 0.
     */
    private long eventTime;

    @Before
    public void setUp() throws Exception {
        // Both resets must run before any editor starts in the test.
        Editors.resetAppState();
        Editors.resetFileProvider();
    }

    @Test
    public void pickerOpensThePhotoAsLayoutZero() throws Exception {
        Mirror m = open();
        // Layout 0 is the photo beside its left-right flip.
        assertEquals("P H", tiles(m));
    }

    @Test
    public void sharedImageOpensWithoutThePicker() throws Exception {
        // A shared start: no picker is ever answered, and the null on the next line proves none
        // was opened.
        Mirror m = Robolectric.buildActivity(Mirror.class, Editors.shared(Mirror.class, quarters())).setup().get();
        Editors.waitForButtons(m);
        assertNull(shadowOf(m).getNextStartedActivityForResult());
        assertEquals("P H", tiles(m));
    }

    @Test
    public void undecodableImageShowsTheDialogAndCloses() throws Exception {
        // Bytes that no decoder accepts, under a .png name, so only decoding can reject them.
        File notImage = File.createTempFile("text", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not an image".getBytes());
        }
        Editors.grantStorage();
        Mirror m = Robolectric.buildActivity(Mirror.class, Editors.fromHome(Mirror.class)).setup().get();
        Intent picker = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(m).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notImage)));
        AlertDialog dialog = dialog(m, R.string.dialog_title_image, R.string.dialog_message_image);
        // The button row stays hidden because no photo was loaded.
        assertFalse(shown(m, R.id.mainButton_sec));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(m.isFinishing());
    }

    @Test
    public void layoutStripPlacesThePhotoAndItsFlips() throws Exception {
        Mirror m = open();
        click(m, R.id.pip_b);
        RecyclerView strip = m.findViewById(R.id.recycler_mirror);
        // Six layouts, indexed as in expected, which lists the flips of the shown tiles for each
        // one.
        assertEquals(6, strip.getAdapter().getItemCount());
        String[] expected = {"P H", "H P", "P V", "V P", "P H V HV", "H P HV V"};
        View top = m.findViewById(R.id.imageView1);
        View second = m.findViewById(R.id.imageView2);
        for (int i = 0; i < 6; i++) {
            tap(strip, i);
            assertEquals("layout " + i, expected[i], tiles(m));
            // Side by side (0, 1, 4, 5) or stacked (2, 3); four tiles fill a 2 x 2 grid.
            boolean stacked = i == 2 || i == 3;
            assertEquals(stacked ? 0 : top.getWidth(), second.getLeft());
            assertEquals(stacked ? top.getHeight() : 0, second.getTop());
            // The frame is 320 px square, so two side-by-side tiles are 320 tall, stacked tiles
            // are 320 wide, and each side of the 2 x 2 grid (layouts 4 and 5) is 160.
            assertEquals(i >= 4 ? 160 : 320, stacked ? top.getWidth() : top.getHeight());
        }
    }

    @Test
    public void zoomAndPanInOneTileAreMirroredInTheOthersUntilTheLayoutChanges() throws Exception {
        Mirror m = open();
        click(m, R.id.pip_b);
        RecyclerView strip = m.findViewById(R.id.recycler_mirror);
        // Layout 4 is the 2 x 2 grid showing P, H, V and HV.
        tap(strip, 4);
        TouchImageView top = m.findViewById(R.id.imageView1);
        TouchImageView fourth = m.findViewById(R.id.imageView4);

        // Two fingers spread around (40, 40) of the top tile.
        touch(top, MotionEvent.ACTION_DOWN, -35, -35);
        // The second pointer lands 150 px away; the moves widen the gap to 190 and then 270 px,
        // 1.8 times the start, with the midpoint kept at (40, 40).
        touch(top, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -35, -35, 115, 115);
        touch(top, MotionEvent.ACTION_MOVE, -55, -55, 135, 135);
        touch(top, MotionEvent.ACTION_MOVE, -95, -95, 175, 175);
        touch(top, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -95, -95, 175, 175);
        touch(top, MotionEvent.ACTION_UP, -95, -95);
        // At scale 1 a tile's centre shows photo point (80, 80), as checked below, so an unzoomed
        // (30, 50) is photo (30, 50); a full 1.8 zoom about (40, 40) moves it to about (34.4,
        // 45.6), hence the bounds.
        float[] p = photoPoint(top, false, false, 30, 50);
        assertTrue("zoomed in", p[0] > 30 && p[1] > 45 && scale(top) > 1.2f);
        assertMirrored(m, p);

        // One finger pans the double-flip tile; the others follow.
        touch(fourth, MotionEvent.ACTION_DOWN, 80, 80);
        touch(fourth, MotionEvent.ACTION_MOVE, 70, 72);
        touch(fourth, MotionEvent.ACTION_UP, 70, 72);
        float[] q = photoPoint(top, false, false, 30, 50);
        assertNotEquals(p[0], q[0], 1);
        assertMirrored(m, q);

        // A layout change shows every tile fitted and centred again.
        tap(strip, 5);
        // After a layout change each tile is back at scale 1 with its centre on photo point (80,
        // 80).
        for (int id : TILES) {
            TouchImageView tile = m.findViewById(id);
            assertEquals(1f, scale(tile), 0.001f);
            float[] centre = photoPoint(tile, false, false, tile.getWidth() / 2f, tile.getHeight() / 2f);
            assertEquals(80f, centre[0], 0.5f);
            assertEquals(80f, centre[1], 0.5f);
        }
    }

    @Test
    public void effectRerendersEveryTileOfTheCurrentLayout() throws Exception {
        Mirror m = open();
        RecyclerView effects = openEffects(m);
        assertEquals(29, effects.getAdapter().getItemCount());
        // effectName scrolls to each position first, because the RecyclerView only binds holders
        // near what it shows.
        assertEquals("Original", effectName(effects, 0));
        assertEquals("B&W_S", effectName(effects, 28));

        // Before any layout was chosen: layout 0.
        Bitmap[] before = bitmaps(m);
        assertEquals("A1", effectName(effects, 11));
        tap(effects, 11);
        Bitmap[] after = bitmaps(m);
        // A new bitmap object per tile shows that the tile was re-rendered rather than kept.
        assertNotSame(before[0], after[0]);
        assertNotSame(before[1], after[1]);
        assertEquals("P H", tiles(m));

        // Layout 5 is chosen and the effect strip reopened; the second effect_b click must show it
        // again and re-render all four tiles, keeping their order.
        click(m, R.id.pip_b);
        tap(m.findViewById(R.id.recycler_mirror), 5);
        click(m, R.id.effect_b);
        assertTrue(effects.isShown());
        before = bitmaps(m);
        tap(effects, 24);
        after = bitmaps(m);
        for (int i = 0; i < 4; i++) {
            assertNotSame(before[i], after[i]);
        }
        assertEquals("H P HV V", tiles(m));
    }

    @Test
    public void stickerIsAddedMovedSelectedBroughtToFrontAndDeleted() throws Exception {
        Mirror m = open();
        ViewGroup frame = m.findViewById(R.id.frame);
        click(m, R.id.sticker_b);
        RecyclerView icons = m.findViewById(R.id.recycler_sticker_ic);
        RecyclerView grid = m.findViewById(R.id.recycler_sticker_all);
        assertEquals(22, icons.getAdapter().getItemCount());
        // Found by drawable rather than by a fixed position, so the test follows the order of the
        // icon list.
        int meme = indexOf(Resources.stickerIcons, R.drawable.sic_meme);
        tap(icons, meme);
        assertTrue(grid.isShown());
        assertEquals(Resources.memeStickers.length, grid.getAdapter().getItemCount());
        assertEquals(Color.parseColor("#AADDDDDD"), ((ColorDrawable) grid.getBackground()).getColor());
        tap(grid, 0);
        // Picking a sticker closes the grid and leaves the icon row open for the next pick.
        assertFalse(grid.isShown());
        assertTrue(icons.isShown());
        View first = frame.getChildAt(frame.getChildCount() - 1);
        assertTrue(first instanceof StickerView);
        // Centred at half the frame's size, in edit mode: the red delete handle at its top left.
        assertTrue(deleteHandleAt(frame, 80, 80));

        // Dragging by (60, 0) from the frame's centre moves the handle from (80, 80) to (140, 80).
        drag(frame, 160, 160, 220, 160);
        assertTrue(deleteHandleAt(frame, 140, 80));
        assertFalse(deleteHandleAt(frame, 80, 80));

        tap(icons, meme);
        // The new sticker is centred again, and only the newest is in edit mode, so the first
        // one's handle disappears.
        tap(grid, 1);
        View second = frame.getChildAt(frame.getChildCount() - 1);
        assertNotSame(first, second);
        assertTrue(deleteHandleAt(frame, 80, 80));
        assertFalse(deleteHandleAt(frame, 140, 80));

        // Touching the first where only it lies selects it and brings it to the front.
        drag(frame, 270, 160, 270, 160);
        assertSame(first, frame.getChildAt(frame.getChildCount() - 1));
        assertTrue(deleteHandleAt(frame, 140, 80));
        assertFalse(deleteHandleAt(frame, 80, 80));

        // A touch on the selected first sticker's corner at (140, 80), where its delete handle is,
        // removes it from the frame; the second stays.
        drag(frame, 140, 80, 140, 80);
        assertEquals(-1, frame.indexOfChild(first));
        assertTrue(frame.indexOfChild(second) >= 0);
    }

    @Test
    public void textIsStyledDoneMakesItAStickerCancelDoesNot() throws Exception {
        Mirror m = open();
        ViewGroup frame = m.findViewById(R.id.frame);
        EditText editor = m.findViewById(R.id.editText);
        int children = frame.getChildCount();
        click(m, R.id.text_b);
        assertTrue(shown(m, R.id.text_sec));
        editor.setText("Hello");
        // Cancel closes the panel, keeps the text and makes no sticker.
        click(m, R.id.textCancel);
        assertFalse(shown(m, R.id.text_sec));
        click(m, R.id.text_b);
        assertEquals("Hello", editor.getText().toString());

        Typeface face = editor.getTypeface();
        click(m, R.id.textFontb);
        RecyclerView fonts = m.findViewById(R.id.recycler_font_typeface);
        assertEquals(22, fonts.getAdapter().getItemCount());
        // Each style is picked by its drawable's index in Resources, so the positions follow those
        // lists.
        tap(fonts, indexOf(Resources.fontIcons, R.drawable.f_lobster));
        assertNotSame(face, editor.getTypeface());

        click(m, R.id.textColB);
        RecyclerView colors = m.findViewById(R.id.recycler_font_color);
        assertFalse(fonts.isShown());
        assertEquals(45, colors.getAdapter().getItemCount());
        tap(colors, indexOf(Resources.textColors, R.drawable.col_38));
        assertEquals(Color.parseColor("#b62025"), editor.getCurrentTextColor());

        click(m, R.id.textBubbleb);
        RecyclerView bubbles = m.findViewById(R.id.recycler_font_bubble);
        assertEquals(24, bubbles.getAdapter().getItemCount());
        tap(bubbles, indexOf(Resources.bubbleIcons, R.drawable.ic_bubble_01));
        // getCreatedFromResId tells which drawable resource became the background.
        assertEquals(R.drawable.bubble_01, shadowOf(editor.getBackground()).getCreatedFromResId());

        click(m, R.id.textsizeb);
        SeekBar size = m.findViewById(R.id.seekBarSize);
        assertTrue(size.isShown());
        // getTextSize is in px; dividing by scaledDensity gives sp. Progress 10 is expected to
        // give 20 sp, and progress 45 to give 45 sp.
        float sp = m.getResources().getDisplayMetrics().scaledDensity;
        size.setProgress(10);
        assertEquals(20f, editor.getTextSize() / sp, 0.01f);
        size.setProgress(45);
        assertEquals(45f, editor.getTextSize() / sp, 0.01f);

        click(m, R.id.textSetb);
        click(m, R.id.shadowC);
        // shadowC sits in the panel that textSetb opens and sets a shadow radius of 5.
        assertEquals(5f, editor.getShadowRadius(), 0f);

        // No sticker exists before Done, so the new one is appended at index children.
        assertEquals(children, frame.getChildCount());
        click(m, R.id.textDone);
        assertFalse(shown(m, R.id.text_sec));
        assertEquals(children + 1, frame.getChildCount());
        assertTrue(frame.getChildAt(children) instanceof StickerView);
    }

    @Test
    public void saveWritesTheFrameToTheGalleryAndShowsTheDialog() throws Exception {
        Mirror m = open();
        ViewGroup frame = m.findViewById(R.id.frame);
        // The interstitial must be loaded first so the dialog's OK has an ad to show at the end.
        Editors.waitFor(() -> m.interstitialAd != null && m.interstitialAd.isLoaded());
        click(m, R.id.sticker_b);
        tap(m.findViewById(R.id.recycler_sticker_ic), 0);
        tap(m.findViewById(R.id.recycler_sticker_all), 0);
        // The sticker moved onto the lower half of the photo, still in edit mode.
        drag(frame, 160, 160, 160, 240);
        // Dragging 80 px down moves the handle from (80, 80) to (80, 160) and the sticker's centre
        // from (160, 160) to (160, 240).
        assertTrue(deleteHandleAt(frame, 80, 160));
        Bitmap sticker = BitmapFactory.decodeResource(m.getResources(), Resources.headStickers[0]);

        click(m, R.id.save_b);
        AlertDialog dialog = dialog(m, R.string.dialog_title2, R.string.dialog_message);
        assertFalse(shown(m, R.id.progressBar));
        // Exactly one file is expected in public Pictures, the one this save wrote.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        Bitmap file = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(320, file.getWidth());
        assertEquals(320, file.getHeight());
        // Photo, then its left-right flip; the sticker, without its edit handles.
        assertEquals(TL, file.getPixel(20, 100));
        assertEquals(TR, file.getPixel(140, 100));
        assertEquals(TR, file.getPixel(180, 100));
        assertEquals(TL, file.getPixel(300, 100));
        assertEquals(BL, file.getPixel(20, 230));
        // The sticker's pixel (48, 48) is compared with the file at its centre after the drag.
        assertEquals(sticker.getPixel(48, 48), file.getPixel(160, 240));
        // The handle's spot in the file is not red: saving leaves out the edit handles.
        assertFalse(deleteHandleAt(file, 80, 160));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's OK is what shows the loaded interstitial.
        assertTrue(m.interstitialAd.isShown());
    }

    @Test
    public void shareStartsChoosersWithAReadableContentUri() throws Exception {
        Mirror m = open();
        // Arrays matched by button: null package for the general share, and no text for the second
        // package's share.
        String[] packages = {null, "com.whatsapp", "com.instagram.android"};
        String[] texts = {"#SquareEmoji", null, "#SquareEmoji"};
        int[] buttons = {R.id.shareAll_b, R.id.shareWhatsapp_b, R.id.shareInstagram_b};
        for (int i = 0; i < 3; i++) {
            click(m, buttons[i]);
            Bitmap shared = Editors.sharedImage(m, packages[i], texts[i]);
            // Each share carries the same 320 px frame: the photo, then its left-right flip.
            assertEquals(320, shared.getWidth());
            assertEquals(TL, shared.getPixel(20, 100));
            assertEquals(TR, shared.getPixel(180, 100));
            assertEquals(TL, shared.getPixel(300, 100));
        }
    }

    @Test
    public void backClosesPanelsInOrderThenASecondPressWithinThreeSecondsLeaves() throws Exception {
        Mirror m = open();
        View text = m.findViewById(R.id.text_sec);
        View layouts = m.findViewById(R.id.recycler_mirror);
        click(m, R.id.text_b);
        click(m, R.id.pip_b);
        assertTrue(text.isShown());
        assertTrue(layouts.isShown());

        // The text panel closes first even though it was opened before the layout strip.
        m.onBackPressed();
        assertFalse(text.isShown());
        assertTrue(layouts.isShown());
        m.onBackPressed();
        assertFalse(layouts.isShown());
        // Closing the layout strip also deselects its button.
        assertFalse(m.findViewById(R.id.pip_b).isSelected());
        click(m, R.id.sticker_b);
        m.onBackPressed();
        assertFalse(shown(m, R.id.recycler_sticker_ic));
        assertFalse(shown(m, R.id.recycler_sticker_all));
        // No toast yet: presses that close panels do not start the exit countdown.
        assertNull(ShadowToast.getTextOfLatestToast());

        // With nothing open, the first press only shows the toast.
        assertFalse(Editors.exits(m::onBackPressed));
        assertEquals("Press Again To Exit.", ShadowToast.getTextOfLatestToast());
        // Idling 3.1 s runs past the three-second window, so the next press is a first press
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(Editors.exits(m::onBackPressed));
        assertFalse(m.isFinishing());
        // A second press inside the window asks to leave the process and finishes the activity.
        assertTrue(Editors.exits(m::onBackPressed));
        assertTrue(m.isFinishing());
    }

    @Test
    public void adsLoadByDefaultAndPremiumHidesTheBanner() throws Exception {
        Mirror m = open();
        AdView banner = m.findViewById(R.id.adView);
        Editors.waitFor(() -> banner.isLoaded() && m.interstitialAd != null && m.interstitialAd.isLoaded());
        assertTrue(banner.isShown());

        // Writing PREMIUM_SETTING as "premium" before the second open makes that editor hide the
        // banner and load no ads.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zalvidor.instasquareemojisticker.PREFERENCE_FILE_KEY",
                Context.MODE_PRIVATE).edit().putString("PREMIUM_SETTING", "premium").commit();
        // A second editor in the same test; setUp does not run again between the two.
        Mirror premium = open();
        AdView hidden = premium.findViewById(R.id.adView);
        assertFalse(hidden.isShown());
        assertFalse(hidden.isLoaded());
        // No interstitial exists; the WhatsApp share and the save dialog's OK must not touch it.
        click(premium, R.id.shareWhatsapp_b);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(premium).getNextStartedActivity().getAction());
        click(premium, R.id.save_b);
        dialog(premium, R.string.dialog_title2, R.string.dialog_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(premium.interstitialAd);
    }

    // ---- rules and error paths ----

    @Test
    public void cancelledPickerOrDeniedReadPermissionCloses() {
        Editors.grantStorage();
        Mirror cancelled = Robolectric.buildActivity(Mirror.class, Editors.fromHome(Mirror.class)).setup().get();
        Intent picker = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        // A cancelled picker closes the editor at once.
        shadowOf(cancelled).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        // Denied with no rationale set, the denial is treated as permanent.
        shadowOf(app).denyPermissions(PERMS);
        Mirror permanent = Robolectric.buildActivity(Mirror.class, Editors.fromHome(Mirror.class)).setup().get();
        // requestPermissions starts the system permission activity for result, so the read request
        // shows up here with code 100.
        assertEquals(100, shadowOf(permanent).getNextStartedActivityForResult().requestCode);
        permanent.onRequestPermissionsResult(100, PERMS, DENIED);
        // A permanent denial opens easypermissions' settings dialog activity, and the editor stays
        // open.
        Intent settings = shadowOf(permanent).getNextStartedActivity();
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity", settings.getComponent().getClassName());
        assertFalse(permanent.isFinishing());

        // Once rationale is set, a plain denial closes the editor instead.
        rationale(app);
        Mirror denied = Robolectric.buildActivity(Mirror.class, Editors.fromHome(Mirror.class)).setup().get();
        denied.onRequestPermissionsResult(100, PERMS, DENIED);
        assertTrue(denied.isFinishing());
    }

    @Test
    public void deniedWritePermissionOnlyShowsTheToast() throws Exception {
        Mirror m = open();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(PERMS);
        rationale(app);
        click(m, R.id.save_b);
        // 101 is the write request that save makes; the grant results are fed in by hand, since
        // nothing answers the request in the test.
        m.onRequestPermissionsResult(101, PERMS, DENIED);
        idle();
        assertEquals("Write storage permission access is required to save image on gallery", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // listFiles gives null when the folder does not exist, so both null and empty count as
        // nothing saved.
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void effectStripIsBuiltOnceThenTogglesAndOriginalRestoresThePhoto() throws Exception {
        Mirror m = open();
        RecyclerView effects = openEffects(m);
        tap(effects, 11);
        assertNotSame(AppState.originalBitmap, bitmaps(m)[0]);
        tap(effects, 0);
        // Original (position 0) puts back the very AppState.originalBitmap object, not a copy.
        assertSame(AppState.originalBitmap, bitmaps(m)[0]);
        assertEquals("P H", tiles(m));

        // A second effect_b click hides the strip and deselects the button; the third shows it
        // again at once, with no progress bar and the same 29 items.
        click(m, R.id.effect_b);
        assertFalse(effects.isShown());
        assertFalse(m.findViewById(R.id.effect_b).isSelected());
        click(m, R.id.effect_b);
        assertTrue(effects.isShown());
        assertFalse(shown(m, R.id.progressBar));
        assertEquals(29, effects.getAdapter().getItemCount());
    }

    // ---- helpers ----

    private static Mirror open() throws Exception {
        // Each call writes a fresh photo file.
        return Editors.open(Mirror.class, quarters());
    }

    /** A 200 x 200 PNG with four coloured quarters. */
    private static File quarters() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {TL, TR, BL, BR};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // i % 2 picks the column and i / 2 the row, so i = 0..3 paints TL, TR, BL, BR as 100
            // px squares; for example i = 3 fills (100, 100) to (200, 200) with yellow.
            canvas.drawRect(i % 2 * 100, i / 2 * 100, i % 2 * 100 + 100, i / 2 * 100 + 100, paint);
        }
        File file = File.createTempFile("quarters", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The flips the shown tiles hold, in order: two tiles, or four when rak2 shows. */
    private static String tiles(Activity m) {
        // The count follows rak2's visibility.
        int count = m.findViewById(R.id.rak2).getVisibility() == View.VISIBLE ? 4 : 2;
        String[] kinds = {"P", "H", "V", "HV"};
        // Colours at a quarter and at three quarters of a tile's width and height, per kind: P
        // shows TL then BR, H shows TR then BL, V shows BL then TR, and HV shows BR then TL.
        int[][] corners = {{TL, BR}, {TR, BL}, {BL, TR}, {BR, TL}};
        StringBuilder shown = new StringBuilder();
        for (int t = 0; t < count; t++) {
            Bitmap b = bitmaps(m)[t];
            int tl = b.getPixel(b.getWidth() / 4, b.getHeight() / 4);
            int br = b.getPixel(b.getWidth() * 3 / 4, b.getHeight() * 3 / 4);
            // "?" marks a tile that matches none of the four pairs.
            String kind = "?";
            for (int i = 0; i < 4; i++) {
                if (tl == corners[i][0] && br == corners[i][1]) {
                    kind = kinds[i];
                }
            }
            shown.append(t > 0 ? " " : "").append(kind);
        }
        return shown.toString();
    }

    private static Bitmap[] bitmaps(Activity m) {
        Bitmap[] result = new Bitmap[4];
        for (int i = 0; i < 4; i++) {
            // The cast fails for a drawable that is not a BitmapDrawable; an empty tile gives
            // null.
            BitmapDrawable d = (BitmapDrawable) ((TouchImageView) m.findViewById(TILES[i])).getDrawable();
            result[i] = d == null ? null : d.getBitmap();
        }
        return result;
    }

    /** The point of the unflipped photo shown at (x, y) of a tile whose bitmap is flipped so. */
    private static float[] photoPoint(TouchImageView tile, boolean flipX, boolean flipY, float x, float y) {
        Matrix inverse = new Matrix();
        // Inverting the image matrix maps a view point back to bitmap coordinates, and flipping
        // over the bitmap's size then gives the point of the unflipped photo; for example, bitmap
        // x 130 in a 160 px wide H tile is photo x 30.
        tile.getImageMatrix().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        Bitmap b = ((BitmapDrawable) tile.getDrawable()).getBitmap();
        p[0] = flipX ? b.getWidth() - p[0] : p[0];
        p[1] = flipY ? b.getHeight() - p[1] : p[1];
        return p;
    }

    /** Layout 4: every tile shows photo point p where the top tile's (30, 50) falls, mirrored. */
    private static void assertMirrored(Activity m, float[] p) {
        TouchImageView bottom = m.findViewById(R.id.imageView2);
        TouchImageView third = m.findViewById(R.id.imageView3);
        TouchImageView fourth = m.findViewById(R.id.imageView4);
        // Width is read from the H tile and height from the V tile, so each mirrored coordinate is
        // measured from the far edge.
        float w = bottom.getWidth();
        float h = third.getHeight();
        // Each tile is viewed from its mirrored corner: (30, 50) from the top right for H, from
        // the bottom left for V and from the bottom right for HV, each undone with its matching
        // flip.
        float[][] seen = {photoPoint(bottom, true, false, w - 30, 50), photoPoint(third, false, true, 30, h - 50),
                photoPoint(fourth, true, true, w - 30, h - 50)};
        for (float[] s : seen) {
            assertEquals(p[0], s[0], 0.5f);
            assertEquals(p[1], s[1], 0.5f);
        }
    }

    private static float scale(TouchImageView tile) {
        float[] values = new float[9];
        tile.getImageMatrix().getValues(values);
        // Only the x scale is read.
        return values[Matrix.MSCALE_X];
    }

    private static RecyclerView openEffects(Mirror m) {
        click(m, R.id.effect_b);
        RecyclerView effects = m.findViewById(R.id.recycler_effects);
        Editors.waitFor(() -> effects.getVisibility() == View.VISIBLE);
        assertFalse(shown(m, R.id.progressBar));
        return effects;
    }

    private static String effectName(RecyclerView effects, int position) {
        return ((TextView) item(effects, position).findViewById(R.id.effect_name)).getText().toString();
    }

    private static View item(RecyclerView recycler, int position) {
        // The holder exists only once its position is laid out, so the list is scrolled there and
        // idled first.
        recycler.scrollToPosition(position);
        idle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView recycler, int position) {
        item(recycler, position).performClick();
        idle();
    }

    private static void click(Activity m, int id) {
        m.findViewById(id).performClick();
        idle();
    }

    private static boolean shown(Activity m, int id) {
        return m.findViewById(id).isShown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int indexOf(int[] items, int id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == id) {
                return i;
            }
        }
        // An unknown drawable fails the test instead of returning -1 and tapping a wrong item.
        throw new AssertionError("no such item");
    }

    private static void rationale(Application app) {
        for (String perm : PERMS) {
            // With rationale set for both permissions, a denial is no longer treated as permanent.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
    }

    private static AlertDialog dialog(Activity m, int title, int message) {
        // Waits because the dialog may be shown from work posted after a worker thread finishes.
        Editors.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title comes from appcompat's alertTitle view and the message from
        // android.R.id.message.
        assertEquals(m.getString(title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(m.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    /** True when the red delete handle of a sticker whose top left corner is at (x, y) shows. */
    private static boolean deleteHandleAt(View frame, int x, int y) {
        // Renders the frame through ImageSaver.getBitmapFromView, so the check sees what a save
        // would draw.
        return deleteHandleAt(ImageSaver.getBitmapFromView(frame), x, y);
    }

    private static boolean deleteHandleAt(Bitmap frame, int x, int y) {
        // The handle's red is sampled 8 px above the given corner.
        return frame.getPixel(x, y - 8) == Color.RED;
    }

    /** One finger down at (x0, y0) of the frame, moved to (x1, y1), and up. */
    private void drag(View frame, float x0, float y0, float x1, float y1) {
        touch(frame, MotionEvent.ACTION_DOWN, x0, y0);
        touch(frame, MotionEvent.ACTION_MOVE, x1, y1);
        touch(frame, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** Sends view a touch event with one pointer per (x, y) pair. */
    private void touch(View view, int action, float... xy) {
        // Pointer ids follow the order of the pairs, so an ACTION_POINTER_DOWN with pointer index
        // 1 refers to the second pair.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        eventTime += 20;
        // downTime stays 0 while eventTime rises; pressure and size are 1, and the source is the
        // touchscreen.
        MotionEvent event = MotionEvent.obtain(0, eventTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        // dispatchTouchEvent sends the event through the view's own touch handling and its
        // children, as a real touch would.
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch; views that need it later must copy it.
        event.recycle();
    }
}
