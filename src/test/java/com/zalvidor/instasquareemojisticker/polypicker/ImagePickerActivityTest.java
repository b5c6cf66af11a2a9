/*
 * Checks the photo picker under Robolectric against a fake media provider that serves five file
 * paths. The grid must show all five. Taps toggle a check mark up to the configured maximum. Done
 * returns the ticked file URIs in tap order, and Back cancels. Most tests set options through the
 * static setOptions before building the activity. The last one instead lets Collage launch the
 * picker and reuses that intent. Helpers find grid items by adapter position and drain the main
 * looper after each click, so the click's work is done before anything is asserted.
 */
package com.zalvidor.instasquareemojisticker.polypicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.instasquareemojisticker.Collage;
import com.zalvidor.instasquareemojisticker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    /** The device's image store as the picker queries it: one DATA column of file paths. */
    public static class Images extends ContentProvider {
        /**
         * This is static because Robolectric creates the provider instance itself. setUp refills
         * it before each test, and file() reads the same list, so the expected URIs match exactly
         * what was served.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every row holds one value, so only a one-column projection (the DATA column) fits.
            // MatrixCursor.addRow throws IllegalArgumentException when the row length differs from
            // the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other URI gets an empty cursor with the requested columns rather than null.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                // selection, args and sortOrder are ignored, so the picker always gets the paths
                // in list order, photo0 to photo4.
                for (String path : paths) {
                    cursor.addRow(new Object[]{path});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // The list is static, so without the clear it would grow by five entries on every test.
        Images.paths.clear();
        for (int i = 0; i < 5; i++) {
            Images.paths.add("/sdcard/DCIM/photo" + i + ".jpg");
        }
        // Registering under MediaStore.AUTHORITY makes ContentResolver queries on media URIs reach
        // Images.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
    }

    /**
     * The options are set before buildActivity so they are in place when the activity starts.
     * setup brings the activity to resumed, so the grid is laid out and its view holders exist.
     */
    private static ImagePickerActivity open(int maxCount) {
        ImagePickerActivity.setOptions(new Options.PickerOptionsBuilder()
                .setTextColor(R.color.white).setBackgroundColor(R.color.blue).setMaxCount(maxCount).build());
        return Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
    }

    private static RecyclerView grid(Activity picker) {
        return (RecyclerView) picker.findViewById(R.id.picker_recycler);
    }

    private static View item(Activity picker, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no bound holder, and
        // this line would then throw NullPointerException.
        return grid(picker).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tick(Activity picker, int position) {
        item(picker, position).performClick();
        // Idling the main looper runs whatever the click posted to the main thread before the
        // caller reads any state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean ticked(Activity picker, int position) {
        // Ticked is judged only by the check view's visibility. The item's selected state is
        // asserted separately.
        return item(picker, position).findViewById(R.id.picker_check).getVisibility() == View.VISIBLE;
    }

    private static Uri file(int index) {
        return Uri.fromFile(new File(Images.paths.get(index)));
    }

    /**
     * The picker must be finishing with RESULT_OK before the array is read. A missing extra gives
     * null, and assertArrayEquals then fails.
     */
    private static Parcelable[] returned(Activity picker) {
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getParcelableArrayExtra(ImagePickerActivity.EXTRA_IMAGE_URIS);
    }

    @Test
    public void gridListsTheImagesAndDoneReturnsTheTickedFileUrisInOrder() {
        ImagePickerActivity picker = open(4);
        assertEquals(5, grid(picker).getAdapter().getItemCount());
        // The taps go out of grid order, 3 then 0, so the expected array of file(3) then file(0)
        // shows the result follows tap order.
        tick(picker, 3);
        tick(picker, 0);
        assertTrue(ticked(picker, 3));
        assertTrue(ticked(picker, 0));
        assertFalse(ticked(picker, 1));
        // The item view's selected state follows the tick as well as the check mark.
        assertTrue(item(picker, 3).isSelected());

        picker.findViewById(R.id.picker_done).performClick();
        assertArrayEquals(new Uri[]{file(3), file(0)}, returned(picker));
    }

    @Test
    public void tickingMoreThanTheMaximumIsRefusedUntilOneIsUnticked() {
        ImagePickerActivity picker = open(2);
        tick(picker, 0);
        tick(picker, 1);
        // With a maximum of 2 and two already ticked, the third tap is refused. A toast names the
        // limit and item 2 stays unticked.
        tick(picker, 2);
        assertEquals("You can select up to 2 images", ShadowToast.getTextOfLatestToast());
        assertFalse(ticked(picker, 2));

        // Unticking 0 frees a slot, so 2 can then be ticked. The result is file(1), file(2): the
        // remaining ticks in tap order.
        tick(picker, 0);
        assertFalse(ticked(picker, 0));
        tick(picker, 2);
        assertTrue(ticked(picker, 2));
        picker.findViewById(R.id.picker_done).performClick();
        assertArrayEquals(new Uri[]{file(1), file(2)}, returned(picker));
    }

    @Test
    public void backReturnsCanceled() {
        ImagePickerActivity picker = open(4);
        tick(picker, 0);
        // Back goes through the OnBackPressedDispatcher. The result is RESULT_CANCELED with no
        // intent, even though an item was ticked.
        picker.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void collagesOptionsColourTheTitleBarAndAllowFourPhotos() {
        // Storage permissions are granted before Collage is built. The test then expects Collage
        // to have started an activity for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Collage collage = Robolectric.buildActivity(Collage.class,
                new Intent(RuntimeEnvironment.getApplication(), Collage.class).putExtra("imagePath", "")).setup().get();
        // The picker is built from the very intent Collage passed to startActivityForResult, with
        // no setOptions call here.
        Intent started = shadowOf(collage).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started).setup().get();

        int blue = picker.getColor(R.color.blue);
        // The cast requires the title bar background to be a ColorDrawable.
        assertEquals(blue, ((ColorDrawable) picker.findViewById(R.id.picker_title_bar).getBackground()).getColor());
        assertEquals(picker.getColor(R.color.white), ((TextView) picker.findViewById(R.id.picker_title)).getCurrentTextColor());

        // Tapping all five puts the fifth over the limit of 4, so the toast appears and only the
        // first four come back, in tap order.
        for (int i = 0; i < 5; i++) {
            tick(picker, i);
        }
        assertEquals("You can select up to 4 images", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.picker_done).performClick();
        assertArrayEquals(new Uri[]{file(0), file(1), file(2), file(3)}, returned(picker));
    }
}
