/*
 * Drives the Square editor activity through Robolectric, with native graphics, from launch to save
 * and share, and checks the pixels, sizes and view states each action leaves behind. Most tests
 * open a photo through Editors, press toolbar buttons with click, pick list entries with tap, and
 * read the result from ImageView bitmaps, from the static fields of AppState, or from stickers
 * drawn with draw. The static AppState is shared by every activity, so setUp clears it before each
 * test. Timed work such as animations and worker threads is advanced with idle or awaited with
 * Editors.waitFor before asserting.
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
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zalvidor.instasquareemojisticker.Layview.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.stream.IntStream;

/**
 * Square's jobs (JOBS.md E1-E8, S1-S5) from the home screen, then the rules they rest on. The
 * 320x320 screen gives a 320x320 frame; a 300x200 photo loads as 480x320.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareTest {

    /**
     * Opaque ARGB fill of the plain test photo; pixel checks compare against it to tell photo from
     * border, overlay or sticker.
     */
    private static final int PHOTO = 0xFF3366CC;
    /** meme_01, a green circle; a new sticker shows it 160 px wide in the middle of the frame. */
    private static final int STICKER = 0xFFB0F23D;
    /**
     * Both storage permissions in the order answer pairs them with its two grant results;
     * denyPermissions and rationale act on the pair together.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        // AppState holds static bitmaps, filter config and border colour, which outlive a test's
        // activity; without this reset one test's photo or border would leak into the next.
        Editors.resetAppState();
        Editors.resetFileProvider();
    }

    @Test
    public void pickerPhotoFromHomeShows() throws Exception {
        // With storage already granted, start skips the permission request and goes straight to
        // the gallery picker.
        Editors.grantStorage();
        Square sq = start(Editors.fromHome(Square.class));
        Intent picker = shadowOf(sq).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        File photo = Editors.photo(300, 200, PHOTO);
        shadowOf(sq).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Editors.waitForButtons(sq);
        Bitmap shown = shown(sq, R.id.imageView);
        // Unedited, the main view shows the very decoded bitmap held in AppState, not a copy.
        assertSame(AppState.originalBitmap, shown);
        assertEquals(PHOTO, shown.getPixel(240, 160));
        // The overlay starts at alpha 100, the same value the alpha bar hands back in
        // backgroundBlurAndColourWithAlphaBar.
        assertEquals(100, ((ImageView) sq.findViewById(R.id.imageView1)).getImageAlpha());
        assertEquals(View.GONE, vis(sq, R.id.progressBar));
    }

    @Test
    public void sharedImageShowsWithoutPicker() throws Exception {
        Square sq = start(Editors.shared(Square.class, Editors.photo(300, 200, PHOTO)));
        Editors.waitForButtons(sq);
        // A shared image is shown directly, so nothing is started, neither picker nor permission
        // request.
        assertNull(shadowOf(sq).getNextStartedActivity());
        assertEquals(PHOTO, shown(sq, R.id.imageView).getPixel(10, 10));
    }

    @Test
    public void badImageShowsDialogAndCloses() throws Exception {
        // A file with a .png name but text content, so decoding fails rather than the file being
        // missing.
        File bad = File.createTempFile("bad", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(bad.toPath(), "not an image".getBytes());
        Square sq = start(Editors.shared(Square.class, bad));
        Dialog dialog = latestDialog();
        assertDialog(dialog, R.string.dialog_title_image, R.string.dialog_message_image);
        // The editing buttons stay hidden while the error dialog is up.
        assertEquals(View.GONE, vis(sq, R.id.mainButton_sec));
        ok(dialog);
        assertTrue(sq.isFinishing());
    }

    @Test
    public void cancelledPickerCloses() {
        Editors.grantStorage();
        Square sq = start(Editors.fromHome(Square.class));
        Intent picker = shadowOf(sq).getNextStartedActivityForResult().intent;
        // A null data intent with RESULT_CANCELED is what the picker returns on back; the activity
        // closes instead of staying empty.
        shadowOf(sq).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(sq.isFinishing());
    }

    @Test
    public void backgroundBlurAndColourWithAlphaBar() throws Exception {
        Square sq = open(PHOTO);
        ImageView overlay = sq.findViewById(R.id.imageView1);
        SeekBar alpha = sq.findViewById(R.id.seekBarOverlay);
        RecyclerView list = list(sq, R.id.background_b, R.id.recycler_background, 46);
        tap(list, 0);
        // Blur sets the overlay to 250, nearly opaque; the blurred bitmap is 160 px wide, a third
        // of the 480 px photo.
        assertEquals(250, overlay.getImageAlpha());
        assertEquals(480 / 3, shown(sq, R.id.imageView1).getWidth());
        // Blur has no alpha bar; only the colour entries show it.
        assertEquals(View.GONE, alpha.getVisibility());
        tap(list, 1);
        assertEquals(View.VISIBLE, alpha.getVisibility());
        // The colour takes the bar's alpha back from the blur's 250.
        assertEquals(100, overlay.getImageAlpha());
        assertEquals(Color.BLACK, ((ColorDrawable) overlay.getBackground()).getColor());
        // A plain setProgress is enough here, unlike the border bar, because the overlay follows
        // every progress change.
        alpha.setProgress(30);
        assertEquals(30, overlay.getImageAlpha());
        tap(list, 2);
        assertEquals(Color.WHITE, ((ColorDrawable) overlay.getBackground()).getColor());
        // Changing colour keeps the alpha the user chose with the bar.
        assertEquals(30, overlay.getImageAlpha());
    }

    @Test
    public void borderBlackWhiteNoneAndWidthBar() throws Exception {
        Square sq = open(PHOTO);
        SeekBar width = sq.findViewById(R.id.seekBarBorder);
        RecyclerView list = list(sq, R.id.border_b, R.id.recycler_border, 3);
        tap(list, 0);
        Bitmap black = shown(sq, R.id.imageView);
        assertBlackBorder(black);
        // With the default 10 px border the photo starts at x 10, so x 15 is photo and x 5 is
        // border.
        assertEquals(PHOTO, black.getPixel(15, 160));
        assertEquals(View.VISIBLE, width.getVisibility());
        tap(list, 1);
        assertEquals(Color.WHITE, shown(sq, R.id.imageView).getPixel(5, 160));
        // Width 30 on release rebuilds the bitmap as 480 + 2 * 30 = 540 wide, and x 25 now lies
        // inside the white band.
        release(width, 30);
        Bitmap wide = shown(sq, R.id.imageView);
        assertEquals(540, wide.getWidth());
        assertEquals(Color.WHITE, wide.getPixel(25, 160));
        tap(list, 2);
        // None returns the original bitmap itself and stores a transparent border colour.
        assertSame(AppState.originalBitmap, shown(sq, R.id.imageView));
        assertEquals(View.GONE, width.getVisibility());
        assertEquals(Color.TRANSPARENT, AppState.borderColor);
    }

    @Test
    public void rotateTurnsSquareViewAndFittedBitmap() throws Exception {
        // In square mode rotate only turns the view, animated, so after 600 ms its rotation is 45
        // degrees and the bitmap is untouched.
        Square sq = Editors.open(Square.class, halves());
        click(sq, R.id.rotate_b);
        idle(600);
        assertEquals(45f, sq.findViewById(R.id.imageView).getRotation(), 0.01f);
        assertSame(AppState.originalBitmap, shown(sq, R.id.imageView));

        // A fresh activity in fitted mode, where rotate turns the bitmap itself by a quarter.
        sq = Editors.open(Square.class, halves());
        View frame = sq.findViewById(R.id.frame);
        click(sq, R.id.ratio_b);
        idle(1000);
        click(sq, R.id.rotate_b);
        idle(600);
        Bitmap turned = shown(sq, R.id.imageView);
        // The 480x320 bitmap turns into 320x480; the red left half ends up on top (y 100) and blue
        // at the bottom (y 380).
        assertEquals(320, turned.getWidth());
        assertEquals(480, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(160, 100));
        assertEquals(Color.BLUE, turned.getPixel(160, 380));
        assertEquals(0f, sq.findViewById(R.id.imageView).getRotation(), 0.01f);
        // The frame now takes the portrait shape: 320 * 200 / 300 = 213 wide by 320 high.
        assertEquals(213, frame.getWidth());
        assertEquals(320, frame.getHeight());
    }

    @Test
    public void ratioFitsPhotoThenReturnsToSquare() throws Exception {
        Square sq = open(PHOTO);
        View frame = sq.findViewById(R.id.frame);
        click(sq, R.id.ratio_b);
        idle(1000);
        // Fitted mode sizes the frame to the photo's 3:2 shape: 320 wide, 320 * 200 / 300 = 213
        // high.
        assertEquals(320, frame.getWidth());
        assertEquals(213, frame.getHeight());
        // The overlay and its background button are hidden in fitted mode and come back with the
        // square frame.
        assertEquals(View.GONE, vis(sq, R.id.imageView1));
        assertEquals(View.GONE, vis(sq, R.id.background_b));
        click(sq, R.id.ratio_b);
        idle(1000);
        assertEquals(320, frame.getHeight());
        assertEquals(View.VISIBLE, vis(sq, R.id.imageView1));
        assertEquals(View.VISIBLE, vis(sq, R.id.background_b));
    }

    @Test
    public void effectStripAppliesStrengthBarKeepsBorderOriginalRestores() throws Exception {
        Square sq = open(PHOTO);
        // A black border is set first so the effect checks can show that the border survives
        // effect changes.
        click(sq, R.id.border_b);
        tap(sq.findViewById(R.id.recycler_border), 0);
        RecyclerView strip = openEffects(sq);
        assertEquals(View.GONE, vis(sq, R.id.progressBar));
        // The effect strip is built before the progress bar hides, so its 29 entries are countable
        // at once.
        assertEquals(29, strip.getAdapter().getItemCount());
        View item = tap(strip, 11);
        assertEquals("A1", ((TextView) item.findViewById(R.id.effect_name)).getText().toString());
        // Effects run off the main thread; filterConfig is the signal that entry 11 has finished.
        Editors.waitFor(() -> "@adjust lut apple.jpg".equals(AppState.filterConfig));
        assertTrue(item.isSelected());
        Bitmap effect = AppState.effectBitmap;
        // The effect bitmap is the bare 480 px photo; the border is added on top when shown, as
        // the 500 px bitmap below proves.
        assertEquals(480, effect.getWidth());
        assertBlackBorder(shown(sq, R.id.imageView));
        SeekBar strength = sq.findViewById(R.id.seekBarEffects);
        assertEquals(View.VISIBLE, strength.getVisibility());
        assertEquals(10, strength.getProgress());
        // Strength 5 on release reruns the effect into a new bitmap, still 480 wide and still
        // bordered on screen.
        release(strength, 5);
        assertNotSame(effect, AppState.effectBitmap);
        assertEquals(480, AppState.effectBitmap.getWidth());
        assertBlackBorder(shown(sq, R.id.imageView));
        // The strip is built once: closed and opened again it still holds 29 items.
        click(sq, R.id.effect_b);
        click(sq, R.id.effect_b);
        assertEquals(29, strip.getAdapter().getItemCount());
        tap(strip, 0);
        Editors.waitFor(() -> "original".equals(AppState.filterConfig));
        // The first entry, original, makes the effect bitmap the original itself, and the strength
        // bar goes away.
        assertSame(AppState.originalBitmap, AppState.effectBitmap);
        assertBlackBorder(shown(sq, R.id.imageView));
        assertEquals(PHOTO, shown(sq, R.id.imageView).getPixel(15, 160));
        assertEquals(View.GONE, strength.getVisibility());
    }

    @Test
    public void stickerCategoryAddsStickerThatMovesScalesRotatesAndDeletesByTouch() throws Exception {
        Square sq = open(PHOTO);
        // Entry 5 of the 22 categories is the one holding meme_01; the grid below lists its 4
        // stickers.
        tap(list(sq, R.id.sticker_b, R.id.recycler_sticker_ic, 22), 5);
        RecyclerView grid = sq.findViewById(R.id.recycler_sticker_all);
        assertEquals(4, grid.getAdapter().getItemCount());
        // The sticker grid has a translucent grey background of its own.
        assertEquals(0xAADDDDDD, ((ColorDrawable) grid.getBackground()).getColor());
        tap(grid, 0);
        idle(0);
        assertEquals(View.GONE, grid.getVisibility());
        ViewGroup frame = sq.findViewById(R.id.frame);
        // New stickers are added as the last child of the frame, so they draw above the photo.
        StickerView sticker = (StickerView) frame.getChildAt(frame.getChildCount() - 1);
        Bitmap added = draw(sticker);
        assertEquals(STICKER, added.getPixel(160, 160));
        // The delete handle of edit mode, at the top left corner.
        assertEquals(Color.RED, added.getPixel(71, 82));
        // The drag moves the sticker centre by (40, 30), from (160, 160) to (200, 190): x 260 is
        // 60 right of it and inside the 80 px radius, while (110, 160) is now empty.
        drag(frame, 160, 160, 200, 190);
        Bitmap moved = draw(sticker);
        assertEquals(STICKER, moved.getPixel(260, 190));
        assertEquals(0, moved.getPixel(110, 160));
        // Two fingers 60 apart go to 75 apart and turn a quarter: scale 1.25, rotate 90.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(frame, MotionEvent.ACTION_DOWN, 170, 190);
        touch(frame, MotionEvent.ACTION_POINTER_DOWN | second, 170, 190, 230, 190);
        touch(frame, MotionEvent.ACTION_MOVE, 200, 152.5f, 200, 227.5f);
        touch(frame, MotionEvent.ACTION_POINTER_UP | second, 200, 152.5f, 200, 227.5f);
        touch(frame, MotionEvent.ACTION_UP, 200, 152.5f);
        Bitmap turned = draw(sticker);
        // At scale 1.25 the sticker is 200 px wide, so x 280, 80 right of the centre at 200, is
        // still inside.
        assertEquals(STICKER, turned.getPixel(280, 190));
        // The delete handle went from the top left corner to the top right one.
        assertEquals(Color.RED, turned.getPixel(309, 92));
        assertEquals(0, turned.getPixel(91, 92));
        // A touch on the delete handle removes the sticker from both the frame and the stickers
        // list.
        touch(frame, MotionEvent.ACTION_DOWN, 300, 90);
        assertEquals(-1, frame.indexOfChild(sticker));
        assertTrue(sq.stickers.isEmpty());
    }

    @Test
    public void touchedStickerComesToFront() throws Exception {
        Square sq = open(PHOTO);
        // Both stickers start at the frame centre, the second one above the first.
        StickerView below = addSticker(sq);
        StickerView above = addSticker(sq);
        ViewGroup frame = sq.findViewById(R.id.frame);
        // A touch where both stickers overlap goes to the upper one and moves it up by 120 px.
        drag(frame, 160, 160, 160, 40);
        assertSame(above, frame.getChildAt(frame.getChildCount() - 1));
        // A touch where only the lower sticker is passes through the upper one's view.
        drag(frame, 160, 230, 160, 230);
        assertSame(below, frame.getChildAt(frame.getChildCount() - 1));
        // The stickers list follows the drawing order, so the sticker brought to front is also
        // last in the list.
        assertSame(below, sq.stickers.get(1));
        assertEquals(Color.RED, draw(below).getPixel(71, 82));
        // Only the touched sticker stays in edit mode; the upper one has lost its delete handle.
        assertEquals(0, draw(above).getPixel(249, 120));
    }

    @Test
    public void textStylesAndDoneMakesTextSticker() throws Exception {
        Square sq = open(PHOTO);
        TextView input = sq.findViewById(R.id.editText);
        click(sq, R.id.text_b);
        assertEquals(View.VISIBLE, vis(sq, R.id.text_sec));
        // No underline: without a bubble the field draws nothing behind the text.
        assertNull(input.getBackground());
        input.setText("Hi");
        android.graphics.Typeface before = input.getTypeface();
        tap(list(sq, R.id.textFontb, R.id.recycler_font_typeface, 22), 1);
        assertNotSame(before, input.getTypeface());
        // Colour 22 of the 45 is the blue the drawn text sticker is later searched for.
        tap(list(sq, R.id.textColB, R.id.recycler_font_color, 45), 22);
        int blue = Color.parseColor("#14499e");
        assertEquals(blue, input.getCurrentTextColor());
        RecyclerView bubbles = list(sq, R.id.textBubbleb, R.id.recycler_font_bubble, 24);
        tap(bubbles, 1);
        assertTrue(input.getBackground() instanceof BitmapDrawable);
        tap(bubbles, 0);
        assertNull(input.getBackground());
        click(sq, R.id.textsizeb);
        SeekBar size = sq.findViewById(R.id.seekBarSize);
        assertEquals(View.VISIBLE, size.getVisibility());
        size.setProgress(10);
        // Progress 10 gives a 20 px text size while progress 60 gives 60 px, so low settings are
        // raised to at least 20.
        assertEquals(20f, input.getTextSize(), 0.01f);
        size.setProgress(60);
        assertEquals(60f, input.getTextSize(), 0.01f);
        click(sq, R.id.textSetb);
        // The shadow check toggles: on gives radius 5 in a translucent black, off gives radius 0.
        click(sq, R.id.shadowC);
        assertEquals(5f, input.getShadowRadius(), 0.01f);
        assertEquals(0x69000000, input.getShadowColor());
        click(sq, R.id.shadowC);
        assertEquals(0f, input.getShadowRadius(), 0.01f);

        // Pending main-thread work runs first so the child count taken next already includes
        // everything queued before Done.
        idle(0);
        ViewGroup frame = sq.findViewById(R.id.frame);
        int children = frame.getChildCount();
        click(sq, R.id.textDone);
        idle(0);
        assertEquals(View.GONE, vis(sq, R.id.text_sec));
        // Done adds the text as a StickerView at the next child index and as the first entry of
        // the stickers list.
        StickerView text = (StickerView) frame.getChildAt(children);
        assertSame(text, sq.stickers.get(0));
        Bitmap drawn = draw(text);
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        // Any pixel of the exact blue proves the text was drawn in the chosen colour.
        assertTrue(IntStream.of(pixels).anyMatch(pixel -> pixel == blue));

        click(sq, R.id.text_b);
        click(sq, R.id.textCancel);
        assertEquals(View.GONE, vis(sq, R.id.text_sec));
        // Cancel closes the text panel without adding a second text sticker.
        assertEquals(children + 1, frame.getChildCount());
    }

    @Test
    public void saveWritesFrameToGalleryAndShowsInterstitial() throws Exception {
        Square sq = open(PHOTO);
        // The interstitial must be loaded before save, or there would be no ad for OK to show.
        Editors.waitFor(() -> sq.mInterstitialAd != null && sq.mInterstitialAd.isLoaded());
        click(sq, R.id.border_b);
        tap(sq.findViewById(R.id.recycler_border), 0);
        addSticker(sq);
        click(sq, R.id.save_b);
        Dialog dialog = latestDialog();
        assertDialog(dialog, R.string.dialog_title2, R.string.dialog_message);
        File[] saved = saved();
        assertEquals(1, saved.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved picture is the 320 px frame; the 10 px border of the 500 px bitmap shrinks to
        // 10 * 320 / 500 = 6.4 px, so x 2 is black and x 40 is photo.
        assertEquals(320, picture.getWidth());
        assertEquals(Color.BLACK, picture.getPixel(2, 160));
        assertEquals(PHOTO, picture.getPixel(40, 160));
        assertEquals(STICKER, picture.getPixel(160, 160));
        // The sticker was taken out of edit mode: no delete handle in the picture.
        assertEquals(PHOTO, picture.getPixel(71, 82));
        // The ad is held back until the user dismisses the saved dialog.
        assertFalse(sq.mInterstitialAd.isShown());
        ok(dialog);
        assertTrue(sq.mInterstitialAd.isShown());
    }

    @Test
    public void deniedWriteOnlyShowsToast() throws Exception {
        Square sq = open(PHOTO);
        // Denying after open leaves the photo shown but makes save ask for write access.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        click(sq, R.id.save_b);
        rationale(true);
        // Request code 101 is the write request; with the rationale still offered, a denial only
        // shows a toast.
        answer(sq, 101, PackageManager.PERMISSION_DENIED);
        idle(100);
        assertEquals("Write storage permission access is required to save image on gallery", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(saved() == null || saved().length == 0);
        assertFalse(sq.isFinishing());
    }

    @Test
    public void shareButtonsStartChoosersWithReadableFrame() throws Exception {
        Square sq = open(PHOTO);
        int[] buttons = {R.id.share_b, R.id.whatsapp_b, R.id.instagram_b};
        // Per button: the target package, null for the general chooser, and the text sent along,
        // null where none is sent.
        String[][] expected = {{null, "#SquareEmoji"}, {"com.whatsapp", null}, {"com.instagram.android", "#SquareEmoji"}};
        for (int i = 0; i < buttons.length; i++) {
            click(sq, buttons[i]);
            Bitmap frame = Editors.sharedImage(sq, expected[i][0], expected[i][1]);
            assertEquals(320, frame.getWidth());
            assertEquals(PHOTO, frame.getPixel(160, 160));
        }
    }

    @Test
    public void backClosesPanelsInOrderThenLeavesOnSecondPress() throws Exception {
        Square sq = open(PHOTO);
        int[] buttons = {R.id.border_b, R.id.background_b, R.id.sticker_b, R.id.effect_b};
        int[] panels = {R.id.recycler_border, R.id.recycler_background, R.id.recycler_sticker_ic, R.id.recycler_effects};
        for (int i = 0; i < buttons.length; i++) {
            // The text panel is opened before each tool panel so the first back press has
            // something to close besides the panel.
            click(sq, R.id.text_b);
            click(sq, buttons[i]);
            View panel = sq.findViewById(panels[i]);
            Editors.waitFor(() -> panel.getVisibility() == View.VISIBLE);
            // Back closes the most recent layer first: the text panel, then the tool panel on the
            // next press.
            sq.onBackPressed();
            assertEquals(View.GONE, vis(sq, R.id.text_sec));
            assertEquals(View.VISIBLE, panel.getVisibility());
            sq.onBackPressed();
            assertEquals(View.GONE, panel.getVisibility());
            assertFalse(sq.findViewById(buttons[i]).isSelected());
        }
        assertNull(ShadowToast.getLatestToast());
        // With every panel closed, the first back press only warns by toast; the second one
        // leaves.
        assertFalse(Editors.exits(sq::onBackPressed));
        assertEquals("Press Again To Exit.", ShadowToast.getTextOfLatestToast());
        assertTrue(Editors.exits(sq::onBackPressed));
        assertTrue(sq.isFinishing());
    }

    @Test
    public void adsLoadUnlessPremiumHidesBanner() throws Exception {
        Square sq = open(PHOTO);
        AdView banner = sq.findViewById(R.id.adView);
        // The banner loads asynchronously, so the test waits for it before the checks.
        Editors.waitFor(banner::isLoaded);
        assertTrue(sq.mInterstitialAd.isLoaded());
        assertEquals(sq.getString(R.string.app_id), MobileAds.appId);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The premium value is written before the next activity opens, which is when it is read.
        premium("premium");
        Square paid = open(PHOTO);
        AdView hidden = paid.findViewById(R.id.adView);
        assertEquals(View.GONE, hidden.getVisibility());
        assertFalse(hidden.isLoaded());
        // With premium set, the interstitial is never created, so the field stays null.
        assertNull(paid.mInterstitialAd);
    }

    @Test
    public void readPermissionGrantOpensPickerDenialClosesNeverAskOpensSettings() {
        Square sq = askRead();
        Editors.grantStorage();
        // Request code 100 is the read request; a grant goes straight on to the gallery picker.
        answer(sq, 100, PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_PICK, shadowOf(sq).getNextStartedActivity().getAction());
        sq = askRead();
        rationale(true);
        // A plain denial, with the rationale still offered, closes the editor.
        answer(sq, 100, PackageManager.PERMISSION_DENIED);
        assertTrue(sq.isFinishing());
        sq = askRead();
        // A denial with no rationale is treated as never ask again: the editor stays and opens the
        // settings holder activity.
        answer(sq, 100, PackageManager.PERMISSION_DENIED);
        assertFalse(sq.isFinishing());
        assertTrue(shadowOf(sq).getNextStartedActivity().getComponent().getClassName().endsWith("AppSettingsDialogHolderActivity"));
    }

    @Test
    public void fittedTurnsCarryBorderFourComeBackEffectUndoesThem() throws Exception {
        Square sq = Editors.open(Square.class, halves());
        View frame = sq.findViewById(R.id.frame);
        click(sq, R.id.border_b);
        tap(sq.findViewById(R.id.recycler_border), 0);
        click(sq, R.id.ratio_b);
        idle(1000);
        click(sq, R.id.rotate_b);
        idle(0);
        Bitmap turned = shown(sq, R.id.imageView);
        // The bordered 500x340 bitmap turns to 340x500; its top border, once the left edge, is
        // black at (170, 5).
        assertEquals(340, turned.getWidth());
        assertEquals(500, turned.getHeight());
        assertEquals(Color.BLACK, turned.getPixel(170, 5));
        for (int i = 0; i < 3; i++) {
            click(sq, R.id.rotate_b);
            idle(0);
        }
        // Four quarter turns bring back the original orientation: 500 wide, red on the left, frame
        // 213 high.
        Bitmap back = shown(sq, R.id.imageView);
        assertEquals(500, back.getWidth());
        assertEquals(Color.RED, back.getPixel(100, 170));
        assertEquals(213, frame.getHeight());
        // An effect drops a bitmap turn: the frame takes the photo's shape again.
        click(sq, R.id.rotate_b);
        idle(0);
        // After the fifth turn the frame is portrait, 213 wide.
        assertEquals(213, frame.getWidth());
        tap(openEffects(sq), 1);
        Editors.waitFor(() -> AppState.effectBitmap != null);
        idle(0);
        assertBlackBorder(shown(sq, R.id.imageView));
        // The effect is applied to the unturned photo, so the bitmap keeps its border but the
        // frame returns to 213 high.
        assertEquals(213, frame.getHeight());
    }

    @Test
    public void premiumSavesAndSharesWithoutInterstitial() throws Exception {
        premium("premium");
        Square sq = open(PHOTO);
        click(sq, R.id.whatsapp_b);
        click(sq, R.id.instagram_b);
        // With premium both share buttons start their activity at once, with no ad in between.
        assertNotNull(shadowOf(sq).getNextStartedActivity());
        click(sq, R.id.save_b);
        ok(latestDialog());
        // OK on the saved dialog leaves the premium user in the editor.
        assertFalse(sq.isFinishing());
    }

    private static Square start(Intent intent) {
        // setup runs create, start and resume, so the activity's startup work (picker, permission
        // request, ads) has been triggered on return.
        return Robolectric.buildActivity(Square.class, intent).setup().get();
    }

    private static Square open(int color) throws Exception {
        return Editors.open(Square.class, Editors.photo(300, 200, color));
    }

    /** A 300x200 PNG, red on the left half and blue on the right. */
    private static File halves() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 150, 200);
        canvas.drawColor(Color.RED);
        File file = File.createTempFile("halves", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void premium(String value) {
        // Same preference file and key the activity reads its premium setting from; commit writes
        // it synchronously, before the next activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.zalvidor.instasquareemojisticker.PREFERENCE_FILE_KEY",
                Context.MODE_PRIVATE).edit().putString("PREMIUM_SETTING", value).commit();
    }

    /** After a plain denial Android offers the request again; after "never ask" it does not. */
    private static void rationale(boolean show) {
        // shouldShowRequestPermissionRationale is set per permission, so both storage permissions
        // get the same answer.
        for (String permission : STORAGE) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    /** Starts from home without storage: the read request goes out, no picker yet. */
    private static Square askRead() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        rationale(false);
        Square sq = start(Editors.fromHome(Square.class));
        // The permission request is the only activity started; the second poll proves no picker
        // went out alongside it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(sq).getNextStartedActivity().getAction());
        assertNull(shadowOf(sq).getNextStartedActivity());
        return sq;
    }

    /** The user's answer to the storage request. */
    private static void answer(Square sq, int request, int result) {
        // One result per permission in STORAGE, both the same, as the system returns them for a
        // joint request.
        sq.onRequestPermissionsResult(request, STORAGE, new int[]{result, result});
    }

    private static File[] saved() {
        // The public Pictures folder, where save writes; listFiles is null if the folder was never
        // made.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int vis(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void idle(long millis) {
        // Runs the main looper's tasks due within the given time; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Bitmap shown(Activity activity, int id) {
        // Works only while the view holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** The 480 px photo inside the default 10 px black border. */
    private static void assertBlackBorder(Bitmap shown) {
        // 480 + 2 * 10 = 500 wide, and x 5 falls inside the left border.
        assertEquals(500, shown.getWidth());
        assertEquals(Color.BLACK, shown.getPixel(5, 160));
    }

    /** Moves the bar as a user would and lets go. */
    private static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress fires only onProgressChanged; effects and border width are rebuilt on stop
        // tracking, so that call is made by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static Dialog latestDialog() {
        // Dialogs may appear after background work, so the test waits instead of reading at once.
        Editors.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void assertDialog(Dialog dialog, int title, int message) {
        assertEquals(dialog.getContext().getString(title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(dialog.getContext().getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main thread run what the button queued, such as finishing or showing the ad.
        idle(0);
    }

    /** Presses button and returns the list it shows, of count items. */
    private static RecyclerView list(Activity activity, int button, int id, int count) {
        click(activity, button);
        RecyclerView list = activity.findViewById(id);
        // Each button must reveal its list, and the item count checks that the right adapter is
        // attached.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(count, list.getAdapter().getItemCount());
        return list;
    }

    /** Lays out the list at item position and taps that item; returns the item view. */
    private static View tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Without a measure and layout pass the RecyclerView creates no item views, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        item.performClick();
        return item;
    }

    /** Presses effect_b and waits for the strip, built on a worker thread. */
    private static RecyclerView openEffects(Square sq) {
        click(sq, R.id.effect_b);
        RecyclerView strip = sq.findViewById(R.id.recycler_effects);
        // The strip turns visible only once the worker thread has filled it.
        Editors.waitFor(() -> strip.getVisibility() == View.VISIBLE);
        return strip;
    }

    /** Adds meme_01 through the sticker panel (category meme, first sticker). */
    private static StickerView addSticker(Square sq) {
        click(sq, R.id.sticker_b);
        tap(sq.findViewById(R.id.recycler_sticker_ic), 5);
        tap(sq.findViewById(R.id.recycler_sticker_all), 0);
        idle(0);
        ViewGroup frame = sq.findViewById(R.id.frame);
        // The newest sticker is the frame's last child, as in
        // stickerCategoryAddsStickerThatMovesScalesRotatesAndDeletesByTouch.
        return (StickerView) frame.getChildAt(frame.getChildCount() - 1);
    }

    private static Bitmap draw(View view) {
        // Renders the view into a bitmap of its own size, so edit-mode handles show as they would
        // on screen.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // A move to the start point would add nothing, so a drag to the same point, as in
        // touchedStickerComesToFront, is in effect a tap.
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Sends one touch event to view; xy holds x and y of finger 0, then of finger 1. */
    @SuppressWarnings("deprecation")
    private static void touch(View view, int action, float... xy) {
        // Two floats per finger: one finger for one pair, two for two pairs.
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The id array always holds two ids, but only the first coords.length are read, so
        // single-finger events use id 0 alone.
        MotionEvent event = MotionEvent.obtain(now, now, action, coords.length, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event comes from MotionEvent's pool and goes back to it after dispatch.
        event.recycle();
    }
}
