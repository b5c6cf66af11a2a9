/*
 * Runs a one-picture editor. A picture arrives through an image share intent or the gallery
 * picker, is decoded on a worker thread and shown in imageView, with overlayImageView as a faded,
 * coloured or blurred background inside frameLayout. Button and tile clicks route through
 * mainButton, textSetOpen and the recycler listeners into the border, background, filter,
 * rotation, ratio, sticker and text methods. Edits share the static AppState fields and mostly
 * restart from AppState.effectBitmap or AppState.originalBitmap, so results do not stack. Stickers
 * and text are StickerView children of frameLayout, and saving and sharing capture frameLayout
 * after edit handles are cleared.
 */
package com.zalvidor.instasquareemojisticker;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.a.ah;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zalvidor.instasquareemojisticker.Layview.DatumMode;
import com.zalvidor.instasquareemojisticker.Layview.RatioRelativeLayout;
import com.zalvidor.instasquareemojisticker.Layview.SpecialScrollView;
import com.zalvidor.instasquareemojisticker.Layview.StickerView;
import com.zalvidor.instasquareemojisticker.Layview.TouchImageView;
import com.zalvidor.instasquareemojisticker.adapter.EffectAdapter;
import com.zalvidor.instasquareemojisticker.adapter.FontAdapter;
import com.zalvidor.instasquareemojisticker.adapter.IconStickerAdapter;
import com.zalvidor.instasquareemojisticker.adapter.StickerAdapter;
import com.zalvidor.instasquareemojisticker.image.ColorFill;
import com.zalvidor.instasquareemojisticker.util.DimenUtil;
import com.zalvidor.instasquareemojisticker.util.FilterItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import io.fabric.sdk.android.Fabric;
import org.wysaid.nativePort.CGENativeLibrary;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class Square extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the gallery pick started by pickImage and onCreate. onActivityResult loads
     * a picture only for this code together with RESULT_OK and non-null data. Any other result
     * finishes the activity, because the editor has nothing to show without a picture.
     */
    private static final int PICK_IMAGE_REQUEST = 1;

    private static final int RC_EXTERNAL_STORAGE_READ_PERMISSIONS = 100;
    private static final int RC_EXTERNAL_STORAGE_WRITE_PERMISSIONS = 101;
    /**
     * Picking and saving both check and request this same pair, so a user who grants only one of
     * the two is asked again before either action runs.
     */
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Returns the value of the MediaStore DATA column when the resolver returns a row for uri. It
     * returns the uri's own string when there is no cursor, no row or a null column. loadSourceImage
     * accepts either form.
     */
    private String getPathFromUri(Uri uri) {
        String imagePath = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        // The short-circuit keeps moveToFirst from running on a null cursor. A cursor that exists
        // but has no row is closed here, and the other branch closes it in both of its cases, so
        // no path leaves it open.
        if (cursor == null || !cursor.moveToFirst()) {
            imagePath = String.valueOf(uri);
            if (cursor != null) {
                cursor.close();
            }
        } else {
            Crashlytics.log(Log.ERROR, "cursor tak null", null);
            // The projection holds only DATA, so this reads the single requested column; its value
            // can be null, which the check below turns into the URI string.
            imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            if (imagePath != null) {
                cursor.close();
            } else {
                cursor.close();
                imagePath = String.valueOf(uri);
            }
        }
        return imagePath;
    }

    /**
     * Double-press exit flag. The first back press with no panel open sets it and posts a reset
     * after 3000 ms; a second press inside that window leaves the app.
     */
    private Boolean backPressedOnce = false;
    /**
     * Shared busy indicator. It is made visible before the picture load, the thumbnail build and
     * the save, and hidden again by each job's main-thread callback whether the job produced a
     * result or not. applyFilter also hands it to FilterEffects.FilterTask.
     */
    private ProgressBar progressBar;

    /**
     * textInput is the text entry whose drawn appearance becomes a text sticker in textCanDone.
     * The font, colour, bubble, size and shadow setters change this view directly, so they affect
     * the text being typed and the next sticker made from it, not stickers already placed, which
     * each hold their own drawn bitmap.
     */
    @SuppressLint("UseValueOf")
    EditText textInput;
    /**
     * imageView shows the edited picture and is the view that is rotated and zoomed.
     * overlayImageView holds the background layer: a faded copy of the picture with a colour set
     * as its view background, or a blurred third-size copy. ratio_b animates it away and back.
     */
    TouchImageView imageView, overlayImageView;
    android.widget.ImageView scrollArrow;
    /**
     * frameLayout holds both image views and the sticker views added by addSticker and
     * textCanDone. Its aspect ratio is switched through setRatio, and it is the view ImageSaver
     * captures for saving and sharing.
     */
    RatioRelativeLayout frameLayout, squareFrame;
    Button textFontButton, borderButton, backgroundButton, stickerButton, effectButton, textButton, textColorButton, textBubbleButton, rotateButton, textSetButton, textSizeButton;
    SpecialScrollView mainButtonScroll;
    LinearLayout mainSecLayout;
    SeekBar borderSeekBar, overlaySeekBar, textSizeSeekBar, effectsSeekBar;
    RecyclerView stickerAllRecycler, stickerIconRecycler, backgroundRecycler, borderRecycler, fontRecycler, textColorRecycler, textBubbleRecycler, effectRecycler;
    StickerAdapter stickerAdapter, borderAdapter, backgroundAdapter, textColorAdapter, textBubbleAdapter;
    FontAdapter fontAdapter;
    IconStickerAdapter stickerIconAdapter;
    EffectAdapter filterAdapter;


    /**
     * currentBitmap is the working picture. mainButton, applyBackground and the border seek bar
     * reload it from AppState.effectBitmap, or from AppState.originalBitmap while no effect
     * exists, with baseBitmap as the step in between. rotate_b and ratio_b may replace it with a
     * bordered copy. filteredBitmap keeps the last bordered result from applyBorder or the border
     * seek bar.
     */
    Bitmap currentBitmap, baseBitmap, filteredBitmap;
    /**
     * rotateStep is the view's angle in 45 degree steps and bitmapRotation the bitmap's angle in
     * 90 degree steps; both are driven by mainButton.
     */
    private int rotateStep, bitmapRotation;
    /**
     * Value of PREMIUM_SETTING read in onCreate, defaulting to "non". "non" starts initAds and
     * lets saving and sharing show the interstitial, "premium" hides the banner, and any other
     * value does neither.
     */
    String premiumSetting;
    /**
     * Created only in initAds, which onCreate starts only when premiumSetting is "non". Each place
     * that shows it checks that same value first.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Counts ratio_b presses as 1, 2, 1, 2 and so on, starting from 0 so the first press gives 1.
     * Step 1 fits the frame to the picture with zoom locked at 1. Step 2 returns to a square frame
     * with the overlay back and zoom from 0.5 to 3.
     */
    private int zoomStep;
    /**
     * textSection is the whole text editing panel that text_b opens; textSetSection is the
     * sub-panel that textSetb toggles inside it.
     */
    LinearLayout textSection, textSetSection;



    /**
     * Sticker and text layers in the order they were added. onBringToFront moves an entry to the
     * end of this list, and clearLayerEditing walks it to remove edit handles before captures.
     */
    List<StickerView> stickers = new ArrayList<>();

    /**
     * The layer currently in edit mode. It stays null until the first sticker or text layer is
     * added. addSticker and textCanDone both end with selectLayer, so the onSelect callbacks that
     * dereference it can only fire after it has been set.
     */
    private StickerView selectedLayer;
    /**
     * Effect list given to EffectAdapter. buildFilterList only appends to it, so it is filled once
     * per AppState.effectPanelState cycle.
     */
    private List<FilterItem> filters = new ArrayList<>();


    /**
     * Hides the soft keyboard for editText. When the focused view is missing or is not an
     * EditText, it focuses editText first, and it hides the keyboard with editText's window token.
     * It then sets the window's soft input mode to always hidden, which stays in force for this
     * window after the call. textSetOpen and textCanDone call it before they show their panels or
     * draw the text.
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        if (activity.getCurrentFocus() == null || !(activity.getCurrentFocus() instanceof EditText)) {
            editText.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Moves edit mode to layerView. The previous holder, if there is one, is switched off before
     * the new one is switched on, so through this method at most one layer shows handles. The null
     * check covers the first layer ever added.
     */
    private void selectLayer(StickerView layerView) {
        if (selectedLayer != null) {
            selectedLayer.setInEdit(false);
        }
        selectedLayer = layerView;
        selectedLayer.setInEdit(true);
    }

    private void showToast(@NonNull String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a new bitmap turned by bitmapRotation degrees, with filtering, and leaves original
     * unchanged. At 90 or 270 degrees width and height swap, so 800x600 becomes 600x800. Callers
     * skip the 0 case.
     */
    public Bitmap rotateBitmap(Bitmap original) {
        Bitmap result;
        Matrix matrix;
        matrix = new Matrix();

        final int centerX = original.getWidth() / 2;
        final int centerY = original.getHeight() / 2;

        // Bitmap.createBitmap maps the source bounds through the matrix and shifts the result so
        // its top-left corner lands at the origin. The two translations around the rotation
        // therefore do not move the output, and the angle alone decides it. An 800x600 source at
        // 90 degrees gives 600x800 either way.
        matrix.postTranslate(-original.getWidth() / 2, -original.getHeight() / 2);
        matrix.postRotate(bitmapRotation);
        matrix.postTranslate(centerX, centerY);
        result = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        Crashlytics.log(Log.ERROR, "kena rotate jugak", null);
        return result;
    }

    /**
     * Runs on a worker thread started by onCreate or onActivityResult, because Glide's
     * submit().get() blocks until decoding ends and cannot be called on the main thread. path may
     * be a file path or a URI string, since getPathFromUri and the share intent produce either
     * form.
     */
    private void loadSourceImage(final String path) {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The requested size is the screen's shorter side capped at 1440 pixels. A 1080x2340
            // screen gives 1080 and a 1600x2560 screen gives 1440, and Glide receives it as a max
            // by max target.
            int max = Math.min(Math.min(dm.widthPixels, dm.heightPixels), 1440);
            currentBitmap = Glide.with(this).asBitmap().load(path).submit(max, max).get();

        } catch (final ExecutionException | InterruptedException e) {
            // Only these two exceptions are caught. On failure currentBitmap keeps its previous
            // value, which is null on the first load, so the dialog branch below runs and closes
            // the activity.
            Crashlytics.logException(e);

        }

        runOnUiThread(new Runnable() {
            public void run() {
                if (currentBitmap != null && imageView != null) {
                    imageView.setImageBitmapP(currentBitmap);
                    // AppState.originalBitmap is set only here in this class. applyFilter and the
                    // effects seek bar read it, and mainButton falls back to it while no effect
                    // exists, so it is the clean source that later edits restart from.
                    AppState.originalBitmap = currentBitmap;
                    overlayImageView.setImageBitmapP(currentBitmap);
                    // Alpha 100 matches the overlay seek bar's starting progress, so the bar and
                    // the shown overlay agree before the user first drags it.
                    overlayImageView.setImageAlpha(100);
                    mainButtonScroll.setVisibility(View.VISIBLE);
                    Crashlytics.log(Log.ERROR, "Bitmap Size", currentBitmap.getWidth() + "x" + currentBitmap.getHeight());
                    // The scroll arrow check runs only after the button row has been made visible,
                    // because it compares the row's laid-out width with the scroll viewport.
                    updateScrollArrow();
                }
                // A failed load shows a dialog whose OK button and dismissal both finish the
                // activity. The isFinishing check keeps the dialog from being shown for an
                // activity that is already closing.
                if (currentBitmap == null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Square.this);
                    alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Square.this.finish();
                        }
                    });
                    alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Square.this.finish();
                        }
                    });
                    alertDialogBuilder.setMessage(R.string.dialog_message_image).setTitle(R.string.dialog_title_image).setIcon(R.drawable.meme_10);

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                }

                // Reached on both branches, so the spinner shown before the worker thread started
                // is cleared whether or not a bitmap arrived.
                progressBar.setVisibility(View.GONE);
            }

        });

    }

    /**
     * Adds a drawable as a new sticker layer that fills frameLayout and is aligned top and bottom
     * with imageView. The view is registered in stickers and given its callbacks before
     * selectLayer hands it edit mode, so the newest sticker is the one shown with handles.
     */
    private void addSticker(int resId) {
        final StickerView stickerView = new StickerView(this);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.imageView);
        frameLayout.addView(stickerView, params);
        stickerView.setImageResource(resId);
        stickers.add(stickerView);
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                // Deleting removes the layer from both the list and the view tree. selectedLayer
                // is not cleared here and can still refer to the removed view.
                stickers.remove(stickerView);
                frameLayout.removeView(stickerView);
                imageView.endTouch();

            }

            @Override
            public void onSelect(StickerView layerView) {
                selectedLayer.setInEdit(false);
                selectedLayer = layerView;
                selectedLayer.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView layerView) {
                // Moves layerView to the end of stickers. For [a, b, c], bringing a forward
                // removes index 0 and appends it, giving [b, c, a]. A layer that is already last
                // returns early, and add(stickers.size(), x) is the same as appending.
                int position = stickers.indexOf(layerView);
                if (position == stickers.size() - 1) {
                    imageView.endTouch();
                    return;
                }
                StickerView stickerTemp = stickers.remove(position);
                stickers.add(stickers.size(), stickerTemp);
                imageView.endTouch();
            }
        });
        selectLayer(stickerView);
    }

    /**
     * Runs on the worker thread started by effect_b. The 60 dp square thumbnail, for example 180
     * px at density 3, is centre-cropped from currentBitmap and stored in AppState.thumbnail
     * before buildFilterList runs, because that method reads it from there. The preview filters
     * also run on this thread; only the adapter setup is posted to the main thread.
     */
    private void loadThumbnails() {
        float thumbnailSize = DimenUtil.dpToPx(getResources(), 60);
        AppState.thumbnail = ThumbnailUtils.extractThumbnail(currentBitmap, (int) thumbnailSize, (int) thumbnailSize);
        buildFilterList();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter receives the list filled above. It is created on the main thread
                // together with the recycler setup, after which the list becomes visible and the
                // spinner is hidden.
                filterAdapter = new EffectAdapter(filters);
                LinearLayoutManager layoutManager = new LinearLayoutManager(Square.this, LinearLayoutManager.HORIZONTAL, false);
                effectRecycler.setHasFixedSize(true);
                effectRecycler.setLayoutManager(layoutManager);
                effectRecycler.setAdapter(filterAdapter);
                EffectAdapter.EffectClickListener filterClickListener = new EffectAdapter.EffectClickListener() {
                    @Override
                    public void onItemClick(View view, String filterName) {
                        applyFilter(filterName);
                        view.setSelected(true);
                    }
                };
                filterAdapter.setOnItemClickListener(filterClickListener);
                effectRecycler.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the worker thread started by savePerm, which captures the frame on the main thread.
     * The frame is written to the gallery first. The dialog and progress bar are then handled on
     * the main thread.
     */
    private void saveImage(Bitmap frame) {
        ImageSaver.saveToGallery(frame, Square.this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Square.this);
                alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The interstitial appears after the user confirms the save dialog, and
                        // only for the "non" setting once the ad has finished loading.
                        if (premiumSetting.equals("non")) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }

                    }
                });
                alertDialogBuilder.setMessage(R.string.dialog_message).setTitle(R.string.dialog_title2).setIcon(R.drawable.emo_16);
                AlertDialog alertDialog = alertDialogBuilder.create();
                if (!isFinishing()) {
                    alertDialog.show();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A tap on a sticker tile adds it to the picture and closes the grid, while the category icon
     * row stays as it is.
     */
    private void setupStickerListener() {
        StickerAdapter.OnStickerClickListener stickerClickListener = new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onItemClick(View view, int stickerId) {
                addSticker(stickerId);
                stickerAllRecycler.setVisibility(View.GONE);
            }
        };
        stickerAdapter.setOnItemClickListener(stickerClickListener);
    }

    /**
     * A tap on a category icon fills the sticker grid with that category through
     * showStickerCategory and marks the icon as selected.
     */
    private void setupStickerIconListener() {
        IconStickerAdapter.IconStickerClickListener iconStickerClickListener = new IconStickerAdapter.IconStickerClickListener() {
            @Override
            public void onItemClick(View view, int stickerIcon) {
                showStickerCategory(stickerIcon);
                view.setSelected(true);
            }
        };
        stickerIconAdapter.setOnItemClickListener(iconStickerClickListener);
    }

    /**
     * Switches edit mode off on every listed layer so that handles do not appear in captures.
     * selectedLayer keeps its value, so the next onSelect switches that same layer off again
     * before moving on.
     */
    private void clearLayerEditing() {
        for (StickerView sticker : stickers) {
            sticker.setInEdit(false);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Three outcomes. A permanent denial opens the app settings dialog. A denied save request only
     * shows a toast, so editing can go on. A denied read request finishes the activity, because no
     * picture can be picked.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Some permissions have been denied

        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {

            new AppSettingsDialog.Builder(this).build().show();
        } else if (requestCode == RC_EXTERNAL_STORAGE_WRITE_PERMISSIONS) {
            showToast("Write storage permission access is required to save image on gallery");
        } else {
            finish();
        }
    }

    /**
     * Builds the ad requests and the interstitial on the calling worker thread. The loads are
     * posted to the main thread, which also sets AppState.effectPanelState to 1 for effect_b.
     */
    private void initAds() {
        // Runs on the worker thread started in onCreate for the "non" setting. The view lookup,
        // SDK initialisation and request building happen on that thread, and only the loadAd calls
        // are posted to the main thread.
        final AdView adView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        MobileAds.initialize(this, getString(R.string.app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        final AdRequest interstitialAdRequest = new AdRequest.Builder().build();

        runOnUiThread(new Runnable() {
            public void run() {
                adView.loadAd(adRequest);
                mInterstitialAd.loadAd(interstitialAdRequest);

                imageView.endTouch();
                AppState.effectPanelState = 1;
            }
        });
    }

    /**
     * post delays the check to a later main-thread message, by which the newly visible row has
     * normally been measured. The arrow appears when the row is more than 80 px wider than the
     * scroll viewport: a 720 px viewport and a 900 px row give 800 < 900, so it shows. Scrolling
     * 100 px or more hides it and stops its blinking, and the listener is attached only when the
     * arrow was shown.
     */
    private void updateScrollArrow() {
        mainButtonScroll.post(new Runnable() {
            @Override
            public void run() {
                if (mainButtonScroll.getWidth() + 80 < mainSecLayout.getWidth()) {
                    scrollArrow.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blinkinganimation);
                    scrollArrow.setAnimation(animation);
                    mainButtonScroll.setOnScrollChangedListener(new SpecialScrollView.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            if (scrollX >= 100) {
                                scrollArrow.setVisibility(View.GONE);
                                scrollArrow.clearAnimation();
                            }
                        }
                    });
                }
            }

        });
    }

    /**
     * Maps a swatch id from the colour grid to a text colour. The 45 swatches use the same hex
     * values as applyBackground's table, and an id without a case leaves the colour unchanged.
     * Resource ids can be case labels because this app module's R fields are constants.
     */
    public void applyTextColor(int colorCode) {
        switch (colorCode) {
            case R.drawable.col_01:
                textInput.setTextColor(Color.parseColor("#000000"));
                break;
            case R.drawable.col_02:
                textInput.setTextColor(Color.parseColor("#ffffff"));
                break;
            case R.drawable.col_03:
                textInput.setTextColor(Color.parseColor("#e0e0df"));
                break;
            case R.drawable.col_04:
                textInput.setTextColor(Color.parseColor("#cfd8db"));
                break;
            case R.drawable.col_05:
                textInput.setTextColor(Color.parseColor("#d7ccc8"));
                break;
            case R.drawable.col_06:
                textInput.setTextColor(Color.parseColor("#e6f1e1"));
                break;
            case R.drawable.col_07:
                textInput.setTextColor(Color.parseColor("#d3ece8"));
                break;
            case R.drawable.col_08:
                textInput.setTextColor(Color.parseColor("#f7e6e9"));
                break;
            case R.drawable.col_09:
                textInput.setTextColor(Color.parseColor("#fff3e1"));
                break;
            case R.drawable.col_10:
                textInput.setTextColor(Color.parseColor("#faccd2"));
                break;
            case R.drawable.col_11:
                textInput.setTextColor(Color.parseColor("#ddbdda"));
                break;
            case R.drawable.col_12:
                textInput.setTextColor(Color.parseColor("#bdddf4"));
                break;
            case R.drawable.col_13:
                textInput.setTextColor(Color.parseColor("#b6e2eb"));
                break;
            case R.drawable.col_14:
                textInput.setTextColor(Color.parseColor("#9d9d9d"));
                break;
            case R.drawable.col_15:
                textInput.setTextColor(Color.parseColor("#616161"));
                break;
            case R.drawable.col_16:
                textInput.setTextColor(Color.parseColor("#263238"));
                break;
            case R.drawable.col_17:
                textInput.setTextColor(Color.parseColor("#455a64"));
                break;
            case R.drawable.col_18:
                textInput.setTextColor(Color.parseColor("#607d8b"));
                break;
            case R.drawable.col_19:
                textInput.setTextColor(Color.parseColor("#8fa4ad"));
                break;
            case R.drawable.col_20:
                textInput.setTextColor(Color.parseColor("#3e2722"));
                break;
            case R.drawable.col_21:
                textInput.setTextColor(Color.parseColor("#795548"));
                break;
            case R.drawable.col_22:
                textInput.setTextColor(Color.parseColor("#a0887e"));
                break;
            case R.drawable.col_23:
                textInput.setTextColor(Color.parseColor("#14499e"));
                break;
            case R.drawable.col_24:
                textInput.setTextColor(Color.parseColor("#478fcc"));
                break;
            case R.drawable.col_25:
                textInput.setTextColor(Color.parseColor("#70b2e1"));
                break;
            case R.drawable.col_26:
                textInput.setTextColor(Color.parseColor("#533c97"));
                break;
            case R.drawable.col_27:
                textInput.setTextColor(Color.parseColor("#8f3e97"));
                break;
            case R.drawable.col_28:
                textInput.setTextColor(Color.parseColor("#ab6bac"));
                break;
            case R.drawable.col_29:
                textInput.setTextColor(Color.parseColor("#016064"));
                break;
            case R.drawable.col_30:
                textInput.setTextColor(Color.parseColor("#0297a7"));
                break;
            case R.drawable.col_31:
                textInput.setTextColor(Color.parseColor("#5ac7d9"));
                break;
            case R.drawable.col_32:
                textInput.setTextColor(Color.parseColor("#346933"));
                break;
            case R.drawable.col_33:
                textInput.setTextColor(Color.parseColor("#679f41"));
                break;
            case R.drawable.col_34:
                textInput.setTextColor(Color.parseColor("#add480"));
                break;
            case R.drawable.col_35:
                textInput.setTextColor(Color.parseColor("#871a50"));
                break;
            case R.drawable.col_36:
                textInput.setTextColor(Color.parseColor("#c21e5c"));
                break;
            case R.drawable.col_37:
                textInput.setTextColor(Color.parseColor("#f06291"));
                break;
            case R.drawable.col_38:
                textInput.setTextColor(Color.parseColor("#b62025"));
                break;
            case R.drawable.col_39:
                textInput.setTextColor(Color.parseColor("#d32e2e"));
                break;
            case R.drawable.col_40:
                textInput.setTextColor(Color.parseColor("#e57272"));
                break;
            case R.drawable.col_41:
                textInput.setTextColor(Color.parseColor("#e45325"));
                break;
            case R.drawable.col_42:
                textInput.setTextColor(Color.parseColor("#f37c20"));
                break;
            case R.drawable.col_43:
                textInput.setTextColor(Color.parseColor("#fcb64d"));
                break;
            case R.drawable.col_44:
                textInput.setTextColor(Color.parseColor("#fdd500"));
                break;
            case R.drawable.col_45:
                textInput.setTextColor(Color.parseColor("#fef177"));
                break;
        }

    }

    /**
     * Applies a background choice to overlayImageView. blur_01 shows a blurred copy. Any other id
     * shows the picture at the overlay seek-bar alpha with the matching colour set as the view's
     * background, and an id without a case keeps the previous colour. The seek bar is shown only
     * for colour choices.
     */
    @SuppressLint("ResourceType")
    public void applyBackground(int backgroundId) {
        // Read before the branch so the overlay keeps the alpha the user last chose instead of
        // returning to a default.
        int overlayAlpha = overlaySeekBar.getProgress();
        if (backgroundId != R.drawable.blur_01) {
            overlaySeekBar.setVisibility(View.VISIBLE);
            // The overlay takes currentBitmap as it stands at this point; the lines below reload
            // currentBitmap from AppState afterwards.
            overlayImageView.setImageBitmap(currentBitmap);
            overlayImageView.setImageAlpha(overlayAlpha);
        } else {
            overlaySeekBar.setVisibility(View.GONE);
        }

        baseBitmap = AppState.effectBitmap;
        // Reloads the effect result, or the original while no effect exists. The blur branch below
        // works on this reloaded value.
        currentBitmap = (baseBitmap != null) ? baseBitmap : AppState.originalBitmap;

        if (backgroundId != R.drawable.blur_01) {
            switch (backgroundId) {
                case R.drawable.col_01:
                    overlayImageView.setBackgroundColor(Color.parseColor("#000000"));
                    break;
                case R.drawable.col_02:
                    overlayImageView.setBackgroundColor(Color.parseColor("#ffffff"));
                    break;
                case R.drawable.col_03:
                    overlayImageView.setBackgroundColor(Color.parseColor("#e0e0df"));
                    break;
                case R.drawable.col_04:
                    overlayImageView.setBackgroundColor(Color.parseColor("#cfd8db"));
                    break;
                case R.drawable.col_05:
                    overlayImageView.setBackgroundColor(Color.parseColor("#d7ccc8"));
                    break;
                case R.drawable.col_06:
                    overlayImageView.setBackgroundColor(Color.parseColor("#e6f1e1"));
                    break;
                case R.drawable.col_07:
                    overlayImageView.setBackgroundColor(Color.parseColor("#d3ece8"));
                    break;
                case R.drawable.col_08:
                    overlayImageView.setBackgroundColor(Color.parseColor("#f7e6e9"));
                    break;
                case R.drawable.col_09:
                    overlayImageView.setBackgroundColor(Color.parseColor("#fff3e1"));
                    break;
                case R.drawable.col_10:
                    overlayImageView.setBackgroundColor(Color.parseColor("#faccd2"));
                    break;
                case R.drawable.col_11:
                    overlayImageView.setBackgroundColor(Color.parseColor("#ddbdda"));
                    break;
                case R.drawable.col_12:
                    overlayImageView.setBackgroundColor(Color.parseColor("#bdddf4"));
                    break;
                case R.drawable.col_13:
                    overlayImageView.setBackgroundColor(Color.parseColor("#b6e2eb"));
                    break;
                case R.drawable.col_14:
                    overlayImageView.setBackgroundColor(Color.parseColor("#9d9d9d"));
                    break;
                case R.drawable.col_15:
                    overlayImageView.setBackgroundColor(Color.parseColor("#616161"));
                    break;
                case R.drawable.col_16:
                    overlayImageView.setBackgroundColor(Color.parseColor("#263238"));
                    break;
                case R.drawable.col_17:
                    overlayImageView.setBackgroundColor(Color.parseColor("#455a64"));
                    break;
                case R.drawable.col_18:
                    overlayImageView.setBackgroundColor(Color.parseColor("#607d8b"));
                    break;
                case R.drawable.col_19:
                    overlayImageView.setBackgroundColor(Color.parseColor("#8fa4ad"));
                    break;
                case R.drawable.col_20:
                    overlayImageView.setBackgroundColor(Color.parseColor("#3e2722"));
                    break;
                case R.drawable.col_21:
                    overlayImageView.setBackgroundColor(Color.parseColor("#795548"));
                    break;
                case R.drawable.col_22:
                    overlayImageView.setBackgroundColor(Color.parseColor("#a0887e"));
                    break;
                case R.drawable.col_23:
                    overlayImageView.setBackgroundColor(Color.parseColor("#14499e"));
                    break;
                case R.drawable.col_24:
                    overlayImageView.setBackgroundColor(Color.parseColor("#478fcc"));
                    break;
                case R.drawable.col_25:
                    overlayImageView.setBackgroundColor(Color.parseColor("#70b2e1"));
                    break;
                case R.drawable.col_26:
                    overlayImageView.setBackgroundColor(Color.parseColor("#533c97"));
                    break;
                case R.drawable.col_27:
                    overlayImageView.setBackgroundColor(Color.parseColor("#8f3e97"));
                    break;
                case R.drawable.col_28:
                    overlayImageView.setBackgroundColor(Color.parseColor("#ab6bac"));
                    break;
                case R.drawable.col_29:
                    overlayImageView.setBackgroundColor(Color.parseColor("#016064"));
                    break;
                case R.drawable.col_30:
                    overlayImageView.setBackgroundColor(Color.parseColor("#0297a7"));
                    break;
                case R.drawable.col_31:
                    overlayImageView.setBackgroundColor(Color.parseColor("#5ac7d9"));
                    break;
                case R.drawable.col_32:
                    overlayImageView.setBackgroundColor(Color.parseColor("#346933"));
                    break;
                case R.drawable.col_33:
                    overlayImageView.setBackgroundColor(Color.parseColor("#679f41"));
                    break;
                case R.drawable.col_34:
                    overlayImageView.setBackgroundColor(Color.parseColor("#add480"));
                    break;
                case R.drawable.col_35:
                    overlayImageView.setBackgroundColor(Color.parseColor("#871a50"));
                    break;
                case R.drawable.col_36:
                    overlayImageView.setBackgroundColor(Color.parseColor("#c21e5c"));
                    break;
                case R.drawable.col_37:
                    overlayImageView.setBackgroundColor(Color.parseColor("#f06291"));
                    break;
                case R.drawable.col_38:
                    overlayImageView.setBackgroundColor(Color.parseColor("#b62025"));
                    break;
                case R.drawable.col_39:
                    overlayImageView.setBackgroundColor(Color.parseColor("#d32e2e"));
                    break;
                case R.drawable.col_40:
                    overlayImageView.setBackgroundColor(Color.parseColor("#e57272"));
                    break;
                case R.drawable.col_41:
                    overlayImageView.setBackgroundColor(Color.parseColor("#e45325"));
                    break;
                case R.drawable.col_42:
                    overlayImageView.setBackgroundColor(Color.parseColor("#f37c20"));
                    break;
                case R.drawable.col_43:
                    overlayImageView.setBackgroundColor(Color.parseColor("#fcb64d"));
                    break;
                case R.drawable.col_44:
                    overlayImageView.setBackgroundColor(Color.parseColor("#fdd500"));
                    break;
                case R.drawable.col_45:
                    overlayImageView.setBackgroundColor(Color.parseColor("#fef177"));
                    break;
            }
        } else {
            Bitmap bitmapBlur = currentBitmap;
            // The blur works on a third-size copy, so a 1080x1350 picture becomes 360x450 before
            // filtering, which means fewer pixels to process. Integer division drops remainders,
            // so a 1000 px side becomes 333.
            bitmapBlur = Bitmap.createScaledBitmap(bitmapBlur, bitmapBlur.getWidth() / 3, currentBitmap.getHeight() / 3, true);
            String filterBlur = "@blur lerp 1 1";

            // The filtered result becomes the overlay image; currentBitmap itself is not replaced.
            Bitmap blurredBitmap = FilterEffects.applyFilter(filterBlur, bitmapBlur);
            overlayImageView.setImageBitmap(blurredBitmap);
            // 250 out of 255 is nearly opaque. The overlay seek bar was hidden above for this
            // choice, so nothing in the blur path changes this alpha.
            overlayImageView.setImageAlpha(250);
        }
    }

    /**
     * Draws a border on currentBitmap with ColorFill.addBorder at AppState.borderSize and shows
     * the result. The chosen colour goes into AppState.borderColor, which rotate_b, ratio_b and
     * both seek bars read when they redraw on their own copies. ic_bubble_00 is the no-border
     * tile: it shows the plain picture and stores TRANSPARENT, the value those checks treat as no
     * border. Other ids do nothing.
     */
    public void applyBorder(int borderId) {
        switch (borderId) {
            case R.drawable.col_01:
                // Each colour case stores the bordered result in filteredBitmap, records the
                // colour and shows the width bar so the border size can then be tuned.
                filteredBitmap = ColorFill.addBorder(currentBitmap, AppState.borderSize, Color.BLACK);
                imageView.setImageBitmap(filteredBitmap);
                borderSeekBar.setVisibility(View.VISIBLE);
                AppState.borderColor = Color.BLACK;
                break;
            case R.drawable.col_02:
                filteredBitmap = ColorFill.addBorder(currentBitmap, AppState.borderSize, Color.WHITE);
                imageView.setImageBitmap(filteredBitmap);
                borderSeekBar.setVisibility(View.VISIBLE);
                AppState.borderColor = Color.WHITE;
                break;
            case R.drawable.ic_bubble_00:
                imageView.setImageBitmap(currentBitmap);
                borderSeekBar.setVisibility(View.GONE);
                AppState.borderColor = Color.TRANSPARENT;
                break;

        }
    }


    /**
     * Loads the font for the tapped tile from the assets fonts folder and applies it to textInput.
     * A new Typeface is created from the asset on each tap, and ids without a case keep the
     * current font. Each file name must match a file packaged under assets/fonts, or
     * createFromAsset fails.
     */
    public void setFontTypeface(int fontId) {
        Typeface font;
        switch (fontId) {
            case R.drawable.f_allright:
                font = Typeface.createFromAsset(getAssets(), "fonts/Allrightsreserved.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_bebas:
                font = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_boldbrush:
                font = Typeface.createFromAsset(getAssets(), "fonts/boldbrush.otf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_boom:
                font = Typeface.createFromAsset(getAssets(), "fonts/booms.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_brocha:
                font = Typeface.createFromAsset(getAssets(), "fonts/Brocha.otf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_burn:
                font = Typeface.createFromAsset(getAssets(), "fonts/burnstown.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_cutie:
                font = Typeface.createFromAsset(getAssets(), "fonts/CutiePatootie.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_days:
                font = Typeface.createFromAsset(getAssets(), "fonts/Days.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_friday:
                font = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_grand:
                font = Typeface.createFromAsset(getAssets(), "fonts/GrandHotel.otf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_hamurz:
                font = Typeface.createFromAsset(getAssets(), "fonts/Hamurz.otf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_hanging:
                font = Typeface.createFromAsset(getAssets(), "fonts/HangedLetters.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_keep:
                font = Typeface.createFromAsset(getAssets(), "fonts/KeepCalm.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_lobster:
                font = Typeface.createFromAsset(getAssets(), "fonts/Lobster.otf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_ordner:
                font = Typeface.createFromAsset(getAssets(), "fonts/Ordner.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_peas:
                font = Typeface.createFromAsset(getAssets(), "fonts/PeasCarrots.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_phage:
                font = Typeface.createFromAsset(getAssets(), "fonts/Phage.otf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_protes:
                font = Typeface.createFromAsset(getAssets(), "fonts/ProtestPaint.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_simplifica:
                font = Typeface.createFromAsset(getAssets(), "fonts/SIMPLIFICA.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_sketch:
                font = Typeface.createFromAsset(getAssets(), "fonts/SketchMatch.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_swag:
                font = Typeface.createFromAsset(getAssets(), "fonts/KGALittleSwag.ttf");
                textInput.setTypeface(font);
                break;
            case R.drawable.f_varsity:
                font = Typeface.createFromAsset(getAssets(), "fonts/varsity.ttf");
                textInput.setTypeface(font);
                break;
        }
    }

    /**
     * Sets the speech-bubble drawable behind textInput. ic_bubble_00 clears the background and
     * zeroes the padding so the text sits bare, and the other tiles set their matching bubble
     * drawable. Ids without a case keep the current bubble.
     */
    public void setBubbleStyle(final int bubbleStyle) {
        switch (bubbleStyle) {
            case R.drawable.ic_bubble_00:
                textInput.setBackgroundResource(0);
                textInput.setPadding(0, 0, 0, 0);
                break;
            case R.drawable.ic_bubble_01:
                textInput.setBackgroundResource(R.drawable.bubble_01);
                break;
            case R.drawable.ic_bubble_02:
                textInput.setBackgroundResource(R.drawable.bubble_02);
                break;
            case R.drawable.ic_bubble_03:
                textInput.setBackgroundResource(R.drawable.bubble_03);
                break;
            case R.drawable.ic_bubble_04:
                textInput.setBackgroundResource(R.drawable.bubble_04);
                break;
            case R.drawable.ic_bubble_05:
                textInput.setBackgroundResource(R.drawable.bubble_05);
                break;
            case R.drawable.ic_bubble_06:
                textInput.setBackgroundResource(R.drawable.bubble_06);
                break;
            case R.drawable.ic_bubble_07:
                textInput.setBackgroundResource(R.drawable.bubble_07);
                break;
            case R.drawable.ic_bubble_08:
                textInput.setBackgroundResource(R.drawable.bubble_08);
                break;
            case R.drawable.ic_bubble_09:
                textInput.setBackgroundResource(R.drawable.bubble_09);
                break;
            case R.drawable.ic_bubble_10:
                textInput.setBackgroundResource(R.drawable.bubble_10);
                break;
            case R.drawable.ic_bubble_15:
                textInput.setBackgroundResource(R.drawable.bubble_15);
                break;
            case R.drawable.ic_bubble_16:
                textInput.setBackgroundResource(R.drawable.bubble_16);
                break;
            case R.drawable.ic_bubble_17:
                textInput.setBackgroundResource(R.drawable.bubble_17);
                break;
            case R.drawable.ic_bubble_18:
                textInput.setBackgroundResource(R.drawable.bubble_18);
                break;
            case R.drawable.ic_bubble_19:
                textInput.setBackgroundResource(R.drawable.bubble_19);
                break;
            case R.drawable.ic_bubble_20:
                textInput.setBackgroundResource(R.drawable.bubble_20);
                break;
            case R.drawable.ic_bubble_21:
                textInput.setBackgroundResource(R.drawable.bubble_21);
                break;
            case R.drawable.ic_bubble_22:
                textInput.setBackgroundResource(R.drawable.bubble_22);
                break;
            case R.drawable.ic_bubble_23:
                textInput.setBackgroundResource(R.drawable.bubble_23);
                break;
            case R.drawable.ic_bubble_24:
                textInput.setBackgroundResource(R.drawable.bubble_24);
                break;
            case R.drawable.ic_bubble_25:
                textInput.setBackgroundResource(R.drawable.bubble_25);
                break;
            case R.drawable.ic_bubble_26:
                textInput.setBackgroundResource(R.drawable.bubble_26);
                break;
            case R.drawable.ic_bubble_27:
                textInput.setBackgroundResource(R.drawable.bubble_27);
                break;

        }
    }

    /**
     * Focuses the text field and asks for the keyboard with SHOW_IMPLICIT. It then closes every
     * text sub-panel and clears their selected states, so the text section opens at plain typing.
     * The EditText looked up here is the same view as textInput, found by the same id.
     */
    public void showTextInput() {
        final EditText editText = findViewById(R.id.editText);
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        textBubbleRecycler.setVisibility(View.GONE);
        textColorRecycler.setVisibility(View.GONE);
        fontRecycler.setVisibility(View.GONE);
        textSizeSeekBar.setVisibility(View.GONE);
        textSetSection.setVisibility(View.GONE);
        textBubbleButton.setSelected(false);
        textFontButton.setSelected(false);
        textColorButton.setSelected(false);
        textSizeButton.setSelected(false);
        textSetButton.setSelected(false);
    }

    public void mainButton(View view) {
        // Every press starts from AppState.effectBitmap when an effect has been applied, and from
        // AppState.originalBitmap otherwise. Borders and rotations made below therefore work on a
        // clean copy and never stack. One of the two must be set, or getWidth below fails. The
        // button row is made visible only after loadSourceImage has a bitmap.
        baseBitmap = AppState.effectBitmap;
        currentBitmap = (baseBitmap != null) ? baseBitmap : AppState.originalBitmap;
        // Sizes are taken once before the switch. In rotate_b they describe the unrotated clean
        // copy and the frame before any ratio change made below.
        int imageWidth = currentBitmap.getWidth();
        int imageHeight = currentBitmap.getHeight();
        int frameWidth = frameLayout.getWidth();
        int frameHeight = frameLayout.getHeight();

        // Each press hides the overlay and effect-strength seek bars and removes sticker handles
        // before the chosen panel is handled.
        overlaySeekBar.setVisibility(View.GONE);
        effectsSeekBar.setVisibility(View.GONE);
        clearLayerEditing();
        switch (view.getId()) {
            // text_b toggles the text section but calls showTextInput on both branches, so the
            // keyboard is requested even when the press closes the section.
            case R.id.text_b:
                if (textSection.getVisibility() == View.VISIBLE) {
                    textSection.setVisibility(View.GONE);
                } else {
                    textSection.setVisibility(View.VISIBLE);
                }
                showTextInput();
                borderRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                stickerIconRecycler.setVisibility(View.GONE);
                effectRecycler.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                borderSeekBar.setVisibility(View.GONE);
                textInput.setCursorVisible(true);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);
                backgroundButton.setSelected(false);
                borderButton.setSelected(false);
                break;

            case R.id.sticker_b:
                // The icon adapter and its listener are rebuilt on each sticker_b press, including
                // a press that closes the panel.
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                stickerIconRecycler.setHasFixedSize(true);
                stickerIconRecycler.setLayoutManager(layoutManager);
                // Resources here is a class in this app's package, used without an import; it is
                // not android.content.res.Resources.
                stickerIconAdapter = new IconStickerAdapter(Resources.stickerIcons);
                stickerIconRecycler.setAdapter(stickerIconAdapter);
                setupStickerIconListener();
                if (stickerIconRecycler.getVisibility() == View.VISIBLE) {
                    stickerIconRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    stickerButton.setSelected(false);
                } else {
                    stickerIconRecycler.setVisibility(View.VISIBLE);
                    stickerAllRecycler.setVisibility(View.VISIBLE);
                    borderRecycler.setVisibility(View.GONE);
                    backgroundRecycler.setVisibility(View.GONE);
                    effectRecycler.setVisibility(View.GONE);
                    borderSeekBar.setVisibility(View.GONE);
                    stickerButton.setSelected(true);
                    effectButton.setSelected(false);
                    backgroundButton.setSelected(false);
                    borderButton.setSelected(false);
                }
                break;

            case R.id.rotate_b:
                borderRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                stickerIconRecycler.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                effectRecycler.setVisibility(View.GONE);
                borderSeekBar.setVisibility(View.GONE);
                borderButton.setSelected(false);
                backgroundButton.setSelected(false);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);

                // The border is redrawn on the clean copy before rotating, so the rotated picture
                // carries the current border at the current width; with TRANSPARENT stored, the
                // picture rotates bare.
                if (AppState.borderColor != Color.TRANSPARENT) {
                    currentBitmap = ColorFill.addBorder(currentBitmap, AppState.borderSize, AppState.borderColor);
                }

                // Each press adds 45 to rotateStep and 90 to bitmapRotation. rotateStep drives the
                // animated view rotation used when the frame is square. bitmapRotation is the angle
                // rotateBitmap bakes into the bitmap when the frame is not square. From 0, four
                // presses give rotateStep 45, 90, 135, 180 and bitmapRotation 90, 180, 270, 0.
                rotateStep += 45;
                bitmapRotation += 90;

                // The wrap only fires on an exact hit of 360. rotateStep has to land on multiples
                // of 45 for it to trigger, and bitmapRotation on multiples of 90.
                if (rotateStep == 360) {
                    rotateStep = 0;
                }
                // startRotation is the angle before this press. After the wrap rotateStep is 0 and
                // startRotation is -45, so the eighth press animates from -45 to 0, which looks
                // the same as turning from 315 to 360.
                int startRotation = rotateStep - 45;
                if (bitmapRotation == 360) {
                    bitmapRotation = 0;
                }

                // A non-square frame gets the rotation baked into the bitmap plus a new ratio. The
                // four branches pair frame orientation with picture orientation and pass the
                // picture size to setRatio in a different order and datum for each pair. A square
                // picture in a non-square frame matches none of them, so nothing changes on screen
                // while both counters still advance.
                if (frameWidth != frameHeight) {
                    if (frameWidth > frameHeight && imageWidth > imageHeight) {
                        // A bitmapRotation of 0 is a full turn, so the unrotated bitmap is shown
                        // instead of rendering a 360 degree copy.
                        if (bitmapRotation == 0) {
                            imageView.setImageBitmap(currentBitmap);
                        } else {
                            imageView.setImageBitmap(rotateBitmap(currentBitmap));
                        }
                        frameLayout.setRatio(DatumMode.DATUM_HEIGHT, imageHeight, imageWidth);
                    } else if (frameHeight > frameWidth && imageWidth > imageHeight) {
                        if (bitmapRotation == 0) {
                            imageView.setImageBitmap(currentBitmap);
                        } else {
                            imageView.setImageBitmap(rotateBitmap(currentBitmap));
                        }
                        frameLayout.setRatio(DatumMode.DATUM_WIDTH, imageWidth, imageHeight);
                    } else if (frameWidth > frameHeight && imageHeight > imageWidth) {
                        if (bitmapRotation == 0) {
                            imageView.setImageBitmap(currentBitmap);
                        } else {
                            imageView.setImageBitmap(rotateBitmap(currentBitmap));
                        }
                        frameLayout.setRatio(DatumMode.DATUM_HEIGHT, imageWidth, imageHeight);
                    } else if (frameHeight > frameWidth && imageHeight > imageWidth) {
                        if (bitmapRotation == 0) {
                            imageView.setImageBitmap(currentBitmap);
                        } else {
                            imageView.setImageBitmap(rotateBitmap(currentBitmap));
                        }
                        frameLayout.setRatio(DatumMode.DATUM_WIDTH, imageHeight, imageWidth);
                    }
                } else {
                    // In a square frame the bitmap stays unrotated and the view itself turns from
                    // startRotation to rotateStep over 500 ms.
                    ObjectAnimator animation = ObjectAnimator.ofFloat(imageView, "rotation", startRotation, rotateStep).setDuration(500);
                    animation.start();
                }
                break;

            case R.id.background_b:
                // Each press rebuilds the background adapter and its listener, which routes a tap
                // to applyBackground.
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                backgroundRecycler.setHasFixedSize(true);
                backgroundRecycler.setLayoutManager(mLayoutManager);

                backgroundAdapter = new StickerAdapter(Resources.backgroundItems);
                backgroundRecycler.setAdapter(backgroundAdapter);
                StickerAdapter.OnStickerClickListener backgroundListener = new StickerAdapter.OnStickerClickListener() {
                    @Override
                    public void onItemClick(View view, int backgroundId) {
                        applyBackground(backgroundId);
                    }
                };
                backgroundAdapter.setOnItemClickListener(backgroundListener);
                if (backgroundRecycler.getVisibility() == View.VISIBLE) {
                    backgroundRecycler.setVisibility(View.GONE);
                    backgroundButton.setSelected(false);
                } else {
                    backgroundRecycler.setVisibility(View.VISIBLE);
                    borderRecycler.setVisibility(View.GONE);
                    stickerIconRecycler.setVisibility(View.GONE);
                    effectRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    borderSeekBar.setVisibility(View.GONE);
                    backgroundButton.setSelected(true);
                    borderButton.setSelected(false);
                    stickerButton.setSelected(false);
                    effectButton.setSelected(false);
                }
                break;

            case R.id.border_b:
                // Opening borders clears the baked rotation and, in a non-square frame, sets the
                // ratio back to the picture's own orientation, since borders are drawn on the
                // unrotated currentBitmap. rotateStep is left as it is.
                bitmapRotation = 0;
                if (frameWidth != frameHeight) {
                    if (imageWidth > imageHeight) {
                        frameLayout.setRatio(DatumMode.DATUM_WIDTH, imageWidth, imageHeight);
                    } else {
                        frameLayout.setRatio(DatumMode.DATUM_HEIGHT, imageWidth, imageHeight);
                    }
                }

                // mLayoutManager is the variable declared in the background_b case. A declaration
                // in a switch block stays in scope for the cases after it, so this assignment
                // compiles only while that case stays above this one.
                mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                borderRecycler.setHasFixedSize(true);
                borderRecycler.setLayoutManager(mLayoutManager);
                // As with backgrounds, the border adapter and its listener are rebuilt on each
                // press, and a tap goes to applyBorder.
                borderAdapter = new StickerAdapter(Resources.borderItems);
                borderRecycler.setAdapter(borderAdapter);
                StickerAdapter.OnStickerClickListener borderListener = new StickerAdapter.OnStickerClickListener() {
                    @Override
                    public void onItemClick(View view, int borderId) {
                        applyBorder(borderId);
                    }
                };
                borderAdapter.setOnItemClickListener(borderListener);
                // Closing the border panel also hides the width bar. Opening it leaves the bar as
                // it was, because applyBorder decides its visibility when a tile is tapped.
                if (borderRecycler.getVisibility() == View.VISIBLE) {
                    borderRecycler.setVisibility(View.GONE);
                    borderSeekBar.setVisibility(View.GONE);
                    borderButton.setSelected(false);
                } else {
                    borderRecycler.setVisibility(View.VISIBLE);
                    backgroundRecycler.setVisibility(View.GONE);
                    stickerIconRecycler.setVisibility(View.GONE);
                    effectRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    borderButton.setSelected(true);
                    backgroundButton.setSelected(false);
                    stickerButton.setSelected(false);
                    effectButton.setSelected(false);
                }
                break;

            case R.id.effect_b:
                // An AppState.effectPanelState of 1 means the effect thumbnails are not built yet. The
                // first press builds them on a worker thread and moves the state to 2, so later
                // presses only toggle the list. buildFilterList only appends, so building twice
                // would duplicate every entry. initAds and the exit path in onBackPressed set the
                // state back to 1.
                if (AppState.effectPanelState == 1) {
                    // The spinner shown here is hidden by loadThumbnails once the effect list is
                    // on screen.
                    progressBar.setVisibility(View.VISIBLE);

                    new Thread() {
                        public void run() {
                            loadThumbnails();
                        }
                    }.start();
                    // The state changes at once, not when the worker finishes, so a press made
                    // before the list arrives takes the toggle path below.
                    AppState.effectPanelState = 2;
                    stickerIconRecycler.setVisibility(View.GONE);
                } else {
                    if (effectRecycler.getVisibility() == View.VISIBLE) {
                        effectRecycler.setVisibility(View.GONE);
                        effectButton.setSelected(false);
                        // This break leaves the switch early, so closing the effect list skips the
                        // panel and button resets below.
                        break;
                    }
                    effectRecycler.setVisibility(View.VISIBLE);
                    stickerIconRecycler.setVisibility(View.GONE);
                }

                // Reached when the list is being built or reopened: the other panels close and
                // only the effect button stays selected.
                borderRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                borderSeekBar.setVisibility(View.GONE);
                effectButton.setSelected(true);
                borderButton.setSelected(false);
                backgroundButton.setSelected(false);
                stickerButton.setSelected(false);

                break;

            case R.id.ratio_b:

                // ratio_b closes every panel and clears every main button state before switching
                // modes.
                borderRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                stickerIconRecycler.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                effectRecycler.setVisibility(View.GONE);
                borderSeekBar.setVisibility(View.GONE);
                borderButton.setSelected(false);
                backgroundButton.setSelected(false);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);

                // ScaleAnimation takes fromX, toX, fromY, toY, pivoting on the view centre.
                // shrinkHeight squeezes the overlay to half height, and shrinkWidth narrows it to 5
                // percent of its width. growHeight and growWidth grow it back from half size along
                // the vertical and horizontal axis.
                final ScaleAnimation shrinkHeight = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                shrinkHeight.setDuration(800);

                final ScaleAnimation shrinkWidth = new ScaleAnimation(1.0f, 0.05f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                shrinkWidth.setDuration(800);

                final ScaleAnimation growHeight = new ScaleAnimation(1.0f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                growHeight.setDuration(700);


                final ScaleAnimation growWidth = new ScaleAnimation(0.5f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                growWidth.setDuration(700);


                imageView.reset();

                // start is the angle the view shows now, and rotateStep becomes the target. Angles
                // up to 180 finish at 360 and larger ones at 0; both are upright. bitmapRotation is
                // cleared because the bitmap shown afterwards is unrotated. For example, 135
                // animates from 135 to 360 and 270 animates from 270 to 0.
                int start = rotateStep;

                if (rotateStep == 45) {
                    rotateStep = 360;
                    bitmapRotation = 0;
                    start = 45;
                } else if (rotateStep == 90) {
                    rotateStep = 360;
                    bitmapRotation = 0;
                    start = 90;
                } else if (rotateStep == 135) {
                    rotateStep = 360;
                    bitmapRotation = 0;
                    start = 135;
                } else if (rotateStep == 180) {
                    rotateStep = 360;
                    bitmapRotation = 0;
                    start = 180;
                } else if (rotateStep == 225) {
                    rotateStep = 0;
                    bitmapRotation = 0;
                    start = 225;
                } else if (rotateStep == 270) {
                    rotateStep = 0;
                    bitmapRotation = 0;
                    start = 270;
                } else if (rotateStep == 315) {
                    rotateStep = 0;
                    bitmapRotation = 0;
                    start = 315;
                } else {
                    // Any other value, including 0, resets to 0 with start 0, so the animation
                    // below runs from 0 to 0 and the view does not turn.
                    rotateStep = 0;
                    bitmapRotation = 0;
                    start = 0;
                }


                zoomStep++;

                // A value of 3 returns to 1, so the presses alternate between the fitted mode and
                // the square mode.
                if (zoomStep > 2) {
                    zoomStep = 1;
                }

                if (zoomStep == 1) {
                    // The sizes are captured as final locals because the animation listener below
                    // reads them when the animation ends, after this method has returned.
                    final int bitmapWidth = currentBitmap.getWidth();
                    final int bitmapHeight = currentBitmap.getHeight();
                    // An equal minimum and maximum zoom of 1 stops pinch zoom in the fitted mode,
                    // and the background button is hidden because the overlay is removed.
                    imageView.setMinZoom(1f);
                    imageView.setMaxZoom(1f);
                    backgroundButton.setVisibility(View.GONE);

                    if (bitmapWidth > bitmapHeight) {
                        // For a wider-than-tall picture the overlay is squeezed vertically. The
                        // frame ratio switches and the overlay is hidden only in onAnimationEnd,
                        // so the squeeze plays inside the old frame, while the view's rotation
                        // back to upright starts at the same time.
                        shrinkHeight.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }


                            @Override
                            public void onAnimationEnd(Animation animation) {
                                frameLayout.setRatio(DatumMode.DATUM_WIDTH, bitmapWidth, bitmapHeight);
                                overlayImageView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        overlayImageView.startAnimation(shrinkHeight);
                        ObjectAnimator animation = ObjectAnimator.ofFloat(imageView, "rotation", start, rotateStep).setDuration(500);
                        animation.start();
                    } else {
                        // A tall or square picture takes the horizontal squeeze to 5 percent
                        // width, with the same ratio change deferred to the end of the animation.
                        shrinkWidth.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                frameLayout.setRatio(DatumMode.DATUM_HEIGHT, bitmapWidth, bitmapHeight);
                                overlayImageView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        overlayImageView.startAnimation(shrinkWidth);
                        ObjectAnimator animation = ObjectAnimator.ofFloat(imageView, "rotation", start, rotateStep).setDuration(500);
                        animation.start();
                    }

                } else if (zoomStep == 2) {
                    final int bitmapWidth = currentBitmap.getWidth();
                    final int bitmapHeight = currentBitmap.getHeight();

                    // The square mode gives back zoom from 0.5 to 3 and the background button.
                    imageView.setMinZoom(0.5f);
                    imageView.setMaxZoom(3f);
                    backgroundButton.setVisibility(View.VISIBLE);
                    // The equal values 10 and 10 give a one-to-one ratio, which restores the
                    // square frame.
                    frameLayout.setRatio(DatumMode.DATUM_WIDTH, 10f, 10f);
                    overlayImageView.endTouch();
                    overlayImageView.setVisibility(View.VISIBLE);
                    // This mode shows currentBitmap directly, so the border is redrawn on it
                    // first. The overlay then grows back along the same axis it was squeezed on.
                    if (AppState.borderColor != Color.TRANSPARENT) {
                        currentBitmap = ColorFill.addBorder(currentBitmap, AppState.borderSize, AppState.borderColor);
                    }
                    if (bitmapWidth > bitmapHeight) {
                        overlayImageView.startAnimation(growHeight);
                    } else {
                        overlayImageView.startAnimation(growWidth);
                    }
                    imageView.setImageBitmap(currentBitmap);
                }

                break;

        }
        imageView.endTouch();
    }


    /**
     * Handles the gallery result. Any other outcome, such as a cancelled pick, null data or
     * another request code, finishes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            // The path is resolved on the main thread with a content resolver query, and only the
            // Glide load goes to the worker. imagePath is effectively final, which lets the
            // anonymous thread capture it.
            String imagePath = getPathFromUri(data.getData());
            progressBar.setVisibility(View.VISIBLE);
            new Thread() {
                public void run() {
                    loadSourceImage(imagePath);
                }
            }.start();
        } else {
            finish();
        }
    }

    public void buildFilterList() {
        final Bitmap previewThumbnailBitmap = AppState.thumbnail;
        // The Original entry keeps the unfiltered thumbnail object itself instead of a rendered
        // copy.
        filters.add(new FilterItem("Original", previewThumbnailBitmap));

        filters.add(new FilterItem("Selfie_1", FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust hue 6.03884 @adjust saturation 1.04", previewThumbnailBitmap)));
        filters.add(new FilterItem("Selfie_2", FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust saturation 1.12 @adjust shadowhighlight -53 5 @adjust level 0.07 1 1.13 @adjust hue 0.0349066", previewThumbnailBitmap)));
        filters.add(new FilterItem("Selfie_3", FilterEffects.applyFilter("@curve R(0, 0)(149, 145)(255, 255)G(0, 0)(149, 145)(255, 255)B(0, 0)(149, 145)(255, 255) @pixblend colordodge 0.937 0.482 0.835 1 20", previewThumbnailBitmap)));
        filters.add(new FilterItem("Selfie_4", FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust whitebalance -0.15 1 @adjust shadowhighlight -67 0 @adjust level 0 1 1.13", previewThumbnailBitmap)));
        filters.add(new FilterItem("Selfie_5", FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust hue 5.95157 @adjust hsl 0.05 0.21 0.02", previewThumbnailBitmap)));
        filters.add(new FilterItem("Selfie_6", FilterEffects.applyFilter("@curve R(3, 0)(23, 29)(83, 116)(167, 206)(255, 255)G(5, 0)(56, 64)(160, 189)(255, 255)B(3, 0)(48, 49)(142, 167)(248, 255)", previewThumbnailBitmap)));
        filters.add(new FilterItem("Selfie_7", FilterEffects.applyFilter("@curve R(9, 0)(49, 62)(124, 155)(218, 255)G(10, 0)(30, 33)(137, 169)(223, 255)B(10, 0)(37, 45)(96, 122)(150, 182)(221, 255)", previewThumbnailBitmap)));
        filters.add(new FilterItem("Selfie_8", FilterEffects.applyFilter("@curve B(0, 0)(68, 72)(149, 184)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20", previewThumbnailBitmap)));
        filters.add(new FilterItem("Selfie_9", FilterEffects.applyFilter("@curve B(0, 0)(70, 87)(140, 191)(255, 255) @pixblend pinlight 0.247 0.49 0.894 1 20", previewThumbnailBitmap)));
        filters.add(new FilterItem("Selfie_10", FilterEffects.applyFilter("@adjust lut lookup_amatorka.png", previewThumbnailBitmap)));

        filters.add(new FilterItem("A1", FilterEffects.applyFilter("@adjust lut apple.jpg", previewThumbnailBitmap)));
        filters.add(new FilterItem("A2", FilterEffects.applyFilter("@adjust lut lookup_miss_etikate.png", previewThumbnailBitmap)));
        filters.add(new FilterItem("A3", FilterEffects.applyFilter("@curve R(0, 0)(43, 77)(56, 104)(100, 166)(255, 255)G(0, 0)(35, 53)(255, 255)B(0, 0)(110, 123)(255, 212)", previewThumbnailBitmap)));
        filters.add(new FilterItem("A4", FilterEffects.applyFilter("@curve R(48, 56)(82, 129)(130, 206)(214, 255)G(7, 37)(64, 111)(140, 190)(232, 220)B(2, 97)(114, 153)(229, 172)", previewThumbnailBitmap)));
        filters.add(new FilterItem("A5", FilterEffects.applyFilter("@curve R(0, 4)(255, 244)G(0, 0)(255, 255)B(0, 84)(255, 194)", previewThumbnailBitmap)));
        filters.add(new FilterItem("A6", FilterEffects.applyFilter("@adjust hsv -0.5 -0.5 -0.5 -0.5 -0.5 -0.5 @curve R(0, 0)(129, 148)(255, 255)G(0, 0)(92, 77)(175, 189)(255, 255)B(0, 0)(163, 144)(255, 255)", previewThumbnailBitmap)));
        filters.add(new FilterItem("A7", FilterEffects.applyFilter("@curve R(4, 35)(65, 82)(117, 148)(153, 208)(206, 255)G(13, 5)(74, 78)(109, 144)(156, 201)(250, 250)B(6, 37)(93, 104)(163, 184)(238, 222)(255, 237) @adjust hsv -0.2 -0.2 -0.44 -0.2 -0.2 -0.2", previewThumbnailBitmap)));
        filters.add(new FilterItem("A8", FilterEffects.applyFilter("@adjust lut time.jpg", previewThumbnailBitmap)));
        filters.add(new FilterItem("A9", FilterEffects.applyFilter("@adjust lut young.png", previewThumbnailBitmap)));
        filters.add(new FilterItem("A10", FilterEffects.applyFilter("@curve R(0, 0)(152, 183)(255, 255)G(0, 0)(161, 133)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40", previewThumbnailBitmap)));
        filters.add(new FilterItem("A11", FilterEffects.applyFilter("@curve R(0, 0)(96, 61)(154, 177)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40", previewThumbnailBitmap)));
        filters.add(new FilterItem("A12", FilterEffects.applyFilter("@vigblend mix 10 10 30 255 91 0 1.0 0.5 0.5 3 @curve R(0, 31)(35, 75)(81, 139)(109, 174)(148, 207)(255, 255)G(0, 24)(59, 88)(105, 146)(130, 171)(145, 187)(180, 214)(255, 255)B(0, 96)(63, 130)(103, 157)(169, 194)(255, 255)", previewThumbnailBitmap)));

        filters.add(new FilterItem("80s", FilterEffects.applyFilter("@adjust hsv -0.4 -0.64 -1.0 -0.4 -0.88 -0.88 @curve R(0, 0)(119, 160)(255, 255)G(0, 0)(83, 65)(163, 170)(255, 255)B(0, 0)(147, 131)(255, 255)", previewThumbnailBitmap)));
        filters.add(new FilterItem("1957", FilterEffects.applyFilter("@adjust saturation 0 @curve R(0, 49)(16, 44)(34, 56)(74, 120)(120, 185)(151, 223)(255, 255)G(0, 46)(34, 73)(85, 129)(111, 164)(138, 192)(170, 215)(255, 255)B(0, 77)(51, 101)(105, 143)(165, 182)(210, 213)(250, 229)", previewThumbnailBitmap)));

        filters.add(new FilterItem("B&W_1", FilterEffects.applyFilter("@adjust lut once.jpg", previewThumbnailBitmap)));
        filters.add(new FilterItem("B&W_2", FilterEffects.applyFilter("@adjust lut alone.png", previewThumbnailBitmap)));
        filters.add(new FilterItem("B&W_3", FilterEffects.applyFilter("@adjust lut gray1978.png", previewThumbnailBitmap)));
        filters.add(new FilterItem("B&W_S", FilterEffects.applyFilter("@adjust saturation 0 @curve R(9, 13)(37, 13)(63, 23)(81, 43)(91, 58)(103, 103)(159, 239)(252, 242)G(3, 20)(29, 20)(56, 19)(77, 37)(107, 108)(126, 184)(137, 217)(150, 248)(182, 284)(255, 255)B(45, 17)(78, 51)(96, 103)(131, 202)(255, 255)", previewThumbnailBitmap)));
    }

    /**
     * Starts a FilterTask on AppState.originalBitmap with the full-size string for filterName, so
     * effects replace one another instead of stacking. The strength bar is shown and reset to 10,
     * which the effects listener reads as intensity 1.0. Before the task starts, the baked
     * rotation is cleared and a non-square frame is set back to the picture's orientation, as
     * border_b does.
     */
    public void applyFilter(String filterName) {
        Bitmap originalBitmap = AppState.originalBitmap;
        effectsSeekBar.setVisibility(View.VISIBLE);
        effectsSeekBar.setProgress(10);
        bitmapRotation = 0;
        final int imageWidth = originalBitmap.getWidth();
        final int imageHeight = originalBitmap.getHeight();

        if (frameLayout.getWidth() != frameLayout.getHeight()) {
            if (imageWidth > imageHeight) {
                frameLayout.setRatio(DatumMode.DATUM_WIDTH, imageWidth, imageHeight);
            } else {
                frameLayout.setRatio(DatumMode.DATUM_HEIGHT, imageWidth, imageHeight);
            }
        }

        switch (filterName) {
            case "Original":
                // Original hides the strength bar and passes the word original as the config to
                // FilterTask.
                effectsSeekBar.setVisibility(View.GONE);
                new FilterEffects.FilterTask(imageView, progressBar, "original").execute(originalBitmap);
                break;

            case "Selfie_1":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1.2 720 1280 @adjust hue 6.03884 @adjust saturation 1.04").execute(originalBitmap);
                break;

            case "Selfie_2":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1.2 720 1280 @adjust saturation 1.12 @adjust shadowhighlight -53 5 @adjust level 0.07 1 1.13 @adjust hue 0.0349066").execute(originalBitmap);
                break;

            case "Selfie_3":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1 720 1280 @curve R(0, 0)(149, 145)(255, 255)G(0, 0)(149, 145)(255, 255)B(0, 0)(149, 145)(255, 255) @pixblend colordodge 0.937 0.482 0.835 1 20").execute(originalBitmap);
                break;

            case "Selfie_4":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1.2 720 1280 @adjust whitebalance -0.15 1 @adjust shadowhighlight -67 0 @adjust level 0 1 1.13").execute(originalBitmap);
                break;

            case "Selfie_5":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1.2 720 1280 @adjust hue 5.95157 @adjust hsl 0.05 0.21 0.02").execute(originalBitmap);
                break;

            case "Selfie_6":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1 720 1280 @curve R(3, 0)(23, 29)(83, 116)(167, 206)(255, 255)G(5, 0)(56, 64)(160, 189)(255, 255)B(3, 0)(48, 49)(142, 167)(248, 255)").execute(originalBitmap);
                break;

            case "Selfie_7":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1 720 1280 @curve R(9, 0)(49, 62)(124, 155)(218, 255)G(10, 0)(30, 33)(137, 169)(223, 255)B(10, 0)(37, 45)(96, 122)(150, 182)(221, 255)").execute(originalBitmap);
                break;

            case "Selfie_8":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1 720 1280 @curve B(0, 0)(68, 72)(149, 184)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20").execute(originalBitmap);
                break;

            case "Selfie_9":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1 720 1280 @curve B(0, 0)(70, 87)(140, 191)(255, 255) @pixblend pinlight 0.247 0.49 0.894 1 20").execute(originalBitmap);
                break;

            case "Selfie_10":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1 720 1280 @adjust lut lookup_amatorka.png").execute(originalBitmap);
                break;


            case "A1":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut apple.jpg").execute(originalBitmap);
                break;

            case "A2":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut lookup_miss_etikate.png").execute(originalBitmap);
                break;


            case "A3":
                new FilterEffects.FilterTask(imageView, progressBar, "@curve R(0, 0)(43, 77)(56, 104)(100, 166)(255, 255)G(0, 0)(35, 53)(255, 255)B(0, 0)(110, 123)(255, 212)").execute(originalBitmap);
                break;

            case "A4":
                new FilterEffects.FilterTask(imageView, progressBar, "@curve R(48, 56)(82, 129)(130, 206)(214, 255)G(7, 37)(64, 111)(140, 190)(232, 220)B(2, 97)(114, 153)(229, 172)").execute(originalBitmap);
                break;

            case "A5":
                new FilterEffects.FilterTask(imageView, progressBar, "@curve R(0, 4)(255, 244)G(0, 0)(255, 255)B(0, 84)(255, 194)").execute(originalBitmap);
                break;

            case "A6":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust hsv -0.5 -0.5 -0.5 -0.5 -0.5 -0.5 @curve R(0, 0)(129, 148)(255, 255)G(0, 0)(92, 77)(175, 189)(255, 255)B(0, 0)(163, 144)(255, 255)").execute(originalBitmap);
                break;

            case "A7":
                new FilterEffects.FilterTask(imageView, progressBar, "@curve R(4, 35)(65, 82)(117, 148)(153, 208)(206, 255)G(13, 5)(74, 78)(109, 144)(156, 201)(250, 250)B(6, 37)(93, 104)(163, 184)(238, 222)(255, 237) @adjust hsv -0.2 -0.2 -0.44 -0.2 -0.2 -0.2").execute(originalBitmap);
                break;

            case "A8":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut time.jpg").execute(originalBitmap);
                break;

            case "A9":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut young.png").execute(originalBitmap);
                break;


            case "A10":
                new FilterEffects.FilterTask(imageView, progressBar, "@curve R(0, 0)(152, 183)(255, 255)G(0, 0)(161, 133)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40").execute(originalBitmap);
                break;

            case "A11":
                new FilterEffects.FilterTask(imageView, progressBar, "@curve R(0, 0)(96, 61)(154, 177)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40").execute(originalBitmap);
                break;

            case "A12":
                new FilterEffects.FilterTask(imageView, progressBar, "@vigblend mix 10 10 30 255 91 0 1.0 0.5 0.5 3 @curve R(0, 31)(35, 75)(81, 139)(109, 174)(148, 207)(255, 255)G(0, 24)(59, 88)(105, 146)(130, 171)(145, 187)(180, 214)(255, 255)B(0, 96)(63, 130)(103, 157)(169, 194)(255, 255)").execute(originalBitmap);
                break;

            case "80s":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust hsv -0.4 -0.64 -1.0 -0.4 -0.88 -0.88 @curve R(0, 0)(119, 160)(255, 255)G(0, 0)(83, 65)(163, 170)(255, 255)B(0, 0)(147, 131)(255, 255)").execute(originalBitmap);
                break;

            case "1957":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust saturation 0 @curve R(0, 49)(16, 44)(34, 56)(74, 120)(120, 185)(151, 223)(255, 255)G(0, 46)(34, 73)(85, 129)(111, 164)(138, 192)(170, 215)(255, 255)B(0, 77)(51, 101)(105, 143)(165, 182)(210, 213)(250, 229)").execute(originalBitmap);
                break;

            case "B&W_1":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut once.jpg").execute(originalBitmap);
                break;

            case "B&W_2":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut alone.png").execute(originalBitmap);
                break;

            case "B&W_3":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut gray1978.png").execute(originalBitmap);
                break;

            case "B&W_S":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust saturation 0 @curve R(9, 13)(37, 13)(63, 23)(81, 43)(91, 58)(103, 103)(159, 239)(252, 242)G(3, 20)(29, 20)(56, 19)(77, 37)(107, 108)(126, 184)(137, 217)(150, 248)(182, 284)(255, 255)B(45, 17)(78, 51)(96, 103)(131, 202)(255, 255)").execute(originalBitmap);
                break;

        }
        imageView.endTouch();

    }

    /**
     * Shows one sticker category in a three-column grid. Each known icon installs a new
     * StickerAdapter over that category's array, shows the grid with its own backdrop colour and
     * reattaches the tap listener. An unknown icon keeps whatever adapter the grid already has and
     * only reattaches the listener to stickerAdapter.
     */
    public void showStickerCategory(final int stickerIcon) {
        stickerAllRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        stickerAllRecycler.setLayoutManager(layoutManager);
        switch (stickerIcon) {
            case R.drawable.sic_head:
                stickerAdapter = new StickerAdapter(Resources.headStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#EAD0D0D0"));
                setupStickerListener();
                break;

            case R.drawable.sic_comic:
                stickerAdapter = new StickerAdapter(Resources.comicStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_bina:
                stickerAdapter = new StickerAdapter(Resources.binaStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                setupStickerListener();
                break;

            case R.drawable.sic_emo:
                stickerAdapter = new StickerAdapter(Resources.emoStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                setupStickerListener();
                break;

            case R.drawable.sic_love:
                stickerAdapter = new StickerAdapter(Resources.loveStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_meme:
                stickerAdapter = new StickerAdapter(Resources.memeStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_noti:
                stickerAdapter = new StickerAdapter(Resources.notiStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                setupStickerListener();
                break;

            case R.drawable.sic_strike:
                stickerAdapter = new StickerAdapter(Resources.strikeStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_kitty:
                stickerAdapter = new StickerAdapter(Resources.kittyStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_cutes:
                stickerAdapter = new StickerAdapter(Resources.cutesStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_dog:
                stickerAdapter = new StickerAdapter(Resources.dogStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_sushi:
                stickerAdapter = new StickerAdapter(Resources.sushiStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_sky:
                stickerAdapter = new StickerAdapter(Resources.skyStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_pandacharac:
                stickerAdapter = new StickerAdapter(Resources.pandacharacStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_dino:
                stickerAdapter = new StickerAdapter(Resources.dinoStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_girlemo:
                stickerAdapter = new StickerAdapter(Resources.girlemoStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_cimal:
                stickerAdapter = new StickerAdapter(Resources.cimalStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_acuti:
                stickerAdapter = new StickerAdapter(Resources.acutiStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_fatgirl:
                stickerAdapter = new StickerAdapter(Resources.fatgirlStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_nemoji:
                stickerAdapter = new StickerAdapter(Resources.nemojiStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_stud:
                stickerAdapter = new StickerAdapter(Resources.studStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            case R.drawable.sic_cloud:
                stickerAdapter = new StickerAdapter(Resources.cloudStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                setupStickerListener();
                break;

            default:
                setupStickerListener();
                break;
        }
        imageView.endTouch();
    }


    /**
     * Back closes the first open panel in this order: text section, borders, backgrounds,
     * stickers, effects. With none open, the first press warns and a second press within 3000 ms
     * exits, resetting effectPanelState so the next session builds the effect list again.
     */
    @Override
    public void onBackPressed() {
        if (textSection.getVisibility() == View.VISIBLE) {
            // The text section closes on its own branch, which touches no other panel and leaves
            // the keyboard state as it is.
            textSection.setVisibility(View.GONE);
        } else {
            if (borderRecycler.getVisibility() == View.VISIBLE) {
                borderRecycler.setVisibility(View.GONE);
                borderButton.setSelected(false);
                borderSeekBar.setVisibility(View.GONE);
            } else {
                if (backgroundRecycler.getVisibility() == View.VISIBLE) {
                    backgroundRecycler.setVisibility(View.GONE);
                    backgroundButton.setSelected(false);
                    overlaySeekBar.setVisibility(View.GONE);
                } else {
                    if (stickerIconRecycler.getVisibility() == View.VISIBLE) {
                        stickerIconRecycler.setVisibility(View.GONE);
                        stickerAllRecycler.setVisibility(View.GONE);
                        stickerButton.setSelected(false);
                    } else {
                        if (effectRecycler.getVisibility() == View.VISIBLE) {
                            effectRecycler.setVisibility(View.GONE);
                            effectsSeekBar.setVisibility(View.GONE);
                            effectButton.setSelected(false);
                        } else {
                            if (backPressedOnce) {
                                AppState.effectPanelState = 1;
                                Square.this.finish();
                                System.exit(0);
                                return;
                            }

                            showToast("Press Again To Exit.");
                            this.backPressedOnce = true;

                            // The Handler is created on the main thread, so the reset runs there
                            // and clears the flag 3000 ms after the first press.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    backPressedOnce = false;
                                }
                            }, 3000);
                            return;
                        }
                    }
                }
            }
            // Reached only after a border, background, sticker or effect panel was closed; closing
            // the text section and both exit paths skip it.
            imageView.endTouch();
        }
    }

    /**
     * Sets up crash reporting before the layout, binds the views, configures the four seek bars,
     * then decides where the picture comes from and whether ads load. The image callback for the
     * filter library is registered last.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before setContentView, so failures while inflating and binding
        // the layout are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_square);

        // Default font for typed text; setFontTypeface replaces it when a font tile is tapped.
        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
        textInput = findViewById(R.id.editText);
        textInput.setTypeface(myCustomFont);

        imageView = findViewById(R.id.imageView);
        // Matches the 0.5 minimum zoom that the square mode of ratio_b restores.
        imageView.setMinZoom(0.5f);
        overlayImageView = findViewById(R.id.imageView1);
        scrollArrow = findViewById(R.id.scrollarrow);
        progressBar = findViewById(R.id.progressBar);

        mainButtonScroll = findViewById(R.id.mainButton_sec);
        mainSecLayout = findViewById(R.id.mainseclay);

        stickerAllRecycler = findViewById(R.id.recycler_sticker_all);
        stickerIconRecycler = findViewById(R.id.recycler_sticker_ic);
        backgroundRecycler = findViewById(R.id.recycler_background);
        borderRecycler = findViewById(R.id.recycler_border);
        effectRecycler = findViewById(R.id.recycler_effects);
        fontRecycler = findViewById(R.id.recycler_font_typeface);
        textColorRecycler = findViewById(R.id.recycler_font_color);
        textBubbleRecycler = findViewById(R.id.recycler_font_bubble);
        textSection = findViewById(R.id.text_sec);
        textSetSection = findViewById(R.id.textSet_sec);

        frameLayout = findViewById(R.id.frame);
        squareFrame = findViewById(R.id.frame1);

        rotateButton = findViewById(R.id.rotate_b);
        backgroundButton = findViewById(R.id.background_b);
        borderButton = findViewById(R.id.border_b);
        stickerButton = findViewById(R.id.sticker_b);
        effectButton = findViewById(R.id.effect_b);
        textButton = findViewById(R.id.text_b);
        textBubbleButton = findViewById(R.id.textBubbleb);
        textColorButton = findViewById(R.id.textColB);
        textFontButton = findViewById(R.id.textFontb);
        textSetButton = findViewById(R.id.textSetb);
        textSizeButton = findViewById(R.id.textsizeb);

        textSizeSeekBar = findViewById(R.id.seekBarSize);
        // Text size runs from 0 to 100 and starts at 50. setProgress is called before the listener
        // is attached, so the text is not resized at startup, and textSizeListener treats anything
        // at or below 20 as 20 sp.
        textSizeSeekBar.setMax(100);
        textSizeSeekBar.setKeyProgressIncrement(1);
        textSizeSeekBar.setProgress(50);
        textSizeSeekBar.setOnSeekBarChangeListener(textSizeListener);

        overlaySeekBar = findViewById(R.id.seekBarOverlay);
        // The overlay alpha runs from 0 to 250 and starts at 100, the same value loadSourceImage sets.
        overlaySeekBar.setMax(250);
        overlaySeekBar.setKeyProgressIncrement(1);
        overlaySeekBar.setProgress(100);
        overlaySeekBar.setOnSeekBarChangeListener(overlayListener);

        borderSeekBar = findViewById(R.id.seekBarBorder);
        // Border width runs from 0 to 50 and starts at 10. Because the listener is attached after
        // setProgress, the starting 10 is not copied into AppState.borderSize, which keeps its own
        // value until the bar is moved.
        borderSeekBar.setMax(50);
        borderSeekBar.setKeyProgressIncrement(1);
        borderSeekBar.setProgress(10);
        borderSeekBar.setOnSeekBarChangeListener(borderSeekBarListener);

        effectsSeekBar = findViewById(R.id.seekBarEffects);
        // Strength runs from 0 to 15 and starts at 10, read as progress / 10: 10 gives 1.0, 15
        // gives 1.5 and 0 gives 0.0.
        effectsSeekBar.setMax(15);
        effectsSeekBar.setKeyProgressIncrement(1);
        effectsSeekBar.setProgress(10);
        effectsSeekBar.setOnSeekBarChangeListener(effectsSeekBarListener);

        final Intent receiveIntent = getIntent();
        String action = receiveIntent.getAction();
        String type = receiveIntent.getType();

        // An image share is loaded straight from its URI string, with no permission check and no
        // picker. A share whose type is not an image loads nothing and leaves the editor empty.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                // EXTRA_STREAM holds the shared image's URI; it is read once here and captured by
                // the thread.
                final Uri uri = receiveIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                progressBar.setVisibility(View.VISIBLE);
                new Thread() {
                    public void run() {
                        loadSourceImage(uri.toString());
                    }
                }.start();
            }
        } else {
            // Otherwise the picker opens only when the launching intent carries an imagePath
            // extra; only its presence is checked, and its value is not read.
            if (getIntent().hasExtra("imagePath")) {
                // Below API 19 the picker starts directly without a permission request. From 19
                // up, pickImage checks the storage permissions first.
                if (Build.VERSION.SDK_INT < 19) {
                    try {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST);
                    } catch (ActivityNotFoundException unused) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
                    }
                } else {
                    pickImage();
                }
            }
        }

        // A missing key yields "non", the mode that loads ads.
        premiumSetting = getSharedPreferences("com.zalvidor.instasquareemojisticker.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).getString("PREMIUM_SETTING", "non");
        AdView adView = findViewById(R.id.adView);

        // Ads start on a worker thread, and initAds posts the actual loads back to the main
        // thread.
        if (premiumSetting.equals("non")) {
            new Thread() {
                public void run() {
                    initAds();
                }
            }.start();

        } else {
            if (premiumSetting.equals("premium")) {
                adView.setVisibility(View.GONE);
            }
        }
        // Filter strings that name image files, such as the lut entries, get those images through
        // loadImageCallback, which reads them from assets.
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);
    }


    /**
     * Forwards the system result to EasyPermissions, which then calls onPermissionsDenied or the
     * annotated method for the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Lets the native filter library load images by name from the app's assets. A missing asset
     * returns null. A decoded bitmap is handed over and recycled in loadImageOK once the library
     * reports it is done, so the returned bitmap must not be kept or shared elsewhere.
     */
    public CGENativeLibrary.LoadImageCallback loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            AssetManager am = Square.this.getAssets();

            InputStream is = null;

            try {
                is = am.open(name);
            } catch (IOException e) {
                return null;
            }

            Bitmap bmp = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                // the bitmap is already decoded
            }
            return bmp;
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            bmp.recycle();
        }
    };

    /**
     * Called when the activity is recreated from saved state; it shows a toast and does not call
     * the superclass method.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        showToast("Next time, Please use back button to exit. Thank you, have a nice day");
    }

    /**
     * Opens the gallery picker once both storage permissions are held, falling back to a
     * GET_CONTENT chooser when no app handles ACTION_PICK. Without the permissions it requests
     * them with the read code, and EasyPermissions calls this method again after they are granted.
     */
    @AfterPermissionGranted(RC_EXTERNAL_STORAGE_READ_PERMISSIONS)
    public void pickImage() {
        if (EasyPermissions.hasPermissions(this, STORAGE_PERMISSIONS)) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST);
            } catch (ActivityNotFoundException e) {
                Crashlytics.log(Log.ERROR, "ActivityNotFoundException la plak", String.valueOf(e));
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        } else {
            EasyPermissions.requestPermissions(this, "read storage permission access is required to pick image on gallery.", RC_EXTERNAL_STORAGE_READ_PERMISSIONS, STORAGE_PERMISSIONS);
        }
    }

    public void save(View view) {
        savePerm();
    }

    /**
     * Handles the five text sub-panel buttons. Opening one shows its own panel, hides the other
     * four and selects only its own button, and a second press closes it. All but textSetb hide
     * the keyboard first, and the three grid buttons rebuild their adapters on each press.
     */
    public void textSetOpen(View view) {
        switch (view.getId()) {
            case R.id.textBubbleb:
                GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
                textBubbleRecycler.setHasFixedSize(true);
                textBubbleRecycler.setLayoutManager(layoutManager);
                textBubbleAdapter = new StickerAdapter(Resources.bubbleIcons);
                textBubbleRecycler.setAdapter(textBubbleAdapter);
                StickerAdapter.OnStickerClickListener bubbleListener = new StickerAdapter.OnStickerClickListener() {
                    @Override
                    public void onItemClick(View view, int bubbleStyle) {
                        setBubbleStyle(bubbleStyle);
                    }
                };
                textBubbleAdapter.setOnItemClickListener(bubbleListener);
                if (textBubbleRecycler.getVisibility() == View.VISIBLE) {
                    textBubbleRecycler.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                } else {
                    hideKeyboard(this, textInput);
                    textBubbleRecycler.setVisibility(View.VISIBLE);
                    textColorRecycler.setVisibility(View.GONE);
                    fontRecycler.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    textBubbleButton.setSelected(true);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                    textSetButton.setSelected(false);
                }
                break;
            case R.id.textFontb:
                // layoutManager is the variable declared in the bubble case above, reused here
                // within the same switch block.
                layoutManager = new GridLayoutManager(this, 3);
                fontRecycler.setHasFixedSize(true);
                fontRecycler.setLayoutManager(layoutManager);
                fontAdapter = new FontAdapter(Resources.fontIcons);
                fontRecycler.setAdapter(fontAdapter);
                FontAdapter.OnFontClickListener onFontClickListener = new FontAdapter.OnFontClickListener() {
                    @Override
                    public void onItemClick(View view, int fontStyle) {
                        setFontTypeface(fontStyle);
                    }
                };
                fontAdapter.setOnItemClickListener(onFontClickListener);
                if (fontRecycler.getVisibility() == View.VISIBLE) {
                    fontRecycler.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                } else {
                    hideKeyboard(this, textInput);
                    fontRecycler.setVisibility(View.VISIBLE);
                    textColorRecycler.setVisibility(View.GONE);
                    textBubbleRecycler.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textFontButton.setSelected(true);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                    textSetButton.setSelected(false);
                }
                break;
            case R.id.textColB:
                layoutManager = new GridLayoutManager(this, 5);
                textColorRecycler.setHasFixedSize(true);
                textColorRecycler.setLayoutManager(layoutManager);
                textColorAdapter = new StickerAdapter(Resources.textColors);
                textColorRecycler.setAdapter(textColorAdapter);
                StickerAdapter.OnStickerClickListener colorListener = new StickerAdapter.OnStickerClickListener() {
                    @Override
                    public void onItemClick(View view, int colorCode) {
                        applyTextColor(colorCode);
                    }
                };
                textColorAdapter.setOnItemClickListener(colorListener);
                if (textColorRecycler.getVisibility() == View.VISIBLE) {
                    textColorRecycler.setVisibility(View.GONE);
                    textColorButton.setSelected(false);
                } else {
                    hideKeyboard(this, textInput);
                    textColorRecycler.setVisibility(View.VISIBLE);
                    textBubbleRecycler.setVisibility(View.GONE);
                    fontRecycler.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(true);
                    textSizeButton.setSelected(false);
                    textSetButton.setSelected(false);
                }
                break;

            case R.id.textsizeb:
                if (textSizeSeekBar.getVisibility() == View.VISIBLE) {
                    textSizeSeekBar.setVisibility(View.GONE);
                    textSizeButton.setSelected(false);
                } else {
                    hideKeyboard(this, textInput);
                    textSizeSeekBar.setVisibility(View.VISIBLE);
                    textColorRecycler.setVisibility(View.GONE);
                    textBubbleRecycler.setVisibility(View.GONE);
                    fontRecycler.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(true);
                    textSetButton.setSelected(false);
                }
                break;

            case R.id.textSetb:
                if (textSetSection.getVisibility() == View.VISIBLE) {
                    textSetSection.setVisibility(View.GONE);
                    textSetButton.setSelected(false);
                } else {
                    textSetSection.setVisibility(View.VISIBLE);
                    textColorRecycler.setVisibility(View.GONE);
                    textBubbleRecycler.setVisibility(View.GONE);
                    fontRecycler.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                    textSetButton.setSelected(true);

                }
                break;
        }
    }


    /**
     * Saves the composed picture once storage permissions are held. Handles are removed and
     * ImageSaver captures frameLayout on the main thread, where views are drawn, and only the
     * gallery write runs on the worker thread. Without permission it requests them with the write
     * code, and a grant calls this method again.
     */
    @SuppressLint("InlinedApi")
    @AfterPermissionGranted(RC_EXTERNAL_STORAGE_WRITE_PERMISSIONS)
    public void savePerm() {
        if (EasyPermissions.hasPermissions(this, STORAGE_PERMISSIONS)) {
            imageView.endTouch();
            clearLayerEditing();
            progressBar.setVisibility(View.VISIBLE);
            final Bitmap frame = ImageSaver.getBitmapFromView(frameLayout);
            new Thread() {
                public void run() {
                    saveImage(frame);

                }
            }.start();
            Answers.getInstance().a(new ah().a("Saving")
                    .b("Saving on Square"));
        } else {
            EasyPermissions.requestPermissions(this, "Write storage permission access is required to save image on gallery.",
                    RC_EXTERNAL_STORAGE_WRITE_PERMISSIONS, STORAGE_PERMISSIONS);
        }
    }

    /**
     * Captures the frame on the main thread, turns it into a shareable URI through ImageSaver and
     * opens a chooser with the hashtag text plus read and write grants. A failure to start the
     * chooser is logged and shown in a toast; the capture itself sits outside the try.
     */
    public void shareToAll(View view) {
        Answers.getInstance().a(new ah().a("ShareToAll")
                .b("ShareToAll on Square"));
        imageView.endTouch();
        clearLayerEditing();
        Uri imageUri = ImageSaver.getShareUri(this, ImageSaver.getBitmapFromView(frameLayout));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
            showToast("can't share image");
        }

    }

    /**
     * Same flow as shareToAll, but setPackage limits the share to a single app. The whole body is
     * inside the try, so capture failures are caught as well, and no toast is shown. The finally
     * block shows the interstitial for the "non" setting whether the share started or failed.
     */
    public void shareInstagram(View view) {
        try {
            Answers.getInstance().a(new ah().a("Instagram")
                    .b("Instagram on Square"));
            imageView.endTouch();
            clearLayerEditing();
            Uri imageUri = ImageSaver.getShareUri(this, ImageSaver.getBitmapFromView(frameLayout));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
            shareIntent.setPackage("com.instagram.android");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (premiumSetting.equals("non")) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        }

    }

    /**
     * Same flow as shareToAll, limited to one package and without the hashtag text. A failed start
     * shows a toast, and the finally block still shows the interstitial for the "non" setting.
     */
    public void shareWhatapp(View view) {
        Answers.getInstance().a(new ah().a("WhatApp")
                .b("WhatApp on Square"));
        imageView.endTouch();
        clearLayerEditing();
        Uri imageUri = ImageSaver.getShareUri(this, ImageSaver.getBitmapFromView(frameLayout));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setPackage("com.whatsapp");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
            showToast("can't share image");
        } finally {
            if (premiumSetting.equals("non")) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        }
    }

    /**
     * Checkbox handler for the text shadow. Checked draws a 5 px blur offset 5 px right and down
     * in a translucent black; unchecked passes radius 0, which removes the shadow layer.
     */
    public void shadowSize(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        switch (view.getId()) {
            case R.id.shadowC:
                if (checked) {
                    textInput.setShadowLayer(5, 5, 5, Color.parseColor("#69000000"));
                } else {
                    textInput.setShadowLayer(0, 0, 0, 0);
                }
                break;
        }
    }

    /**
     * Done turns the typed text into a sticker layer, and Cancel only hides the keyboard and the
     * text section. In both cases the typed text and its styling stay in textInput for next time.
     */
    public void textCanDone(View view) {
        switch (view.getId()) {
            case R.id.textDone:
                hideKeyboard(this, textInput);
                final StickerView stickerView = new StickerView(this);
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.imageView);
                frameLayout.addView(stickerView, params);
                // The cursor is hidden and the composing state cleared before drawing, so neither
                // ends up in the bitmap.
                textInput.setCursorVisible(false);
                textInput.clearComposingText();
                // The bitmap takes textInput's current size, so the field must already be laid out
                // with non-zero width and height. The section is hidden only after the draw, while
                // the field is still on screen.
                Bitmap bitmapText = Bitmap.createBitmap(textInput.getWidth(), textInput.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvasText = new Canvas(bitmapText);
                textInput.draw(canvasText);
                textSection.setVisibility(View.GONE);
                stickerView.setBitmap(bitmapText);
                stickers.add(stickerView);
                // These callbacks do the same list and view work as those in addSticker, without
                // the imageView.endTouch calls.
                stickerView.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDelete() {
                        stickers.remove(stickerView);
                        frameLayout.removeView(stickerView);

                    }

                    @Override
                    public void onSelect(StickerView layerView) {
                        selectedLayer.setInEdit(false);
                        selectedLayer = layerView;
                        selectedLayer.setInEdit(true);
                    }

                    @Override
                    public void onBringToFront(StickerView layerView) {
                        // Same reorder as in addSticker: the layer moves to the end of stickers
                        // unless it is already last.
                        int position = stickers.indexOf(layerView);
                        if (position == stickers.size() - 1) {
                            return;
                        }
                        StickerView stickerTemp = stickers.remove(position);
                        stickers.add(stickers.size(), stickerTemp);

                    }
                });
                selectLayer(stickerView);
                break;

            case R.id.textCancel:
                hideKeyboard(this, textInput);
                textSection.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Border width bar. Moving it only records the size. On release the border is redrawn from the
     * clean picture, either the effect result or the original, with the stored colour, so borders
     * do not pile up on each other.
     */
    SeekBar.OnSeekBarChangeListener borderSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            AppState.borderSize = progress;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            baseBitmap = AppState.effectBitmap;
            currentBitmap = (baseBitmap != null) ? baseBitmap : AppState.originalBitmap;
            filteredBitmap = ColorFill.addBorder(currentBitmap, AppState.borderSize, AppState.borderColor);
            imageView.setImageBitmap(filteredBitmap);

        }
    };

    /**
     * Effect strength bar. On release it reruns AppState.filterConfig on the original at progress
     * / 10, so 5 gives 0.5. The unbordered result is stored as AppState.effectBitmap, which later
     * borders, rotations and backgrounds start from, and the screen shows a bordered copy when a
     * border colour is set. The filter runs on the main thread inside the callback.
     */
    SeekBar.OnSeekBarChangeListener effectsSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            Bitmap filtered;
            float intensity = effectsSeekBar.getProgress() / 10.0f;

            filtered = CGENativeLibrary.filterImage_MultipleEffects(AppState.originalBitmap, AppState.filterConfig, intensity);
            if (AppState.borderColor != Color.TRANSPARENT) {
                AppState.effectBitmap = filtered;
                Bitmap borderedBitmap = ColorFill.addBorder(filtered, AppState.borderSize, AppState.borderColor);
                imageView.setImageBitmap(borderedBitmap);
            } else {

                imageView.setImageBitmap(filtered);
                AppState.effectBitmap = filtered;
            }


        }
    };


    /**
     * Progress from 0 to 20 maps to 20 sp and higher values map straight to sp, so 35 gives 35 sp
     * and the usable range is 20 to 100 sp.
     */
    SeekBar.OnSeekBarChangeListener textSizeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (progress <= 20) {
                textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            } else {
                textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    /**
     * Progress from 0 to 250 is used directly as the overlay's image alpha on the 0 to 255 scale,
     * and it updates while the thumb moves.
     */
    SeekBar.OnSeekBarChangeListener overlayListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            overlayImageView.setImageAlpha(progress);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

}
