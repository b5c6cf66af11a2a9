/*
 * Robolectric tests that drive the Collage editor as a user would. Each starts the activity
 * through Editors with storage granted or withheld, answers its image picker with generated
 * solid-colour photos and waits for the progress bar to hide before asserting. Shared state lives
 * in AppState's static fields, which are reset before every test and again inside loops that open
 * several editors. Helpers inject taps, drags and drops and read pixels back from views, so the
 * checks cover what is drawn and where it is placed, not just fields. Native graphics mode makes
 * drawing and decoding produce real pixels for the colour checks.
 */
package com.zalvidor.instasquareemojisticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.zalvidor.instasquareemojisticker.Layview.StickerView;
import com.zalvidor.instasquareemojisticker.Layview.TouchImageView;
import com.zalvidor.instasquareemojisticker.polypicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    /**
     * Photo i is filled with COLORS[i], so one pixel tells which picked photo a view shows; with
     * four entries, at most four photos can be made.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    /**
     * Both storage permissions, in the order of the grant codes passed in the permission results
     * below.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request codes the tests pass to onRequestPermissionsResult for the read request made at
     * start and the write request made on save.
     */
    private static final int READ_REQUEST = 100;
    private static final int WRITE_REQUEST = 101;

    /**
     * Each position's photo rectangles {left, top, right, bottom} in sixths of the frame, for 2, 3
     * and 4 photos, as setTwoPhotoLayout, setThreePhotoLayout and setFourPhotoLayout place them.
     */
    private static final int[][][][] LAYOUTS = {
            {{{0, 0, 3, 6}, {3, 0, 6, 6}}, {{0, 0, 6, 3}, {0, 3, 6, 6}}},
            {{{0, 0, 3, 3}, {3, 0, 6, 3}, {0, 3, 6, 6}}, {{0, 0, 6, 3}, {0, 3, 3, 6}, {3, 3, 6, 6}},
                    {{0, 0, 3, 6}, {3, 0, 6, 3}, {3, 3, 6, 6}}, {{0, 0, 3, 3}, {0, 3, 3, 6}, {3, 0, 6, 6}},
                    {{0, 0, 6, 2}, {0, 2, 6, 4}, {0, 4, 6, 6}}, {{0, 0, 2, 6}, {2, 0, 4, 6}, {4, 0, 6, 6}}},
            {{{0, 0, 3, 3}, {3, 0, 6, 3}, {0, 3, 3, 6}, {3, 3, 6, 6}}, {{0, 0, 6, 3}, {0, 3, 2, 6}, {2, 3, 4, 6}, {4, 3, 6, 6}},
                    {{0, 0, 2, 3}, {2, 0, 4, 3}, {4, 0, 6, 3}, {0, 3, 6, 6}}, {{0, 0, 3, 6}, {3, 0, 6, 2}, {3, 2, 6, 4}, {3, 4, 6, 6}},
                    {{0, 0, 3, 2}, {0, 2, 3, 4}, {0, 4, 3, 6}, {3, 0, 6, 6}}}};

    /**
     * The test application, used for permissions, resources, cache files and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // Statics keep their values across tests in one process, so both resets run before each
        // test.
        Editors.resetAppState();
        Editors.resetFileProvider();
    }

    /** Collage as the home screen's button starts it, storage granted unless withheld. */
    private Collage start(boolean granted) {
        // Without the grant, Collage asks for the permission instead of opening the picker.
        if (granted) {
            Editors.grantStorage();
        }
        // setup runs the lifecycle through resume, so the activity's first request for a result
        // has already been made when this returns.
        return Robolectric.buildActivity(Collage.class, Editors.fromHome(Collage.class)).setup().get();
    }

    /**
     * Builds the result extra the way ImagePickerActivity.done does: file Uris of count new 40x30
     * photos, photo i in COLORS[i]. A count above four overruns COLORS.
     */
    private static Intent pickerAnswer(int count) throws IOException {
        Uri[] uris = new Uri[count];
        for (int i = 0; i < count; i++) {
            uris[i] = Uri.fromFile(Editors.photo(40, 30, COLORS[i]));
        }
        return new Intent().putExtra(ImagePickerActivity.EXTRA_IMAGE_URIS, uris);
    }

    /** Starts Collage from home, answers its picker with count photos and waits until all show. */
    private Collage open(int count) throws IOException {
        Collage c = start(true);
        // The first activity Collage started for a result must be the picker; its own intent is
        // reused so receiveResult answers that request.
        Intent picker = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(c).receiveResult(picker, Activity.RESULT_OK, pickerAnswer(count));
        // Waits until the last expected slot is filled and the progress bar is hidden; for count 3
        // that means slotBitmap3 is set.
        Editors.waitFor(() -> slots()[count - 1] != null && settled(c));
        return c;
    }

    /**
     * A new array on each call, so it snapshots the four statics at that moment and later swaps
     * leave an earlier snapshot as it was.
     */
    private static Bitmap[] slots() {
        return new Bitmap[]{AppState.slotBitmap1, AppState.slotBitmap2, AppState.slotBitmap3, AppState.slotBitmap4};
    }

    private static TouchImageView[] views(Collage c) {
        return new TouchImageView[]{c.photoView1, c.photoView2, c.photoView3, c.photoView4};
    }

    /**
     * Returns the bitmap itself, so assertSame can prove which slot's bitmap a view holds.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** True when the progress bar is hidden again. */
    private static boolean settled(Activity activity) {
        return activity.findViewById(R.id.progressBar).getVisibility() == View.GONE;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so posted rebinds, layouts and
        // callbacks finish before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        // performClick runs the handler at once; idle then flushes whatever it posted.
        activity.findViewById(id).performClick();
        idle();
    }

    /** A button of the main row by its label (save and share have no id). */
    private static View button(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only the main button row by visible text and takes the first match; a label
        // that is not found makes get(0) throw.
        activity.findViewById(R.id.mainButton_sec).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Taps a RecyclerView item as the user would, scrolling it into view first. */
    private static void tap(RecyclerView recycler, int position) {
        // A holder exists only for an attached row, so the list scrolls and settles before the
        // lookup.
        recycler.scrollToPosition(position);
        idle();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-finger event at (x, y) in view coordinates with no meta keys, sent through the
        // view's normal touch dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** One finger down at (x, y), moved by (dx, dy) and lifted. */
    private static void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** What view draws, row by row. */
    private static int[] pixels(View view) {
        // Draws only this view into an offscreen bitmap of its own size, without its parent or
        // siblings.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        int[] px = new int[b.getWidth() * b.getHeight()];
        // Stride equals width, so pixel (x, y) is at index y * width + x.
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    /** Bounds of what view draws (pixels not fully transparent). */
    private static Rect drawn(View view) {
        int[] px = pixels(view);
        // Starts inverted so the first union sets the bounds; a view with no visible pixel keeps
        // this empty rectangle.
        Rect r = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1);
        for (int i = 0; i < px.length; i++) {
            if (Color.alpha(px[i]) != 0) {
                // Turns the index back into coordinates: with width 200, index 410 is (10, 2).
                r.union(i % view.getWidth(), i / view.getWidth());
            }
        }
        return r;
    }

    /** The drop Android delivers to target's drag listener when source was dragged onto it. */
    private static boolean drop(View target, View source) {
        // Only the drop is built; a caller that needs the drag start sends it separately, as the
        // swap test does.
        DragEvent event = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(source).build();
        return target.dispatchDragEvent(event);
    }

    private void rationale(boolean shown) {
        // Sets the rationale flag for both storage permissions; the tests below expect a denial
        // with the flag on to close or warn, and with it off to open the settings screen.
        for (String perm : PERMS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, shown);
        }
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // C1: pick
    @Test
    public void pickerAnswerFillsTwoThreeOrFourSlots() throws IOException {
        // Each count gets a fresh editor after resetting the statics, so photoCount and the slots
        // don't carry over from the previous round.
        for (int count = 2; count <= 4; count++) {
            Editors.resetAppState();
            Collage c = open(count);
            assertEquals(count, AppState.photoCount);
            TouchImageView[] views = views(c);
            for (int i = 0; i < 4; i++) {
                if (i < count) {
                    assertTrue(views[i].isShown());
                    // Pixel (1, 1) lies inside the 40x30 photo, so its colour names the photo
                    // shown; assertSame then ties that bitmap to its slot static.
                    assertEquals(COLORS[i], shown(views[i]).getPixel(1, 1));
                    assertSame(shown(views[i]), slots()[i]);
                } else {
                    // Views beyond the photo count are hidden and hold no drawable.
                    assertFalse(views[i].isShown());
                    assertNull(views[i].getDrawable());
                }
            }
        }
    }

    @Test
    public void onePhotoALeftPickerOrAnUnreadablePhotoClosesTheEditor() throws IOException {
        Collage c = start(true);
        // An OK answer with a single Uri closes the editor, just as the cancelled picker below
        // does.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickerAnswer(1));
        assertTrue(c.isFinishing());

        c = start(true);
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(c.isFinishing());

        // A file of plain text bytes with an image name; decoding it fails, which is the case
        // under test.
        File broken = new File(app.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an image".getBytes());
        }
        Collage d = start(true);
        Intent answer = new Intent().putExtra(ImagePickerActivity.EXTRA_IMAGE_URIS,
                new Uri[]{Uri.fromFile(Editors.photo(40, 30, Color.RED)), Uri.fromFile(broken)});
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        // The finish is awaited rather than checked at once, since it comes after the photos are
        // loaded.
        Editors.waitFor(d::isFinishing);
        assertEquals("An unknown error occurred. Please try again or pick other image..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readPermissionOpensThePickerOnlyWhenGranted() {
        // Without the grant, the first activity started is the system permission request, and no
        // picker follows it.
        Collage c = start(false);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(c).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(c).getNextStartedActivityForResult());
        Editors.grantStorage();
        // The picker starts only once the grant is in place and the result is replayed for
        // READ_REQUEST.
        c.onRequestPermissionsResult(READ_REQUEST, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(ImagePickerActivity.class.getName(), shadowOf(c).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // From here every permission is denied; with no rationale flag set the denial counts as
        // permanent, so the settings screen opens and the editor stays.
        shadowOf(app).denyPermissions(PERMS);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        Collage permanently = start(false);
        permanently.onRequestPermissionsResult(READ_REQUEST, PERMS, denied);
        assertFalse(permanently.isFinishing());
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
                shadowOf(permanently).getNextStartedActivity().getComponent().getClassName());

        Collage plainly = start(false);
        // With the rationale flag on, the same denial simply closes the editor.
        rationale(true);
        plainly.onRequestPermissionsResult(READ_REQUEST, PERMS, denied);
        assertTrue(plainly.isFinishing());
    }

    // C2: layouts
    @Test
    public void layoutStripArrangesThePhotosAsEachPositionSays() throws IOException {
        // For each photo count, taps every layout position and then position 0 again, so the last
        // tap checks that going back from the final layout restores the first.
        for (int count = 2; count <= 4; count++) {
            Editors.resetAppState();
            Collage c = open(count);
            click(c, R.id.collage_b);
            assertEquals(View.VISIBLE, c.collageRecycler.getVisibility());
            int[][][] layouts = LAYOUTS[count - 2];
            assertEquals(layouts.length, c.collageRecycler.getAdapter().getItemCount());
            // Positions are measured from the frame's own window origin, so it doesn't matter
            // where the frame sits on screen.
            View frame = c.canvasFrame;
            int[] origin = new int[2];
            frame.getLocationInWindow(origin);
            for (int p = 0; p <= layouts.length; p++) {
                // p runs one past the end, and the modulo wraps it back to 0.
                int position = p % layouts.length;
                tap(c.collageRecycler, position);
                for (int i = 0; i < 4; i++) {
                    View v = views(c)[i];
                    if (i >= count) {
                        assertFalse(v.isShown());
                        continue;
                    }
                    int[] at = new int[2];
                    v.getLocationInWindow(at);
                    // Photo i's {left, top, right, bottom} inside the frame, in the same form as
                    // LAYOUTS.
                    int[] actual = {at[0] - origin[0], at[1] - origin[1], at[0] - origin[0] + v.getWidth(), at[1] - origin[1] + v.getHeight()};
                    for (int e = 0; e < 4; e++) {
                        // Even indices are horizontal edges and scale with the frame width, odd
                        // ones with the height: in a 600 px wide frame an entry of 3 expects 300
                        // px, within 8 px.
                        int size = e % 2 == 0 ? frame.getWidth() : frame.getHeight();
                        assertEquals(count + " photos, layout " + position + ", photo " + (i + 1) + ": " + Arrays.toString(actual),
                                layouts[position][i][e] * size / 6f, actual[e], 8);
                    }
                }
            }
        }
    }

    // C3: ratio
    @Test
    public void ratioCyclesSquareLandscapePortrait() throws IOException {
        Collage c = open(2);
        // The first click expects square and the fourth returns to it, so the cycle has three
        // states and wraps.
        float[] ratios = {1f, 12 / 10f, 10 / 12f, 1f};
        for (float ratio : ratios) {
            click(c, R.id.ratio_b);
            assertEquals(ratio, c.canvasFrame.getWidth() / (float) c.canvasFrame.getHeight(), 0.01f);
        }
    }

    // C4: swap, for every pair (each has its own branch in the drag listener)
    @Test
    public void longPressAndDropTradesAnyTwoPhotos() throws IOException {
        // Four photos let every ordered pair be tried, including a view dropped on itself: 16
        // long-press and drop rounds in one editor.
        Collage c = open(4);
        TouchImageView[] views = views(c);
        // Kept in step with the same swap each round and compared against both the views and the
        // statics.
        Bitmap[] expected = slots();
        for (int from = 0; from < 4; from++) {
            for (int to = 0; to < 4; to++) {
                assertTrue(views[from].performLongClick());
                // Every view hears of the drag's start; answering true keeps the drop coming.
                assertTrue(views[to].dispatchDragEvent(DragEventBuilder.newBuilder()
                        .setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(views[from]).build()));
                drop(views[to], views[from]);
                // When from equals to, the swap leaves the expected order unchanged, so a drop on
                // itself must keep all four photos.
                Bitmap moved = expected[from];
                expected[from] = expected[to];
                expected[to] = moved;
                for (int i = 0; i < 4; i++) {
                    assertSame("drag " + (from + 1) + " onto " + (to + 1) + ", photo " + (i + 1), expected[i], shown(views[i]));
                    assertSame(expected[i], slots()[i]);
                }
                // The dragged view stays selected, with the bitmap it now shows.
                assertSame(expected[from], AppState.selectedBitmap);
            }
        }
    }

    // C5: effects on one photo, by every name of the strip
    @Test
    public void effectStripFiltersOnlyTheLongPressedPhoto() throws IOException {
        // Three photos in distinct colours make it visible that only photo 2 changes.
        Collage c = open(3);
        click(c, R.id.effect_b);
        Editors.waitFor(() -> c.effectsRecycler.getVisibility() == View.VISIBLE && settled(c));
        RecyclerView strip = c.effectsRecycler;
        // 29 entries: the original at position 0 and 28 filters after it.
        assertEquals(29, strip.getAdapter().getItemCount());
        // The thumbnail side is 60 dp in pixels, and its red centre shows it was built from the
        // first photo.
        int thumb = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, app.getResources().getDisplayMetrics());
        assertEquals(thumb, AppState.thumbnail.getWidth());
        assertEquals(Color.RED, AppState.thumbnail.getPixel(thumb / 2, thumb / 2));
        RecyclerView.ViewHolder original = strip.findViewHolderForAdapterPosition(0);
        assertEquals("Original", ((TextView) original.itemView.findViewById(R.id.effect_name)).getText().toString());
        assertSame(AppState.thumbnail, shown((ImageView) original.itemView.findViewById(R.id.effect_image)));

        // An earlier Collage screen in this process leaves its long-pressed photo's bitmap set.
        AppState.selectedBitmap = AppState.slotBitmap1;
        // Even with that bitmap set, a filter tap before any long press on this screen must only
        // show the hint toast.
        tap(strip, 1);
        assertEquals("Long Touch Image for effect or swap", ShadowToast.getTextOfLatestToast());
        // Kept so the test can later prove that position 0 restores photo 2's own bitmap and that
        // photos 1 and 3 are never replaced.
        Bitmap[] before = {shown(c.photoView1), shown(c.photoView2), shown(c.photoView3)};

        // Long-pressing photo 2 makes it the target of the filters.
        c.photoView2.performLongClick();
        for (int p = 1; p < 29; p++) {
            Bitmap last = shown(c.photoView2);
            String config = AppState.filterConfig;
            tap(strip, p);
            // A filter counts as done when photo 2 shows a new bitmap, the config string has
            // changed and the progress bar is hidden.
            Editors.waitFor(() -> shown(c.photoView2) != last && AppState.filterConfig != config && settled(c));
            // Each filter must leave pixel (1, 1) green, which shows it was photo 2's image that
            // got filtered.
            assertEquals(Color.GREEN, shown(c.photoView2).getPixel(1, 1));
            tap(strip, 0);
            // Position 0 must give back the very bitmap shown before, not a copy.
            assertSame(before[1], shown(c.photoView2));
        }
        // The config left by the last filter, position 28, must start with this text.
        assertTrue(AppState.filterConfig.startsWith("@adjust saturation 0 @curve R(9, 13)"));
        assertSame(before[0], shown(c.photoView1));
        assertSame(before[2], shown(c.photoView3));
    }

    // E2: stickers
    @Test
    public void stickerIsAddedThenMovedScaledBroughtToFrontAndDeletedByTouch() throws IOException {
        // Two photos are enough here; the test is about sticker views on the frame.
        Collage c = open(2);
        click(c, R.id.sticker_b);
        assertEquals(View.VISIBLE, c.stickerIconRecycler.getVisibility());
        // 22 category icons; category 0 opens the head sticker list.
        assertEquals(22, c.stickerIconRecycler.getAdapter().getItemCount());
        tap(c.stickerIconRecycler, 0);
        assertEquals(View.VISIBLE, c.stickerAllRecycler.getVisibility());
        assertEquals(Resources.headStickers.length, c.stickerAllRecycler.getAdapter().getItemCount());
        assertEquals(Color.parseColor("#EAD0D0D0"), ((ColorDrawable) c.stickerAllRecycler.getBackground()).getColor());
        // Picking a sticker closes the list, so the category is opened again before the second
        // pick.
        tap(c.stickerAllRecycler, 0);
        assertEquals(View.GONE, c.stickerAllRecycler.getVisibility());
        tap(c.stickerIconRecycler, 0);
        tap(c.stickerAllRecycler, 1);
        // Each pick adds a StickerView to c.stickers and to the frame, the newest last and on top.
        assertEquals(2, c.stickers.size());
        StickerView a = c.stickers.get(0);
        StickerView b = c.stickers.get(1);
        assertSame(c.canvasFrame, a.getParent());
        assertSame(b, c.canvasFrame.getChildAt(c.canvasFrame.getChildCount() - 1));

        // head_01 is square, drawn centred at half the frame's side.
        float side = c.canvasFrame.getWidth();
        float lo = side / 4;
        float hi = side * 3 / 4;
        // A touch on a without moving brings it to the front: it moves to the end of stickers and
        // becomes the frame's last child.
        drag(a, side / 2, side / 2, 0, 0);
        assertEquals(Arrays.asList(b, a), c.stickers);
        assertSame(a, c.canvasFrame.getChildAt(c.canvasFrame.getChildCount() - 1));
        Rect start = drawn(a);
        drag(a, side / 2, side / 2, 30, 20);
        Rect moved = drawn(a);
        // A drag of (30, 20) must shift the drawn bounds by the same amount, within 1 px.
        assertEquals(start.left + 30, moved.left, 1);
        assertEquals(start.top + 20, moved.top, 1);
        // The scale/rotate handle at the bottom right corner, dragged outwards.
        drag(a, hi + 30, hi + 20, 30, 0);
        // The handle was at (hi, hi) before the (30, 20) move, so the touch starts at hi plus that
        // offset, and widening is measured against the moved bounds.
        assertTrue(drawn(a).width() > moved.width() + 10);

        // b is out of edit mode: the first touch on its delete corner selects it, the second deletes.
        drag(b, lo + 2, lo + 2, 0, 0);
        assertSame(c.canvasFrame, b.getParent());
        // (lo, lo) is b's delete corner; now that b is selected, a down there removes it from the
        // frame and from stickers.
        touch(b, MotionEvent.ACTION_DOWN, lo, lo);
        assertNull(b.getParent());
        assertEquals(Arrays.asList(a), c.stickers);
    }

    // E3: text
    @Test
    public void textPanelStylesTheTextAndDoneMakesASticker() throws IOException {
        Collage c = open(2);
        TextView editor = c.textEditor;
        // The shadow of the input method manager reports whether the soft keyboard is showing.
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        click(c, R.id.text_b);
        assertEquals(View.VISIBLE, c.textPanel.getVisibility());
        // Opening the text panel brings up the keyboard; switching to the font tab below hides it.
        assertTrue(shadowOf(imm).isSoftInputVisible());

        click(c, R.id.textFontb);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertEquals(22, c.fontRecycler.getAdapter().getItemCount());
        Object typeface = editor.getTypeface();
        tap(c.fontRecycler, 0);
        // Any new typeface object passes; which font it is isn't checked.
        assertNotSame(typeface, editor.getTypeface());

        click(c, R.id.textColB);
        assertEquals(View.GONE, c.fontRecycler.getVisibility());
        assertEquals(45, c.colorRecycler.getAdapter().getItemCount());
        tap(c.colorRecycler, 38);
        assertEquals(Color.parseColor("#d32e2e"), editor.getCurrentTextColor());

        click(c, R.id.textBubbleb);
        assertEquals(24, c.bubbleRecycler.getAdapter().getItemCount());
        tap(c.bubbleRecycler, 1);
        assertNotNull(editor.getBackground());
        // Bubble 1 gives the editor a background and bubble 0 clears it.
        tap(c.bubbleRecycler, 0);
        assertNull(editor.getBackground());

        click(c, R.id.textsizeb);
        assertEquals(View.VISIBLE, c.textSizeSeekBar.getVisibility());
        // The two points show that progress is not always taken as the size: 10 gives 20 px, while
        // 45 gives 45 px.
        c.textSizeSeekBar.setProgress(10);
        assertEquals(20f, editor.getTextSize(), 0.01f);
        c.textSizeSeekBar.setProgress(45);
        assertEquals(45f, editor.getTextSize(), 0.01f);

        click(c, R.id.textSetb);
        CheckBox shadow = (CheckBox) c.findViewById(R.id.shadowC);
        assertTrue(shadow.isShown());
        shadow.performClick();
        // Ticking the shadow box sets a radius of 5 at once; idle then flushes any posted work.
        assertEquals(5f, editor.getShadowRadius(), 0f);
        idle();

        click(c, R.id.textDone);
        assertEquals(View.GONE, c.textPanel.getVisibility());
        assertEquals(1, c.stickers.size());
        // Counts sticker pixels within a summed channel distance of 24 from the chosen colour, so
        // (0xd0, 0x30, 0x2e) is 5 away and counts; more than 20 such pixels show the text was
        // drawn in that colour.
        int red = 0;
        for (int p : pixels(c.stickers.get(0))) {
            red += Math.abs(Color.red(p) - 0xd3) + Math.abs(Color.green(p) - 0x2e) + Math.abs(Color.blue(p) - 0x2e) < 24 ? 1 : 0;
        }
        assertTrue(red > 20);

        click(c, R.id.text_b);
        // Cancel closes the panel without adding a second sticker.
        click(c, R.id.textCancel);
        assertEquals(View.GONE, c.textPanel.getVisibility());
        assertEquals(1, c.stickers.size());
    }

    // E5: save
    @Test
    public void saveWritesTheFrameToTheGalleryAndShowsTheDialog() throws IOException {
        Collage c = open(2);
        click(c, R.id.sticker_b);
        tap(c.stickerIconRecycler, 0);
        tap(c.stickerAllRecycler, 0);
        // Waits for the interstitial object so the dialog's positive button has one to show.
        Editors.waitFor(() -> c.interstitialAd != null);
        button(c, "Save").performClick();
        // The dialog appears once the save has finished and the progress bar is hidden.
        Editors.waitFor(() -> ShadowDialog.getLatestDialog() != null && settled(c));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.dialog_title2), dialogText(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(app.getString(R.string.dialog_message), dialogText(dialog, android.R.id.message));

        // Exactly one image must be in the public pictures folder, and the media scanner must have
        // been given its path.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, files.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        int w = c.canvasFrame.getWidth();
        int h = c.canvasFrame.getHeight();
        assertEquals(w, saved.getWidth());
        assertEquals(h, saved.getHeight());
        // At mid height, one eighth across lies in photo 1 and seven eighths in photo 2, so red
        // and green show that both halves were saved.
        assertEquals(Color.RED, saved.getPixel(w / 8, h / 2));
        assertEquals(Color.GREEN, saved.getPixel(w * 7 / 8, h / 2));
        // The sticker is in the file, without its edit handles.
        assertTrue(saved.sameAs(ImageSaver.getBitmapFromView(c.canvasFrame)));
        // (3/4, 3/4) is where the sticker test found the scale handle; the saved file must not be
        // blue there.
        assertNotEquals(Color.BLUE, saved.getPixel(w * 3 / 4, h * 3 / 4));

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button is what shows the interstitial.
        assertTrue(c.interstitialAd.isShown());
    }

    @Test
    public void deniedWritePermissionOnlyWarns() throws IOException {
        Collage c = open(2);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Read granted and write denied, in PERMS order.
        int[] denied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        button(c, "Save").performClick();
        // With the rationale flag on, the denial only warns with a toast, and nothing is written
        // to pictures.
        rationale(true);
        c.onRequestPermissionsResult(WRITE_REQUEST, PERMS, denied);
        assertEquals("Write storage permission access is required to save image on gallery", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertTrue(files == null || files.length == 0);

        // With the flag off, the same denial opens the app settings screen; the editor stays open
        // either way.
        rationale(false);
        c.onRequestPermissionsResult(WRITE_REQUEST, PERMS, denied);
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
                shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertFalse(c.isFinishing());
    }

    // E6: share
    @Test
    public void shareButtonsStartAChooserWithAReadableImageOfTheFrame() throws IOException {
        Collage c = open(2);
        Editors.waitFor(() -> c.interstitialAd != null);
        // Parallel arrays per button: label, expected target package and expected share text, all
        // handed to Editors.sharedImage with the activity.
        String[] labels = {"Share", "WhatsApp", "Instagram"};
        String[] packages = {null, "com.whatsapp", "com.instagram.android"};
        String[] texts = {"#SquareEmoji", null, "#SquareEmoji"};
        for (int i = 0; i < labels.length; i++) {
            button(c, labels[i]).performClick();
            Bitmap image = Editors.sharedImage(c, packages[i], texts[i]);
            assertEquals(c.canvasFrame.getWidth(), image.getWidth());
            // As with saving, left red and right green prove the shared image is the whole frame.
            assertEquals(Color.RED, image.getPixel(image.getWidth() / 8, image.getHeight() / 2));
            assertEquals(Color.GREEN, image.getPixel(image.getWidth() * 7 / 8, image.getHeight() / 2));
            // Only the app-specific shares show the interstitial.
            assertEquals(i > 0, c.interstitialAd.isShown());
        }
    }

    // E7: back
    @Test
    public void backClosesPanelsInOrderThenLeavesOnASecondPressWithinThreeSeconds() throws IOException {
        Collage c = open(2);
        click(c, R.id.text_b);
        click(c, R.id.collage_b);
        // Back closes the most recently opened panel first: the text panel goes and the layout
        // strip stays.
        c.onBackPressed();
        assertEquals(View.GONE, c.textPanel.getVisibility());
        assertEquals(View.VISIBLE, c.collageRecycler.getVisibility());
        c.onBackPressed();
        assertEquals(View.GONE, c.collageRecycler.getVisibility());
        click(c, R.id.sticker_b);
        c.onBackPressed();
        assertEquals(View.GONE, c.stickerIconRecycler.getVisibility());
        assertEquals(View.GONE, c.stickerAllRecycler.getVisibility());
        click(c, R.id.effect_b);
        Editors.waitFor(() -> c.effectsRecycler.getVisibility() == View.VISIBLE);
        c.onBackPressed();
        assertEquals(View.GONE, c.effectsRecycler.getVisibility());

        // With no panel left open, the first back only shows the toast and does not leave.
        assertFalse(Editors.exits(c::onBackPressed));
        assertEquals("Press Again To Exit.", ShadowToast.getTextOfLatestToast());
        // Letting the full 3000 ms pass expires the first press, so the next press toasts again
        // instead of leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        ShadowToast.reset();
        assertFalse(Editors.exits(c::onBackPressed));
        assertEquals("Press Again To Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        // A second press within the window leaves the editor.
        assertTrue(Editors.exits(c::onBackPressed));
        assertTrue(c.isFinishing());
        assertEquals(1, AppState.effectPanelState);
    }

    // E8: ads
    @Test
    public void adsLoadForNonUsersAndPremiumHidesTheBanner() {
        Collage c = start(true);
        AdView banner = (AdView) c.findViewById(R.id.adView);
        // Without the premium setting, both the banner and the interstitial load.
        Editors.waitFor(() -> banner.isLoaded() && c.interstitialAd != null && c.interstitialAd.isLoaded());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(app.getString(R.string.app_id), MobileAds.appId);

        // Writing the premium value before the next start makes that editor run as premium.
        app.getSharedPreferences("com.zalvidor.instasquareemojisticker.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE)
                .edit().putString("PREMIUM_SETTING", "premium").commit();
        Collage premium = start(true);
        AdView hidden = (AdView) premium.findViewById(R.id.adView);
        idle();
        assertEquals(View.GONE, hidden.getVisibility());
        assertFalse(hidden.isLoaded());
        // No interstitial exists for premium users: sharing and saving never reach for it.
        button(premium, "WhatsApp").performClick();
        // The app-specific share still starts its activity when no interstitial exists.
        assertNotNull(shadowOf(premium).getNextStartedActivity());
        button(premium, "Save").performClick();
        Editors.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(premium.interstitialAd);
    }
}
