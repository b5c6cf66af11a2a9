/*
 * Builds a mirror-collage editor. One picked or shared photo is decoded off the main thread and
 * shown next to flipped copies of itself in two or four TouchImageViews inside frameLayout; the
 * user then adds stickers, rendered text, a colour filter and a layout before saving or sharing a
 * capture of that frame. State passes through static AppState fields: the source and flipped
 * bitmaps, the layout key that applyMirror reads back, and the flag that makes the filter strip
 * build once. Blocking work runs on plain threads and returns through runOnUiThread, and
 * EasyPermissions gates storage with request codes 100 for picking and 101 for saving.
 */
package com.zalvidor.instasquareemojisticker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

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
import com.zalvidor.instasquareemojisticker.Layview.RatioRelativeLayout;
import com.zalvidor.instasquareemojisticker.Layview.StickerView;
import com.zalvidor.instasquareemojisticker.Layview.TouchImageView;
import com.zalvidor.instasquareemojisticker.adapter.CollageLayoutAdapter;
import com.zalvidor.instasquareemojisticker.adapter.EffectAdapter;
import com.zalvidor.instasquareemojisticker.adapter.FontAdapter;
import com.zalvidor.instasquareemojisticker.adapter.IconStickerAdapter;
import com.zalvidor.instasquareemojisticker.adapter.StickerAdapter;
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

/**
 * Single activity that owns every editing panel. Its public methods taking a View switch on
 * view.getId(), so each acts as the click handler for the buttons with those ids. Within a panel
 * group, opening one strip hides its siblings and clears their buttons' selected state, so at most
 * one strip of a group is visible at a time. EasyPermissions reports grant and denial results back
 * through the PermissionCallbacks methods below.
 */
public class Mirror extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Shown while the source image decodes, while the filter strip builds and while a save runs.
     * Each of those paths hides it again from inside its runOnUiThread block, because views may
     * only be touched on the main thread.
     */
    private ProgressBar progressBar;

    RecyclerView stickerRecycler, stickerIcRecycler, mirrorRecycler, effectRecycler, fontRecycler, colorRecycler, bubbleRecycler;
    /**
     * These adapters are created again every time their panel button is tapped, so a listener must
     * be bound after each new adapter. An adapter created without a listener would ignore taps.
     */
    StickerAdapter colorAdapter, bubbleAdapter, stickerAdapter;
    IconStickerAdapter iconAdapter;
    CollageLayoutAdapter mirrorAdapter;
    FontAdapter fontAdapter;
    /**
     * Null until the first sticker or text sticker is added. setSelectedSticker and the onSelect
     * callbacks keep exactly one StickerView in edit mode by turning the previous one off before
     * turning the new one on.
     */
    private StickerView selectedSticker;

    Button pipButton, stickerButton, effectButton, textButton, textBubbleButton,
            textFontButton, textColorButton, textSizeButton, textSetButton;
    LinearLayout mainButtonSection, textSection, textSetSection;
    EditText textEditor;
    SeekBar sizeSeekBar;

    com.zalvidor.instasquareemojisticker.Layview.TouchImageView topImage;
    com.zalvidor.instasquareemojisticker.Layview.TouchImageView bottomImage;
    com.zalvidor.instasquareemojisticker.Layview.TouchImageView thirdImage;
    com.zalvidor.instasquareemojisticker.Layview.TouchImageView fourthImage;
    com.zalvidor.instasquareemojisticker.Layview.RatioRelativeLayout frameLayout;
    /**
     * sourceBitmap is written by the worker thread in loadSourceImage and then read on the main
     * thread by applyFilter and setupFilterStrip. flipVBitmap and flipHVBitmap stay null until the
     * first applyMirrorLayout call fills them, and later calls read the copies stored in AppState
     * instead.
     */
    Bitmap sourceBitmap, flipVBitmap, flipHVBitmap;

    EffectAdapter filterAdapter;
    /**
     * Read once in onCreate from the private preferences file and defaulting to "non" when the key
     * is missing. The ad code checks for "non", and the banner is hidden for "premium". Any other
     * stored value neither loads ads nor hides the banner.
     */
    String premiumSetting;

    /**
     * Assigned only inside loadAds, which runs only when premiumSetting is "non". Every use checks
     * premiumSetting before calling isLoaded, so the null case is never reached for premium users.
     */
    InterstitialAd interstitialAd;

    /**
     * Set true by the first back press on the main screen and put back to false 3000 ms later by a
     * Handler post. A second press inside that window exits.
     */
    private Boolean backPressedOnce = false;
    /**
     * Kept in insertion order, except that onBringToFront moves a sticker to the end.
     * clearStickerEditing walks this list, and onDelete removes a sticker from both this list and
     * frameLayout, so the two stay in step.
     */
    List<StickerView> stickerList = new ArrayList<>();

    /**
     * Filled by buildFilterList on a worker thread and then handed to EffectAdapter on the main
     * thread. buildFilterList appends to it without clearing it, so each run adds another 29
     * entries.
     */
    private List<FilterItem> filterList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crashlytics is set up before anything else so that the Crashlytics.log and logException
        // calls later in this class have a kit to report to.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_mirror);

        // The editor starts in this face. The f_friday entry in applyTextFont loads the same
        // asset, so picking that font again looks unchanged.
        final Typeface startTypeface = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");

        textEditor = findViewById(R.id.editText);
        textEditor.setTypeface(startTypeface);

        progressBar = findViewById(R.id.progressBar);
        mainButtonSection = findViewById(R.id.mainButton_sec);
        frameLayout = findViewById(R.id.frame);
        topImage = findViewById(R.id.imageView1);
        bottomImage = findViewById(R.id.imageView2);
        thirdImage = findViewById(R.id.imageView3);
        fourthImage = findViewById(R.id.imageView4);

        // Starting zoom link for the two-image layout, matching case 0 of applyMirrorLayout. When
        // either image is panned or zoomed, the other follows it through setZoomSide, which keeps
        // the pair mirrored. applyMirrorLayout replaces these listeners whenever the layout
        // changes.
        topImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
            @Override
            public void onZoomSync() {
                bottomImage.setZoomSide(topImage);
            }
        });

        bottomImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
            @Override
            public void onZoomSync() {
                topImage.setZoomSide(bottomImage);
            }
        });

        mirrorRecycler = findViewById(R.id.recycler_mirror);
        stickerRecycler = findViewById(R.id.recycler_sticker_all);
        stickerIcRecycler = findViewById(R.id.recycler_sticker_ic);
        effectRecycler = findViewById(R.id.recycler_effects);
        fontRecycler = findViewById(R.id.recycler_font_typeface);
        colorRecycler = findViewById(R.id.recycler_font_color);
        bubbleRecycler = findViewById(R.id.recycler_font_bubble);

        textSection = findViewById(R.id.text_sec);
        textSetSection = findViewById(R.id.textSet_sec);

        pipButton = findViewById(R.id.pip_b);
        stickerButton = findViewById(R.id.sticker_b);
        effectButton = findViewById(R.id.effect_b);
        textButton = findViewById(R.id.text_b);
        textBubbleButton = findViewById(R.id.textBubbleb);
        textColorButton = findViewById(R.id.textColB);
        textFontButton = findViewById(R.id.textFontb);
        textSetButton = findViewById(R.id.textSetb);
        textSizeButton = findViewById(R.id.textsizeb);

        // The bar runs from 0 to 100, and setProgress(30) is called before the listener is
        // attached, so that initial value never reaches sizeChangeListener. The editor keeps its
        // layout text size until the user moves the bar.
        sizeSeekBar = findViewById(R.id.seekBarSize);
        sizeSeekBar.setMax(100);
        sizeSeekBar.setKeyProgressIncrement(1);
        sizeSeekBar.setProgress(30);
        sizeSeekBar.setOnSeekBarChangeListener(sizeChangeListener);

        // The activity starts in one of two ways. A share intent carries the image URI directly.
        // An "imagePath" extra instead opens a picker whose result arrives in onActivityResult.
        // With neither, no image loads and the main buttons keep whatever visibility the layout
        // gives them.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Image shared from another app, or picked from the gallery
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            // Only image MIME types are acted on. Any other shared type leaves the screen empty,
            // with no dialog.
            if (type.startsWith("image/")) {
                final Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                progressBar.setVisibility(View.VISIBLE);

                // loadSourceImage blocks on Glide's get(), so it must run off the main thread. It
                // posts its own UI updates back to the main thread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        loadSourceImage(uri.toString());
                    }
                };
                thread.start();
            }
        } else if (getIntent().hasExtra("imagePath")) {
            // Below API 19 the picker is started directly, without a permission check. Both the
            // ACTION_PICK intent and the ACTION_GET_CONTENT chooser fallback, which is used when
            // no app handles ACTION_PICK, use request code 1, which is the only code
            // onActivityResult accepts.
            if (Build.VERSION.SDK_INT < 19) {
                try {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickIntent, 1);
                } catch (ActivityNotFoundException e) {
                    Crashlytics.log(Log.ERROR, "ActivityNotFoundException la plak", String.valueOf(e));

                    Intent getContentIntent = new Intent();
                    getContentIntent.setType("image/*");
                    getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(getContentIntent, "Select Picture"), 1);
                }
            } else {
                // From API 19 up the picker goes through pickImage, which asks for storage
                // permission first if it is not held.
                pickImage();
            }
        }

        SharedPreferences sharedPref = getSharedPreferences("com.zalvidor.instasquareemojisticker.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        premiumSetting = sharedPref.getString("PREMIUM_SETTING", "non");
        AdView ads = findViewById(R.id.adView);

        // The ad SDK is started on a separate thread because loadAds calls MobileAds.initialize
        // there and then posts the actual loadAd calls back to the UI thread.
        if (premiumSetting.equals("non")) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    loadAds();
                }
            };
            thread.start();
        } else if (premiumSetting.equals("premium")) {
            ads.setVisibility(View.GONE);
        }

        // Registered once per onCreate, so the native filter library can load image assets it asks
        // for by name, such as the lut image names inside the filter strings.
        CGENativeLibrary.setLoadImageCallback(imageLoadCallback, null);
    }

    /**
     * Callback for the native library. loadImage opens the named file from the app assets and
     * decodes it, returning null when the asset cannot be opened. loadImageOK recycles the bitmap
     * once the library reports it has used it, so no bitmap returned here may be kept elsewhere.
     */
    public CGENativeLibrary.LoadImageCallback imageLoadCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            AssetManager am = getAssets();
            InputStream stream;

            try {
                stream = am.open(name);
            } catch (IOException e) {
                return null;
            }
            // decodeStream itself returns null for data it cannot decode, so callers can get null
            // from either failure. The stream is closed afterwards, and a failed close is ignored
            // because the bitmap already exists.
            Bitmap bmp = BitmapFactory.decodeStream(stream);
            try {
                stream.close();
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
     * EasyPermissions calls this method again once request 100 is granted. The annotation is what
     * resumes the pick after the user allows access, which is why onPermissionsGranted has an
     * empty body.
     */
    @AfterPermissionGranted(100)
    public void pickImage() {
        // Both read and write storage must be held before the picker opens. If either is missing,
        // both are requested together under code 100 with the rationale text shown below.
        String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

        if (EasyPermissions.hasPermissions(this, storagePermissions)) {
            // Tries the gallery picker first and falls back to a GET_CONTENT chooser when no
            // activity handles ACTION_PICK. Both start under request code 1.
            try {
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickIntent, 1);
            } catch (ActivityNotFoundException e) {
                Crashlytics.log(Log.ERROR, "ActivityNotFoundException la plak", String.valueOf(e));

                Intent getContentIntent = new Intent();
                getContentIntent.setType("image/*");
                getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(getContentIntent, "Select Picture"), 1);
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    "read storage permission access is required to pick image on gallery.",
                    100, storagePermissions);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * If the user chose "don't ask again", only the system settings screen can grant access, so
     * that dialog opens. Otherwise a denied save (code 101) just shows a toast, and any other
     * denied code, which includes the pick request 100, closes the activity because no image can
     * be loaded.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            if (requestCode == 101) {
                showToast("Write storage permission access is required to save image on gallery");
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the raw result is required. Without it EasyPermissions would never call
        // onPermissionsGranted, onPermissionsDenied or the @AfterPermissionGranted methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only a toast runs here when the system restores this activity.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        showToast("Next time, Please use back button to exit. Thank you, have a nice day");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // Only a successful pick with data proceeds. Any other result, including the user backing
        // out of the picker (RESULT_CANCELED) or an intent with no data, finishes the activity,
        // because the editor has nothing to show without an image.
        if (requestCode == 1 && resultCode == RESULT_OK && returnedIntent != null) {
            Uri uri = returnedIntent.getData();
            // The result may be a file path or the URI's string form. Glide accepts both, so
            // loadSourceImage takes either.
            String imagePath = getPathFromUri(uri);
            progressBar.setVisibility(View.VISIBLE);

            final String path = imagePath;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    loadSourceImage(path);
                }
            };
            thread.start();
        }
        else {
            finish();
        }
    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns that file path. The URI's own
     * string is returned instead when the query gives no cursor, no rows, or a null column value.
     * The cursor is closed on every path that opens one.
     */
    private String getPathFromUri (Uri uri) {
        String filePath;

        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, filePathColumn,
                null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            Crashlytics.log(Log.ERROR, "cursor tak null", null);

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);

            if (filePath != null) {
                cursor.close();
            } else {
                filePath = String.valueOf(uri);
                cursor.close();
            }
        } else {
            filePath = String.valueOf(uri);
            if (cursor != null) {
                cursor.close();
            }
        }

        return filePath;
    }

    /**
     * Makes sure an EditText holds focus, taking inputText when the focused view is absent or is
     * not an EditText. It then hides the keyboard using inputText's window token, and the window's
     * soft input mode is set to always hidden so the keyboard does not reopen when focus moves.
     */
    public static void hideKeyboard(Activity activity, EditText inputText) {

        if (activity.getCurrentFocus() != null && activity.getCurrentFocus() instanceof EditText) {
            // Do nothing
        } else {
            inputText.requestFocus();
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Closes the top-most open panel first, in this order: the text section, the mirror strip, the
     * sticker strips (icons and sets together), then the effect strip. Only when all of them are
     * closed does a press count toward exiting.
     */
    @Override
    public void onBackPressed() {
        if (textSection.getVisibility() == View.VISIBLE) {
            textSection.setVisibility(View.GONE);
        } else {
            if (mirrorRecycler.getVisibility() == View.VISIBLE) {
                mirrorRecycler.setVisibility(View.GONE);
                pipButton.setSelected(false);
            } else if (stickerIcRecycler.getVisibility() == View.VISIBLE) {
                stickerIcRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                stickerButton.setSelected(false);
            } else if (effectRecycler.getVisibility() == View.VISIBLE) {
                effectRecycler.setVisibility(View.GONE);
                effectButton.setSelected(false);
            } else {
                // Double-press exit. A first press at t=0 shows the toast and sets the flag. A
                // second press before t=3000 ms exits. After 3000 ms the posted Runnable clears
                // the flag, and the next press shows the toast again.
                if (backPressedOnce) {
                    AppState.effectPanelState = 1;
                    finish();
                    System.exit(0);
                } else {
                    showToast("Press Again To Exit.");
                    backPressedOnce = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 3000);
                }
            }
        }
    }

    /**
     * Runs on the worker thread started in onCreate. Ad and SDK objects are built here, but loadAd
     * is called on the UI thread. It also sets effectPanelState to 1, which marks the filter strip
     * as needing to be built on the next effect tap.
     */
    private void loadAds() {
        final AdView ads = findViewById(R.id.adView);
        final AdRequest bannerRequest = new AdRequest.Builder()
                .build();

        MobileAds.initialize(this, getString(R.string.app_id));

        interstitialAd = new InterstitialAd(this);
        // interstitialAd is created and given its unit id here, before the UI-thread block calls
        // loadAd on it.
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        final AdRequest interstitialRequest = new AdRequest.Builder().build();

        runOnUiThread(new Runnable () {
            @Override
            public void run () {
                ads.loadAd(bannerRequest);
                interstitialAd.loadAd(interstitialRequest);
                AppState.effectPanelState = 1;
            }
        });
    }

    /**
     * Maps the seek bar to a text size in sp with a floor of 20. Progress 15 gives 20 sp, progress
     * 20 gives 20 sp, and progress 45 gives 45 sp, up to 100 sp at the bar's maximum.
     */
    SeekBar.OnSeekBarChangeListener sizeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress <= 20) {
                textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
            }
        }

        @Override public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override public void onStopTrackingTouch(SeekBar seekBar) {}
    };

    /**
     * Empty or null text is dropped, so no blank toast appears.
     */
    private void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * preScale(-1, 1) mirrors along x only. A pixel at column 0 lands at column width-1.
     * createBitmap with this matrix returns a new bitmap of the same width and height, and
     * filtering is off because a pure flip needs no resampling.
     */
    private Bitmap flipHorizontal(Bitmap original){
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);

        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, false);
    }

    /**
     * preScale(1, -1) mirrors along y only. Row 0 becomes row height-1, and the size is unchanged.
     */
    private Bitmap flipVertical(Bitmap original){
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);

        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, false);
    }

    /**
     * Negating both axes turns the image upside down and left to right at once. The result is the
     * same as flipping horizontally and then vertically, done in one pass.
     */
    private Bitmap flipBoth(Bitmap original){
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, -1.0f);

        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, false);
    }

    /**
     * Runs on a worker thread. It decodes the chosen image, then, on the main thread, shows it
     * beside its horizontal mirror and records both in AppState, setting the layout key to "set0".
     * A failed decode leaves sourceBitmap null, which leads to the error dialog below.
     */
    private void loadSourceImage(String imagePath) {
        try {
            DisplayMetrics dimensions = getResources().getDisplayMetrics();
            // The target is half the shorter screen side. On a 1080x2340 display, min(1080, 2340)
            // / 2 = 540, so Glide is asked for a bitmap fitting 540 by 540.
            int sourceSize = Math.min(dimensions.widthPixels, dimensions.heightPixels) / 2;

            // get() blocks until Glide finishes, which Glide does not allow on the main thread.
            // That is why every caller starts a thread. Execution or interruption failures are
            // logged, and sourceBitmap keeps its previous value.
            sourceBitmap = Glide.with(this).asBitmap()
                    .load(imagePath).submit(sourceSize, sourceSize)
                    .get();
        } catch (ExecutionException | InterruptedException e) {
            Crashlytics.logException(e);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // AppState.originalBitmap and flippedBitmap become the sources for
                // applyMirrorLayout, and mirrorSet "set0" tells applyMirror that the top image is
                // the source and the bottom image is its horizontal mirror.
                if (sourceBitmap != null && topImage != null) {
                    topImage.setImageBitmap(sourceBitmap);

                    AppState.originalBitmap = sourceBitmap;

                    Bitmap flippedBitmap = flipHorizontal(sourceBitmap);
                    bottomImage.setImageBitmap(flippedBitmap);

                    // The main buttons appear only after an image is in place, so the tools cannot
                    // act before sourceBitmap exists.
                    mainButtonSection.setVisibility(View.VISIBLE);
                    AppState.flippedBitmap = flippedBitmap;
                    AppState.mirrorSet = "set0";
                }

                // Without an image the editor cannot continue. Both tapping OK and dismissing the
                // dialog finish the activity.
                if (sourceBitmap == null) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Mirror.this);
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    alert.setMessage(R.string.dialog_message_image).setTitle(R.string.dialog_title_image).setIcon(R.drawable.meme_10);
                    AlertDialog errorDialog = alert.create();
                    // Showing a dialog for an activity that is already finishing would fail, so
                    // the dialog is skipped in that case.
                    if (!isFinishing()) {
                        errorDialog.show();
                    }
                }

                // Runs in both the success and failure cases, so the spinner never stays on after
                // a load attempt.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Turns edit mode off on the previous sticker, if there is one, before marking the new one. At
     * most one sticker shows its edit handles at a time.
     */
    private void setSelectedSticker(StickerView sticker) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        this.selectedSticker = sticker;
        this.selectedSticker.setInEdit(true);
    }

    /**
     * The value passed in is used as a drawable resource id, so the sticker adapter's click
     * callback must deliver resource ids, not list positions. Each sticker fills frameLayout
     * (MATCH_PARENT) and is added on top of existing children, becoming the selected sticker.
     */
    private void addStickerView(final int drawableId) {
        final StickerView stickerView = new StickerView(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(stickerView, params);

        stickerView.setImageResource(drawableId);

        stickerList.add(stickerView);

        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                // Deleting removes the sticker from both stickerList and frameLayout, so later
                // loops over stickerList never touch a detached view.
                stickerList.remove(stickerView);
                frameLayout.removeView(stickerView);
            }

            @Override
            public void onSelect(StickerView stickerView) {
                // selectedSticker is not null here, because setSelectedSticker ran when this
                // sticker was added.
                selectedSticker.setInEdit(false);
                selectedSticker = stickerView;
                selectedSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Moves the sticker to the end of stickerList. With [a, b, c], bringing a forward
                // removes index 0 to give [b, c] and appends it to give [b, c, a]. A sticker
                // already last returns early. Only the list is reordered here.
                int currentIndex = stickerList.indexOf(stickerView);

                if (currentIndex == stickerList.size() - 1) return;

                StickerView toBringToFront = stickerList.remove(currentIndex);
                stickerList.add(stickerList.size(), toBringToFront);
            }
        });
        setSelectedSticker(stickerView);
    }

    private void bindStickerListener() {
        // Each tap adds one sticker and closes the sticker-set grid, while the icon strip stays
        // open for another pick.
        StickerAdapter.OnStickerClickListener stickerClickListener = new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                addStickerView(position);
                stickerRecycler.setVisibility(View.GONE);
            }
        };

        stickerAdapter.setOnItemClickListener(stickerClickListener);
    }

    private void bindIcListener() {
        // The second argument is a drawable id of a set icon, which showStickerSet matches against
        // its cases. The tapped icon view is then marked selected.
        IconStickerAdapter.IconStickerClickListener iconClickListener = new IconStickerAdapter.IconStickerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showStickerSet(position);
                view.setSelected(true);
            }
        };

        iconAdapter.setOnItemClickListener(iconClickListener);
    }

    /**
     * Fills the sticker grid (three columns) with the set matching the tapped icon's drawable id
     * and tints the grid behind it. Colours are #AARRGGBB, so the AA alpha of 170 out of 255 lets
     * the photo show through. An id with no case binds the listener to whatever adapter is already
     * set and returns, leaving the grid unchanged.
     */
    public void showStickerSet(int iconId) {
        stickerRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManagerSticker = new GridLayoutManager(this, 3);
        stickerRecycler.setLayoutManager(layoutManagerSticker);

        String background;
        switch (iconId) {
            case R.drawable.sic_acuti:
                stickerAdapter = new StickerAdapter(Resources.acutiStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_bina:
                stickerAdapter = new StickerAdapter(Resources.binaStickers);
                background = "#aa000000";
                break;
            case R.drawable.sic_cimal:
                stickerAdapter = new StickerAdapter(Resources.cimalStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_cloud:
                stickerAdapter = new StickerAdapter(Resources.cloudStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_comic:
                stickerAdapter = new StickerAdapter(Resources.comicStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_cutes:
                stickerAdapter = new StickerAdapter(Resources.cutesStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_dino:
                stickerAdapter = new StickerAdapter(Resources.dinoStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_dog:
                stickerAdapter = new StickerAdapter(Resources.dogStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_emo:
                stickerAdapter = new StickerAdapter(Resources.emoStickers);
                background = "#aa000000";
                break;
            case R.drawable.sic_fatgirl:
                stickerAdapter = new StickerAdapter(Resources.fatgirlStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_girlemo:
                stickerAdapter = new StickerAdapter(Resources.girlemoStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_head:
                stickerAdapter = new StickerAdapter(Resources.headStickers);
                background = "#EAD0D0D0";
                break;
            case R.drawable.sic_kitty:
                stickerAdapter = new StickerAdapter(Resources.kittyStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_love:
                stickerAdapter = new StickerAdapter(Resources.loveStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_meme:
                stickerAdapter = new StickerAdapter(Resources.memeStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_nemoji:
                stickerAdapter = new StickerAdapter(Resources.nemojiStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_noti:
                stickerAdapter = new StickerAdapter(Resources.notiStickers);
                background = "#aa000000";
                break;
            case R.drawable.sic_pandacharac:
                stickerAdapter = new StickerAdapter(Resources.pandacharacStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_sky:
                stickerAdapter = new StickerAdapter(Resources.skyStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_strike:
                stickerAdapter = new StickerAdapter(Resources.strikeStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_stud:
                stickerAdapter = new StickerAdapter(Resources.studStickers);
                background = "#AADDDDDD";
                break;
            case R.drawable.sic_sushi:
                stickerAdapter = new StickerAdapter(Resources.sushiStickers);
                background = "#AADDDDDD";
                break;
            default:
                bindStickerListener();
                return;
        }

        // The adapter is attached before the listener is bound, because bindStickerListener sets
        // the listener on the stickerAdapter just created by the switch.
        stickerRecycler.setAdapter(stickerAdapter);
        stickerRecycler.setVisibility(View.VISIBLE);
        stickerRecycler.setBackgroundColor(Color.parseColor(background));
        bindStickerListener();
    }

    /**
     * Handles the five text-tool buttons. Each one toggles its own panel. Opening a panel closes
     * the other four and clears their buttons, and the list-based panels also hide the keyboard so
     * the strip is not covered.
     */
    public void textSetOpen(View view) {
        switch (view.getId()) {
            case R.id.textColB:
                // The colour grid, five columns of swatches, is rebuilt on every tap, including
                // the tap that closes it. Swatch taps pass the swatch's drawable id to
                // applyTextColor.
                GridLayoutManager layoutManagerColor = new GridLayoutManager(this, 5);
                colorRecycler.setHasFixedSize(true);
                colorRecycler.setLayoutManager(layoutManagerColor);
                colorAdapter = new StickerAdapter(Resources.textColors);
                colorRecycler.setAdapter(colorAdapter);

                StickerAdapter.OnStickerClickListener colorClickListener = new StickerAdapter.OnStickerClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        applyTextColor(position);
                    }
                };

                colorAdapter.setOnItemClickListener(colorClickListener);

                if (colorRecycler.getVisibility() == View.VISIBLE) {
                    colorRecycler.setVisibility(View.GONE);
                    textColorButton.setSelected(false);
                } else {
                    hideKeyboard(this, textEditor);
                    colorRecycler.setVisibility(View.VISIBLE);
                    textColorButton.setSelected(true);

                    bubbleRecycler.setVisibility(View.GONE);
                    fontRecycler.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);

                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
            case R.id.textFontb:
                // The font grid has three columns. Taps pass the font icon's drawable id to
                // applyTextFont.
                GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
                fontRecycler.setHasFixedSize(true);
                fontRecycler.setLayoutManager(layoutManager);
                fontAdapter = new FontAdapter(Resources.fontIcons);
                fontRecycler.setAdapter(fontAdapter);

                FontAdapter.OnFontClickListener clickListener = new FontAdapter.OnFontClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        applyTextFont(position);
                    }
                };

                fontAdapter.setOnItemClickListener(clickListener);

                if (fontRecycler.getVisibility() == View.VISIBLE) {
                    fontRecycler.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                } else {
                    hideKeyboard(this, textEditor);
                    fontRecycler.setVisibility(View.VISIBLE);
                    textFontButton.setSelected(true);

                    bubbleRecycler.setVisibility(View.GONE);
                    colorRecycler.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);

                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
            case R.id.textSetb:
                // This panel has no adapter, so it only toggles, and unlike the others it leaves
                // the keyboard as it is.
                if (textSetSection.getVisibility() == View.VISIBLE) {
                    textSetSection.setVisibility(View.GONE);
                    textSetButton.setSelected(false);
                } else {
                    textSetSection.setVisibility(View.VISIBLE);
                    textSetButton.setSelected(true);

                    bubbleRecycler.setVisibility(View.GONE);
                    fontRecycler.setVisibility(View.GONE);
                    colorRecycler.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);

                    textBubbleButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
            case R.id.textBubbleb:
                // The bubble grid has four columns. Taps pass the bubble icon's drawable id to
                // applyTextBubble.
                GridLayoutManager layoutManagerBubble = new GridLayoutManager(this, 4);
                bubbleRecycler.setHasFixedSize(true);
                bubbleRecycler.setLayoutManager(layoutManagerBubble);
                bubbleAdapter = new StickerAdapter(Resources.bubbleIcons);
                bubbleRecycler.setAdapter(bubbleAdapter);

                StickerAdapter.OnStickerClickListener clickListenerBubble = new StickerAdapter.OnStickerClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        applyTextBubble(position);
                    }
                };

                bubbleAdapter.setOnItemClickListener(clickListenerBubble);

                if (bubbleRecycler.getVisibility() == View.VISIBLE) {
                    bubbleRecycler.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                } else {
                    hideKeyboard(this, textEditor);
                    bubbleRecycler.setVisibility(View.VISIBLE);
                    textBubbleButton.setSelected(true);

                    colorRecycler.setVisibility(View.GONE);
                    fontRecycler.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);
                    sizeSeekBar.setVisibility(View.GONE);

                    textSetButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
            case R.id.textsizeb:
                // Shows or hides the size bar. The size itself is set by sizeChangeListener as the
                // bar moves.
                if (sizeSeekBar.getVisibility() == View.VISIBLE) {
                    sizeSeekBar.setVisibility(View.GONE);
                    textSizeButton.setSelected(false);
                } else {
                    hideKeyboard(this, textEditor);
                    sizeSeekBar.setVisibility(View.VISIBLE);
                    textSizeButton.setSelected(true);

                    bubbleRecycler.setVisibility(View.GONE);
                    colorRecycler.setVisibility(View.GONE);
                    fontRecycler.setVisibility(View.GONE);
                    textSetSection.setVisibility(View.GONE);

                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                }
                break;
        }
    }

    /**
     * Cancel only hides the keyboard and text section. Done renders the editor's current text,
     * font, colour, bubble and shadow into a bitmap and adds it as a new, selected StickerView
     * over the photo.
     */
    public void textCanDone(View view) {
        switch (view.getId()) {
            case R.id.textCancel:
                hideKeyboard(this, textEditor);
                textSection.setVisibility(View.GONE);
                break;
            case R.id.textDone:
                hideKeyboard(this, textEditor);
                final StickerView stickerView = new StickerView(this);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                frameLayout.addView(stickerView, params);

                // The caret is hidden and composing text cleared before draw(), so neither the
                // cursor nor the keyboard's composing underline is drawn into the bitmap.
                textEditor.setCursorVisible(false);
                textEditor.clearComposingText();
                // The bitmap takes the editor's laid-out size, so the editor must already be
                // measured with a nonzero width and height, because Bitmap.createBitmap rejects
                // zero dimensions. ARGB_8888 keeps transparency around the text.
                Bitmap textBitmap = Bitmap.createBitmap(textEditor.getWidth(), textEditor.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas textCanvas = new Canvas(textBitmap);
                textEditor.draw(textCanvas);
                textSection.setVisibility(View.GONE);

                stickerView.setBitmap(textBitmap);
                stickerList.add(stickerView);

                // Same delete, select and bring-to-front behaviour as addStickerView, applied to
                // the text sticker.
                stickerView.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDelete() {
                        stickerList.remove(stickerView);
                        frameLayout.removeView(stickerView);
                    }

                    @Override
                    public void onSelect(StickerView stickerView) {
                        selectedSticker.setInEdit(false);
                        selectedSticker = stickerView;
                        selectedSticker.setInEdit(true);
                    }

                    @Override
                    public void onBringToFront(StickerView stickerView) {
                        int currentIndex = stickerList.indexOf(stickerView);

                        if (currentIndex == stickerList.size() - 1) return;

                        StickerView toBringToFront = stickerList.remove(currentIndex);
                        stickerList.add(stickerList.size(), toBringToFront);
                    }
                });
                setSelectedSticker(stickerView);
                break;
        }
    }

    /**
     * Handles the four main tool buttons. Sticker edit handles are cleared first so they do not
     * stay visible while another tool is used. Every branch ends by calling endTouch on all four
     * images.
     */
    public void mainButton(View view) {
        clearStickerEditing();

        // One horizontal manager is made per call and given to whichever strip this tap sets up,
        // since a RecyclerView needs its own manager instance.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);

        switch (view.getId()) {
            case R.id.text_b:
                // The text section toggles, but showTextInput runs in both cases, so the keyboard
                // is requested even when the section closes.
                if (textSection.getVisibility() == View.VISIBLE) {
                    textSection.setVisibility(View.GONE);
                } else {
                    textSection.setVisibility(View.VISIBLE);
                }

                showTextInput();
                stickerIcRecycler.setVisibility(View.GONE);
                effectRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                mirrorRecycler.setVisibility(View.GONE);

                textEditor.setCursorVisible(true);

                stickerButton.setSelected(false);
                effectButton.setSelected(false);
                pipButton.setSelected(false);
                break;
            case R.id.sticker_b:
                // The icon strip is rebuilt on each tap. Opening it also shows the sticker grid
                // with its current contents, and closing it hides both.
                stickerIcRecycler.setHasFixedSize(true);
                stickerIcRecycler.setLayoutManager(layoutManager);
                iconAdapter = new IconStickerAdapter(Resources.stickerIcons);
                stickerIcRecycler.setAdapter(iconAdapter);

                bindIcListener();

                if (stickerIcRecycler.getVisibility() == View.VISIBLE) {
                    stickerIcRecycler.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                    stickerButton.setSelected(false);
                } else {
                    stickerIcRecycler.setVisibility(View.VISIBLE);
                    stickerRecycler.setVisibility(View.VISIBLE);
                    mirrorRecycler.setVisibility(View.GONE);
                    effectRecycler.setVisibility(View.GONE);
                    stickerButton.setSelected(true);

                    effectButton.setSelected(false);
                    pipButton.setSelected(false);
                }
                break;
            case R.id.pip_b:
                // Layout thumbnails pass their position to applyMirrorLayout, which expects 0 to
                // 5.
                mirrorRecycler.setHasFixedSize(true);
                mirrorRecycler.setLayoutManager(layoutManager);
                mirrorAdapter = new CollageLayoutAdapter(Resources.mirrorLayouts);
                mirrorRecycler.setAdapter(mirrorAdapter);

                CollageLayoutAdapter.CollageLayoutClickListener pipClickListener = new CollageLayoutAdapter.CollageLayoutClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        applyMirrorLayout(position);
                    }
                };

                mirrorAdapter.setOnItemClickListener(pipClickListener);

                if (mirrorRecycler.getVisibility() == View.VISIBLE) {
                    mirrorRecycler.setVisibility(View.GONE);
                    pipButton.setSelected(false);
                } else {
                    mirrorRecycler.setVisibility(View.VISIBLE);
                    effectRecycler.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                    stickerIcRecycler.setVisibility(View.GONE);
                    pipButton.setSelected(true);

                    stickerButton.setSelected(false);
                    effectButton.setSelected(false);
                }
                break;
            case R.id.effect_b:
                // The filter previews are built on the first open only
                if (AppState.effectPanelState == 1) {
                    // The first tap, with the state at 1, builds all previews on a worker thread.
                    // setupFilterStrip then shows the strip and hides the spinner. The state moves
                    // to 2 at once, so a second tap during the build toggles the strip instead of
                    // starting another build.
                    progressBar.setVisibility(View.VISIBLE);
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            setupFilterStrip();
                        }
                    };
                    thread.start();
                    AppState.effectPanelState = 2;
                } else {
                    // On later taps this closes an open strip, and the break leaves the switch
                    // before the sibling strips below are hidden. endTouch still runs after the
                    // switch.
                    if (effectRecycler.getVisibility() == View.VISIBLE) {
                        effectRecycler.setVisibility(View.GONE);
                        effectButton.setSelected(false);
                        break;
                    }

                    effectRecycler.setVisibility(View.VISIBLE);
                }
                stickerIcRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                mirrorRecycler.setVisibility(View.GONE);

                effectButton.setSelected(true);
                pipButton.setSelected(false);
                stickerButton.setSelected(false);
                break;
        }

        // Touch state is closed on all four images, including the two hidden in two-image layouts.
        topImage.endTouch();
        bottomImage.endTouch();
        thirdImage.endTouch();
        fourthImage.endTouch();
    }

    /**
     * Switches among six layouts by position: 0 and 1 put the source and its horizontal mirror
     * side by side; 2 and 3 stack the source and its vertical flip; 4 and 5 fill a 2x2 grid with
     * all four orientations. Zoom and pan reset to the centre, and the key stored in
     * AppState.mirrorSet lets applyMirror repeat the same arrangement for a filtered bitmap.
     */
    public void applyMirrorLayout(int position) {
        topImage.reset();
        bottomImage.reset();
        thirdImage.reset();
        fourthImage.reset();

        topImage.setFocusPoint(0.5f, 0.5f);
        bottomImage.setFocusPoint(0.5f, 0.5f);
        thirdImage.setFocusPoint(0.5f, 0.5f);
        fourthImage.setFocusPoint(0.5f, 0.5f);

        Bitmap src = AppState.originalBitmap;
        Bitmap flip = AppState.flippedBitmap;

        // The vertical and double flips are computed from AppState.originalBitmap once. Later
        // calls reuse the copies stored in AppState, so repeated layout changes do not allocate
        // new bitmaps.
        if (flipVBitmap == null) {
            flipVBitmap = flipVertical(src);
            AppState.flipVBitmap = flipVBitmap;
        } else {
            flipVBitmap = AppState.flipVBitmap;
        }

        if (flipHVBitmap == null) {
            flipHVBitmap = flipBoth(src);
            AppState.flipHVBitmap = flipHVBitmap;
        } else {
            flipHVBitmap = AppState.flipHVBitmap;
        }

        LinearLayout layout1 = findViewById(R.id.rak1);
        LinearLayout layout2 = findViewById(R.id.rak2);

        // Shared params for the first row. The two-image cases leave weight at 0 and the row fills
        // the frame. The grid cases set weight 1.0 so the first row shares the height with the
        // second row.
        LinearLayout.LayoutParams row = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The zoom-sync pairing follows one rule in every case: setZoomSide links images that
        // differ by a horizontal flip, setZoomUp links images that differ by a vertical flip, and
        // setZoomSa links images that differ by both. In case 4, for example, top (source) to
        // fourth (both flips) uses setZoomSa.
        switch (position) {
            case 0:
                layout2.setVisibility(View.GONE);
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                layout1.setLayoutParams(row);
                topImage.setImageBitmap(src);
                bottomImage.setImageBitmap(flip);

                topImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        bottomImage.setZoomSide(topImage);
                    }
                });

                bottomImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        topImage.setZoomSide(bottomImage);
                    }
                });
                // "set0" to "set5" match positions 0 to 5, and applyMirror's switch decodes them
                // back to the same arrangement.
                AppState.mirrorSet = "set0";
                break;
            case 1:
                layout2.setVisibility(View.GONE);
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                layout1.setLayoutParams(row);
                topImage.setImageBitmap(flip);
                bottomImage.setImageBitmap(src);

                topImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        bottomImage.setZoomSide(topImage);
                    }
                });

                bottomImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        topImage.setZoomSide(bottomImage);
                    }
                });
                AppState.mirrorSet = "set1";
                break;
            case 2:
                layout2.setVisibility(View.GONE);
                layout1.setOrientation(LinearLayout.VERTICAL);
                layout1.setLayoutParams(row);
                topImage.setImageBitmap(src);
                bottomImage.setImageBitmap(flipVBitmap);

                topImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        bottomImage.setZoomUp(topImage);
                    }
                });

                bottomImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        topImage.setZoomUp(bottomImage);
                    }
                });
                AppState.mirrorSet = "set2";
                break;
            case 3:
                layout2.setVisibility(View.GONE);
                layout1.setOrientation(LinearLayout.VERTICAL);
                layout1.setLayoutParams(row);
                topImage.setImageBitmap(flipVBitmap);
                bottomImage.setImageBitmap(src);

                topImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        bottomImage.setZoomUp(topImage);
                    }
                });

                bottomImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        topImage.setZoomUp(bottomImage);
                    }
                });
                AppState.mirrorSet = "set3";
                break;
            case 4:
                layout2.setVisibility(View.VISIBLE);
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                // A weight of 1.0 lets this row share space with the now-visible second row
                // instead of filling the frame.
                row.weight = 1.0f;
                layout1.setLayoutParams(row);
                topImage.setImageBitmap(src);
                bottomImage.setImageBitmap(flip);
                thirdImage.setImageBitmap(flipVBitmap);
                fourthImage.setImageBitmap(flipHVBitmap);

                topImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        bottomImage.setZoomSide(topImage);
                        thirdImage.setZoomUp(topImage);
                        fourthImage.setZoomSa(topImage);
                    }
                });

                bottomImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        topImage.setZoomSide(bottomImage);
                        thirdImage.setZoomSa(bottomImage);
                        fourthImage.setZoomUp(bottomImage);
                    }
                });

                thirdImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        topImage.setZoomUp(thirdImage);
                        bottomImage.setZoomSa(thirdImage);
                        fourthImage.setZoomSide(thirdImage);
                    }
                });

                fourthImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        topImage.setZoomSa(fourthImage);
                        bottomImage.setZoomUp(fourthImage);
                        thirdImage.setZoomSide(fourthImage);
                    }
                });
                AppState.mirrorSet = "set4";
                break;
            case 5:
                layout2.setVisibility(View.VISIBLE);
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                row.weight = 1.0f;
                layout1.setLayoutParams(row);
                topImage.setImageBitmap(flip);
                bottomImage.setImageBitmap(src);
                thirdImage.setImageBitmap(flipHVBitmap);
                fourthImage.setImageBitmap(flipVBitmap);

                topImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        bottomImage.setZoomSide(topImage);
                        thirdImage.setZoomUp(topImage);
                        fourthImage.setZoomSa(topImage);
                    }
                });

                bottomImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        topImage.setZoomSide(bottomImage);
                        thirdImage.setZoomSa(bottomImage);
                        fourthImage.setZoomUp(bottomImage);
                    }
                });

                thirdImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        topImage.setZoomUp(thirdImage);
                        bottomImage.setZoomSa(thirdImage);
                        fourthImage.setZoomSide(thirdImage);
                    }
                });

                fourthImage.setOnTouchImageViewListener(new com.zalvidor.instasquareemojisticker.Layview.TouchImageView.ZoomSyncListener() {
                    @Override
                    public void onZoomSync() {
                        topImage.setZoomSa(fourthImage);
                        bottomImage.setZoomUp(fourthImage);
                        thirdImage.setZoomSide(fourthImage);
                    }
                });
                AppState.mirrorSet = "set5";
                break;
        }
    }

    /**
     * Builds the 29 preview entries in the order the strip shows them. "Original" holds the
     * unfiltered thumbnail, and each other entry runs its config string through
     * FilterEffects.applyFilter on AppState.thumbnail. The names double as keys, so each must have
     * a matching case in applyFilter.
     */
    public void buildFilterList(){
        Bitmap original = AppState.thumbnail;
        String filterName;
        String filterConfig;

        filterName = "Original";
        // The thumbnail itself goes in as the Original preview, not a copy.
        filterList.add(new FilterItem(filterName, original));

        filterConfig = "@beautify face 1.2 720 1280 @adjust hue 6.03884 @adjust saturation 1.04";
        filterName = "Selfie_1";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@beautify face 1.2 720 1280 @adjust saturation 1.12 @adjust shadowhighlight -53 5 @adjust level 0.07 1 1.13 @adjust hue 0.0349066";
        filterName = "Selfie_2";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@curve R(0, 0)(149, 145)(255, 255)G(0, 0)(149, 145)(255, 255)B(0, 0)(149, 145)(255, 255) @pixblend colordodge 0.937 0.482 0.835 1 20";
        filterName = "Selfie_3";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@beautify face 1.2 720 1280 @adjust whitebalance -0.15 1 @adjust shadowhighlight -67 0 @adjust level 0 1 1.13";
        filterName = "Selfie_4";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@beautify face 1.2 720 1280 @adjust hue 5.95157 @adjust hsl 0.05 0.21 0.02";
        filterName = "Selfie_5";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@curve R(3, 0)(23, 29)(83, 116)(167, 206)(255, 255)G(5, 0)(56, 64)(160, 189)(255, 255)B(3, 0)(48, 49)(142, 167)(248, 255)";
        filterName = "Selfie_6";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@curve R(9, 0)(49, 62)(124, 155)(218, 255)G(10, 0)(30, 33)(137, 169)(223, 255)B(10, 0)(37, 45)(96, 122)(150, 182)(221, 255)";
        filterName = "Selfie_7";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@curve B(0, 0)(68, 72)(149, 184)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20";
        filterName = "Selfie_8";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@curve B(0, 0)(70, 87)(140, 191)(255, 255) @pixblend pinlight 0.247 0.49 0.894 1 20";
        filterName = "Selfie_9";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@adjust lut lookup_amatorka.png";
        filterName = "Selfie_10";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@adjust lut apple.jpg";
        filterName = "A1";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@adjust lut lookup_miss_etikate.png";
        filterName = "A2";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@curve R(0, 0)(43, 77)(56, 104)(100, 166)(255, 255)G(0, 0)(35, 53)(255, 255)B(0, 0)(110, 123)(255, 212)";
        filterName = "A3";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@curve R(48, 56)(82, 129)(130, 206)(214, 255)G(7, 37)(64, 111)(140, 190)(232, 220)B(2, 97)(114, 153)(229, 172)";
        filterName = "A4";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@curve R(0, 4)(255, 244)G(0, 0)(255, 255)B(0, 84)(255, 194)";
        filterName = "A5";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@adjust hsv -0.5 -0.5 -0.5 -0.5 -0.5 -0.5 @curve R(0, 0)(129, 148)(255, 255)G(0, 0)(92, 77)(175, 189)(255, 255)B(0, 0)(163, 144)(255, 255)";
        filterName = "A6";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@curve R(4, 35)(65, 82)(117, 148)(153, 208)(206, 255)G(13, 5)(74, 78)(109, 144)(156, 201)(250, 250)B(6, 37)(93, 104)(163, 184)(238, 222)(255, 237) @adjust hsv -0.2 -0.2 -0.44 -0.2 -0.2 -0.2";
        filterName = "A7";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@adjust lut time.jpg";
        filterName = "A8";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@adjust lut young.png";
        filterName = "A9";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@curve R(0, 0)(152, 183)(255, 255)G(0, 0)(161, 133)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40";
        filterName = "A10";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@curve R(0, 0)(96, 61)(154, 177)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40";
        filterName = "A11";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@vigblend mix 10 10 30 255 91 0 1.0 0.5 0.5 3 @curve R(0, 31)(35, 75)(81, 139)(109, 174)(148, 207)(255, 255)G(0, 24)(59, 88)(105, 146)(130, 171)(145, 187)(180, 214)(255, 255)B(0, 96)(63, 130)(103, 157)(169, 194)(255, 255)";
        filterName = "A12";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@adjust hsv -0.4 -0.64 -1.0 -0.4 -0.88 -0.88 @curve R(0, 0)(119, 160)(255, 255)G(0, 0)(83, 65)(163, 170)(255, 255)B(0, 0)(147, 131)(255, 255)";
        filterName = "80s";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@adjust saturation 0 @curve R(0, 49)(16, 44)(34, 56)(74, 120)(120, 185)(151, 223)(255, 255)G(0, 46)(34, 73)(85, 129)(111, 164)(138, 192)(170, 215)(255, 255)B(0, 77)(51, 101)(105, 143)(165, 182)(210, 213)(250, 229)";
        filterName = "1957";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@adjust lut once.jpg";
        filterName = "B&W_1";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@adjust lut alone.png";
        filterName = "B&W_2";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@adjust lut gray1978.png";
        filterName = "B&W_3";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));

        filterConfig = "@adjust saturation 0 @curve R(9, 13)(37, 13)(63, 23)(81, 43)(91, 58)(103, 103)(159, 239)(252, 242)G(3, 20)(29, 20)(56, 19)(77, 37)(107, 108)(126, 184)(137, 217)(150, 248)(182, 284)(255, 255)B(45, 17)(78, 51)(96, 103)(131, 202)(255, 255)";
        filterName = "B&W_S";
        filterList.add(new FilterItem(filterName, FilterEffects.applyFilter(filterConfig, original)));
    }

    /**
     * Runs on the worker thread started by mainButton. It crops and scales sourceBitmap to a
     * square thumbnail, renders every preview from it, then attaches the list to the effect strip
     * on the main thread and shows the strip.
     */
    private void setupFilterStrip() {
        final float thumbSize = DimenUtil.dpToPx(getResources(), 60);
        // extractThumbnail centre-crops to a square of the converted size. The float from dpToPx
        // is truncated to whole pixels by the int casts.
        AppState.thumbnail = ThumbnailUtils.extractThumbnail(sourceBitmap, (int)thumbSize, (int)thumbSize);
        buildFilterList();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                filterAdapter = new EffectAdapter(filterList);
                LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(Mirror.this,
                        LinearLayoutManager.HORIZONTAL, false);
                effectRecycler.setHasFixedSize(true);
                effectRecycler.setLayoutManager(horizontalLayoutManager);
                effectRecycler.setAdapter(filterAdapter);

                // The adapter reports the tapped filter's name. applyFilter looks that name up and
                // renders the full-size source with it, and the tapped preview is marked selected.
                EffectAdapter.EffectClickListener onFilterPreviewSelectedListener = new EffectAdapter.EffectClickListener() {
                    @Override
                    public void onItemClick(View v, String filterName) {
                        applyFilter(filterName);
                        v.setSelected(true);
                    }
                };

                filterAdapter.setOnItemClickListener(onFilterPreviewSelectedListener);

                effectRecycler.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Places a (usually filtered) bitmap into the current layout. The string key from
     * AppState.mirrorSet is turned into the same numbering applyMirrorLayout uses, and the bitmap
     * is placed with the flips that layout expects. New flipped copies are made on every call.
     */
    public void applyMirror(Bitmap bmp) {
        String mirror = AppState.mirrorSet;
        int mirrorId;

        switch (mirror) {
            case "set0":
                mirrorId = 0;
                break;
            case "set1":
                mirrorId = 1;
                break;
            case "set2":
                mirrorId = 2;
                break;
            case "set3":
                mirrorId = 3;
                break;
            case "set4":
                mirrorId = 4;
                break;
            case "set5":
                mirrorId = 5;
                break;
            // An unknown or unset key gives -1, which matches no case below, so the images stay as
            // they are.
            default:
                mirrorId = -1;
                break;
        }

        Bitmap tempV;
        switch (mirrorId) {
            case 0:
                tempV = flipHorizontal(bmp);
                topImage.setImageBitmap(bmp);
                bottomImage.setImageBitmap(tempV);
                break;
            case 1:
                tempV = flipHorizontal(bmp);
                topImage.setImageBitmap(tempV);
                bottomImage.setImageBitmap(bmp);
                break;
            case 2:
                tempV = flipVertical(bmp);
                topImage.setImageBitmap(bmp);
                bottomImage.setImageBitmap(tempV);
                break;
            case 3:
                tempV = flipVertical(bmp);
                topImage.setImageBitmap(tempV);
                bottomImage.setImageBitmap(bmp);
                break;
            case 4:
                Bitmap flipH = flipHorizontal(bmp);
                Bitmap flipV = flipVertical(bmp);
                Bitmap flipHV = flipBoth(bmp);

                topImage.setImageBitmap(bmp);
                bottomImage.setImageBitmap(flipH);
                thirdImage.setImageBitmap(flipV);
                fourthImage.setImageBitmap(flipHV);
                break;
            case 5:
                Bitmap tempH = flipHorizontal(bmp);
                Bitmap tempHV = flipBoth(bmp);
                Bitmap tempVs = flipVertical(bmp);

                topImage.setImageBitmap(tempH);
                bottomImage.setImageBitmap(bmp);
                thirdImage.setImageBitmap(tempHV);
                fourthImage.setImageBitmap(tempVs);
                break;
        }
    }

    /**
     * Renders the full-size sourceBitmap with the config for the tapped preview's name and hands
     * the result to applyMirror. This runs on the main thread inside the click listener. Every
     * filter starts from sourceBitmap, so filters replace each other instead of stacking.
     */
    public void applyFilter(String filterName) {
        Bitmap result = null;
        switch (filterName) {
            case "1957":
                result = FilterEffects.applyFilter("@adjust saturation 0 @curve R(0, 49)(16, 44)(34, 56)(74, 120)(120, 185)(151, 223)(255, 255)G(0, 46)(34, 73)(85, 129)(111, 164)(138, 192)(170, 215)(255, 255)B(0, 77)(51, 101)(105, 143)(165, 182)(210, 213)(250, 229)", sourceBitmap);
                break;
            case "A1":
                result = FilterEffects.applyFilter("@adjust lut apple.jpg", sourceBitmap);
                break;
            case "A2":
                result = FilterEffects.applyFilter("@adjust lut lookup_miss_etikate.png", sourceBitmap);
                break;
            case "A3":
                result = FilterEffects.applyFilter("@curve R(0, 0)(43, 77)(56, 104)(100, 166)(255, 255)G(0, 0)(35, 53)(255, 255)B(0, 0)(110, 123)(255, 212)", sourceBitmap);
                break;
            case "A4":
                result = FilterEffects.applyFilter("@curve R(48, 56)(82, 129)(130, 206)(214, 255)G(7, 37)(64, 111)(140, 190)(232, 220)B(2, 97)(114, 153)(229, 172)", sourceBitmap);
                break;
            case "A5":
                result = FilterEffects.applyFilter("@curve R(0, 4)(255, 244)G(0, 0)(255, 255)B(0, 84)(255, 194)", sourceBitmap);
                break;
            case "A6":
                result = FilterEffects.applyFilter("@adjust hsv -0.5 -0.5 -0.5 -0.5 -0.5 -0.5 @curve R(0, 0)(129, 148)(255, 255)G(0, 0)(92, 77)(175, 189)(255, 255)B(0, 0)(163, 144)(255, 255)", sourceBitmap);
                break;
            case "A7":
                result = FilterEffects.applyFilter("@curve R(4, 35)(65, 82)(117, 148)(153, 208)(206, 255)G(13, 5)(74, 78)(109, 144)(156, 201)(250, 250)B(6, 37)(93, 104)(163, 184)(238, 222)(255, 237) @adjust hsv -0.2 -0.2 -0.44 -0.2 -0.2 -0.2", sourceBitmap);
                break;
            case "A8":
                result = FilterEffects.applyFilter("@adjust lut time.jpg", sourceBitmap);
                break;
            case "A9":
                result = FilterEffects.applyFilter("@adjust lut young.png", sourceBitmap);
                break;
            case "A10":
                result = FilterEffects.applyFilter("@curve R(0, 0)(152, 183)(255, 255)G(0, 0)(161, 133)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40", sourceBitmap);
                break;
            case "A11":
                result = FilterEffects.applyFilter("@curve R(0, 0)(96, 61)(154, 177)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40", sourceBitmap);
                break;
            case "A12":
                result = FilterEffects.applyFilter("@vigblend mix 10 10 30 255 91 0 1.0 0.5 0.5 3 @curve R(0, 31)(35, 75)(81, 139)(109, 174)(148, 207)(255, 255)G(0, 24)(59, 88)(105, 146)(130, 171)(145, 187)(180, 214)(255, 255)B(0, 96)(63, 130)(103, 157)(169, 194)(255, 255)", sourceBitmap);
                break;
            case "80s":
                result = FilterEffects.applyFilter("@adjust hsv -0.4 -0.64 -1.0 -0.4 -0.88 -0.88 @curve R(0, 0)(119, 160)(255, 255)G(0, 0)(83, 65)(163, 170)(255, 255)B(0, 0)(147, 131)(255, 255)", sourceBitmap);
                break;
            case "B&W_1":
                result = FilterEffects.applyFilter("@adjust lut once.jpg", sourceBitmap);
                break;
            case "B&W_2":
                result = FilterEffects.applyFilter("@adjust lut alone.png", sourceBitmap);
                break;
            case "B&W_3":
                result = FilterEffects.applyFilter("@adjust lut gray1978.png", sourceBitmap);
                break;
            case "B&W_S":
                result = FilterEffects.applyFilter("@adjust saturation 0 @curve R(9, 13)(37, 13)(63, 23)(81, 43)(91, 58)(103, 103)(159, 239)(252, 242)G(3, 20)(29, 20)(56, 19)(77, 37)(107, 108)(126, 184)(137, 217)(150, 248)(182, 284)(255, 255)B(45, 17)(78, 51)(96, 103)(131, 202)(255, 255)", sourceBitmap);
                break;
            case "Original":
                // Original passes sourceBitmap itself, so applyMirror rebuilds the layout from the
                // unfiltered image.
                result = sourceBitmap;
                break;
            case "Selfie_1":
                result = FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust hue 6.03884 @adjust saturation 1.04", sourceBitmap);
                break;
            case "Selfie_2":
                result = FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust saturation 1.12 @adjust shadowhighlight -53 5 @adjust level 0.07 1 1.13 @adjust hue 0.0349066", sourceBitmap);
                break;
            case "Selfie_3":
                result = FilterEffects.applyFilter("@beautify face 1 720 1280 @curve R(0, 0)(149, 145)(255, 255)G(0, 0)(149, 145)(255, 255)B(0, 0)(149, 145)(255, 255) @pixblend colordodge 0.937 0.482 0.835 1 20", sourceBitmap);
                break;
            case "Selfie_4":
                result = FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust whitebalance -0.15 1 @adjust shadowhighlight -67 0 @adjust level 0 1 1.13", sourceBitmap);
                break;
            case "Selfie_5":
                result = FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust hue 5.95157 @adjust hsl 0.05 0.21 0.02", sourceBitmap);
                break;
            case "Selfie_6":
                result = FilterEffects.applyFilter("@beautify face 1 720 1280 @curve R(3, 0)(23, 29)(83, 116)(167, 206)(255, 255)G(5, 0)(56, 64)(160, 189)(255, 255)B(3, 0)(48, 49)(142, 167)(248, 255)", sourceBitmap);
                break;
            case "Selfie_7":
                result = FilterEffects.applyFilter("@beautify face 1 720 1280 @curve R(9, 0)(49, 62)(124, 155)(218, 255)G(10, 0)(30, 33)(137, 169)(223, 255)B(10, 0)(37, 45)(96, 122)(150, 182)(221, 255)", sourceBitmap);
                break;
            case "Selfie_8":
                result = FilterEffects.applyFilter("@beautify face 1 720 1280 @curve B(0, 0)(68, 72)(149, 184)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20", sourceBitmap);
                break;
            case "Selfie_9":
                result = FilterEffects.applyFilter("@beautify face 1 720 1280 @curve B(0, 0)(70, 87)(140, 191)(255, 255) @pixblend pinlight 0.247 0.49 0.894 1 20", sourceBitmap);
                break;
            case "Selfie_10":
                result = FilterEffects.applyFilter("@beautify face 1 720 1280 @adjust lut lookup_amatorka.png", sourceBitmap);
                break;
            default:
                // An unknown name returns before applyMirror, leaving the images untouched.
                return;
        }

        applyMirror(result);
    }

    /**
     * iconId is the R.drawable id of the tapped bubble icon, and the editor gets the matching
     * bubble background. Unknown ids change nothing.
     */
    public void applyTextBubble(int iconId) {
        switch (iconId) {
            case R.drawable.ic_bubble_01:
                textEditor.setBackgroundResource(R.drawable.bubble_01);
                break;
            case R.drawable.ic_bubble_02:
                textEditor.setBackgroundResource(R.drawable.bubble_02);
                break;
            case R.drawable.ic_bubble_03:
                textEditor.setBackgroundResource(R.drawable.bubble_03);
                break;
            case R.drawable.ic_bubble_04:
                textEditor.setBackgroundResource(R.drawable.bubble_04);
                break;
            case R.drawable.ic_bubble_05:
                textEditor.setBackgroundResource(R.drawable.bubble_05);
                break;
            case R.drawable.ic_bubble_06:
                textEditor.setBackgroundResource(R.drawable.bubble_06);
                break;
            case R.drawable.ic_bubble_07:
                textEditor.setBackgroundResource(R.drawable.bubble_07);
                break;
            case R.drawable.ic_bubble_08:
                textEditor.setBackgroundResource(R.drawable.bubble_08);
                break;
            case R.drawable.ic_bubble_09:
                textEditor.setBackgroundResource(R.drawable.bubble_09);
                break;
            case R.drawable.ic_bubble_10:
                textEditor.setBackgroundResource(R.drawable.bubble_10);
                break;
            case R.drawable.ic_bubble_15:
                textEditor.setBackgroundResource(R.drawable.bubble_15);
                break;
            case R.drawable.ic_bubble_16:
                textEditor.setBackgroundResource(R.drawable.bubble_16);
                break;
            case R.drawable.ic_bubble_17:
                textEditor.setBackgroundResource(R.drawable.bubble_17);
                break;
            case R.drawable.ic_bubble_18:
                textEditor.setBackgroundResource(R.drawable.bubble_18);
                break;
            case R.drawable.ic_bubble_19:
                textEditor.setBackgroundResource(R.drawable.bubble_19);
                break;
            case R.drawable.ic_bubble_20:
                textEditor.setBackgroundResource(R.drawable.bubble_20);
                break;
            case R.drawable.ic_bubble_21:
                textEditor.setBackgroundResource(R.drawable.bubble_21);
                break;
            case R.drawable.ic_bubble_22:
                textEditor.setBackgroundResource(R.drawable.bubble_22);
                break;
            case R.drawable.ic_bubble_23:
                textEditor.setBackgroundResource(R.drawable.bubble_23);
                break;
            case R.drawable.ic_bubble_24:
                textEditor.setBackgroundResource(R.drawable.bubble_24);
                break;
            case R.drawable.ic_bubble_25:
                textEditor.setBackgroundResource(R.drawable.bubble_25);
                break;
            case R.drawable.ic_bubble_26:
                textEditor.setBackgroundResource(R.drawable.bubble_26);
                break;
            case R.drawable.ic_bubble_27:
                textEditor.setBackgroundResource(R.drawable.bubble_27);
                break;
            case R.drawable.ic_bubble_00:
                // The empty bubble removes the background. Padding is also zeroed, because
                // removing a background drawable does not undo the padding a bubble drawable
                // applied to the view.
                textEditor.setBackgroundResource(0);
                textEditor.setPadding(0,0,0,0);
                break;
        }
    }

    /**
     * iconId is the R.drawable id of the tapped swatch. Unknown ids leave the colour unchanged.
     */
    public void applyTextColor(int iconId) {

        switch (iconId) {
            case R.drawable.col_01:
                // Each swatch maps to one opaque #RRGGBB colour, parsed on every tap.
                textEditor.setTextColor(Color.parseColor("#000000"));
                break;
            case R.drawable.col_02:
                textEditor.setTextColor(Color.parseColor("#ffffff"));
                break;
            case R.drawable.col_03:
                textEditor.setTextColor(Color.parseColor("#e0e0df"));
                break;
            case R.drawable.col_04:
                textEditor.setTextColor(Color.parseColor("#cfd8db"));
                break;
            case R.drawable.col_05:
                textEditor.setTextColor(Color.parseColor("#d7ccc8"));
                break;
            case R.drawable.col_06:
                textEditor.setTextColor(Color.parseColor("#e6f1e1"));
                break;
            case R.drawable.col_07:
                textEditor.setTextColor(Color.parseColor("#d3ece8"));
                break;
            case R.drawable.col_08:
                textEditor.setTextColor(Color.parseColor("#f7e6e9"));
                break;
            case R.drawable.col_09:
                textEditor.setTextColor(Color.parseColor("#fff3e1"));
                break;
            case R.drawable.col_10:
                textEditor.setTextColor(Color.parseColor("#faccd2"));
                break;
            case R.drawable.col_11:
                textEditor.setTextColor(Color.parseColor("#ddbdda"));
                break;
            case R.drawable.col_12:
                textEditor.setTextColor(Color.parseColor("#bdddf4"));
                break;
            case R.drawable.col_13:
                textEditor.setTextColor(Color.parseColor("#b6e2eb"));
                break;
            case R.drawable.col_14:
                textEditor.setTextColor(Color.parseColor("#9d9d9d"));
                break;
            case R.drawable.col_15:
                textEditor.setTextColor(Color.parseColor("#616161"));
                break;
            case R.drawable.col_16:
                textEditor.setTextColor(Color.parseColor("#263238"));
                break;
            case R.drawable.col_17:
                textEditor.setTextColor(Color.parseColor("#455a64"));
                break;
            case R.drawable.col_18:
                textEditor.setTextColor(Color.parseColor("#607d8b"));
                break;
            case R.drawable.col_19:
                textEditor.setTextColor(Color.parseColor("#8fa4ad"));
                break;
            case R.drawable.col_20:
                textEditor.setTextColor(Color.parseColor("#3e2722"));
                break;
            case R.drawable.col_21:
                textEditor.setTextColor(Color.parseColor("#795548"));
                break;
            case R.drawable.col_22:
                textEditor.setTextColor(Color.parseColor("#a0887e"));
                break;
            case R.drawable.col_23:
                textEditor.setTextColor(Color.parseColor("#14499e"));
                break;
            case R.drawable.col_24:
                textEditor.setTextColor(Color.parseColor("#478fcc"));
                break;
            case R.drawable.col_25:
                textEditor.setTextColor(Color.parseColor("#70b2e1"));
                break;
            case R.drawable.col_26:
                textEditor.setTextColor(Color.parseColor("#533c97"));
                break;
            case R.drawable.col_27:
                textEditor.setTextColor(Color.parseColor("#8f3e97"));
                break;
            case R.drawable.col_28:
                textEditor.setTextColor(Color.parseColor("#ab6bac"));
                break;
            case R.drawable.col_29:
                textEditor.setTextColor(Color.parseColor("#016064"));
                break;
            case R.drawable.col_30:
                textEditor.setTextColor(Color.parseColor("#0297a7"));
                break;
            case R.drawable.col_31:
                textEditor.setTextColor(Color.parseColor("#5ac7d9"));
                break;
            case R.drawable.col_32:
                textEditor.setTextColor(Color.parseColor("#346933"));
                break;
            case R.drawable.col_33:
                textEditor.setTextColor(Color.parseColor("#679f41"));
                break;
            case R.drawable.col_34:
                textEditor.setTextColor(Color.parseColor("#add480"));
                break;
            case R.drawable.col_35:
                textEditor.setTextColor(Color.parseColor("#871a50"));
                break;
            case R.drawable.col_36:
                textEditor.setTextColor(Color.parseColor("#c21e5c"));
                break;
            case R.drawable.col_37:
                textEditor.setTextColor(Color.parseColor("#f06291"));
                break;
            case R.drawable.col_38:
                textEditor.setTextColor(Color.parseColor("#b62025"));
                break;
            case R.drawable.col_39:
                textEditor.setTextColor(Color.parseColor("#d32e2e"));
                break;
            case R.drawable.col_40:
                textEditor.setTextColor(Color.parseColor("#e57272"));
                break;
            case R.drawable.col_41:
                textEditor.setTextColor(Color.parseColor("#e45325"));
                break;
            case R.drawable.col_42:
                textEditor.setTextColor(Color.parseColor("#f37c20"));
                break;
            case R.drawable.col_43:
                textEditor.setTextColor(Color.parseColor("#fcb64d"));
                break;
            case R.drawable.col_44:
                textEditor.setTextColor(Color.parseColor("#fdd500"));
                break;
            case R.drawable.col_45:
                textEditor.setTextColor(Color.parseColor("#fef177"));
                break;
        }
    }

    /**
     * iconId is the R.drawable id of the tapped font icon. Unknown ids return before setTypeface
     * and keep the current face. Each tap reads the font file from the assets again.
     * createFromAsset throws when the path does not exist, so the names here must match the files
     * under fonts/.
     */
    public void applyTextFont(int iconId) {
        AssetManager am = getAssets();
        Typeface tf = null;

        switch (iconId) {
            case R.drawable.f_allright:
                tf = Typeface.createFromAsset(am, "fonts/Allrightsreserved.ttf");
                break;
            case R.drawable.f_bebas:
                tf = Typeface.createFromAsset(am, "fonts/BebasNeue.otf");
                break;
            case R.drawable.f_boldbrush:
                tf = Typeface.createFromAsset(am, "fonts/boldbrush.otf");
                break;
            case R.drawable.f_boom:
                tf = Typeface.createFromAsset(am, "fonts/booms.ttf");
                break;
            case R.drawable.f_brocha:
                tf = Typeface.createFromAsset(am, "fonts/Brocha.otf");
                break;
            case R.drawable.f_burn:
                tf = Typeface.createFromAsset(am, "fonts/burnstown.ttf");
                break;
            case R.drawable.f_cutie:
                tf = Typeface.createFromAsset(am, "fonts/CutiePatootie.ttf");
                break;
            case R.drawable.f_days:
                tf = Typeface.createFromAsset(am, "fonts/Days.ttf");
                break;
            case R.drawable.f_friday:
                tf = Typeface.createFromAsset(am, "fonts/fridaynight.ttf");
                break;
            case R.drawable.f_grand:
                tf = Typeface.createFromAsset(am, "fonts/GrandHotel.otf");
                break;
            case R.drawable.f_hamurz:
                tf = Typeface.createFromAsset(am, "fonts/Hamurz.otf");
                break;
            case R.drawable.f_hanging:
                tf = Typeface.createFromAsset(am, "fonts/HangedLetters.ttf");
                break;
            case R.drawable.f_keep:
                tf = Typeface.createFromAsset(am, "fonts/KeepCalm.ttf");
                break;
            case R.drawable.f_lobster:
                tf = Typeface.createFromAsset(am, "fonts/Lobster.otf");
                break;
            case R.drawable.f_ordner:
                tf = Typeface.createFromAsset(am, "fonts/Ordner.ttf");
                break;
            case R.drawable.f_peas:
                tf = Typeface.createFromAsset(am, "fonts/PeasCarrots.ttf");
                break;
            case R.drawable.f_phage:
                tf = Typeface.createFromAsset(am, "fonts/Phage.otf");
                break;
            case R.drawable.f_protes:
                tf = Typeface.createFromAsset(am, "fonts/ProtestPaint.ttf");
                break;
            case R.drawable.f_simplifica:
                tf = Typeface.createFromAsset(am, "fonts/SIMPLIFICA.ttf");
                break;
            case R.drawable.f_sketch:
                tf = Typeface.createFromAsset(am, "fonts/SketchMatch.ttf");
                break;
            case R.drawable.f_swag:
                tf = Typeface.createFromAsset(am, "fonts/KGALittleSwag.ttf");
                break;
            case R.drawable.f_varsity:
                tf = Typeface.createFromAsset(am, "fonts/varsity.ttf");
                break;
            default:
                return;
        }
        // Only reached when a case matched, so tf is never null here.
        textEditor.setTypeface(tf);
    }

    /**
     * Focuses the editor and asks for the keyboard with SHOW_IMPLICIT, then closes every text
     * sub-panel and clears their buttons, so typing always starts with no sub-panel open.
     */
    public void showTextInput() {
        EditText editText = findViewById(R.id.editText);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        fontRecycler.setVisibility(View.GONE);
        colorRecycler.setVisibility(View.GONE);
        sizeSeekBar.setVisibility(View.GONE);
        bubbleRecycler.setVisibility(View.GONE);
        textSetSection.setVisibility(View.GONE);

        textFontButton.setSelected(false);
        textColorButton.setSelected(false);
        textSetButton.setSelected(false);
        textSizeButton.setSelected(false);
        textBubbleButton.setSelected(false);
    }

    /**
     * Called before any capture and before tool switches, so no sticker's edit handles are drawn
     * into the saved or shared image.
     */
    private void clearStickerEditing() {
        for (StickerView stickerView : stickerList) {
            stickerView.setInEdit(false);
        }
    }

    /**
     * Runs on the worker thread started by savePerm, which captures the frame on the main thread.
     * It stores the frame there, then shows the result dialog and hides the spinner on the main
     * thread.
     */
    private void showSaveDone(Bitmap frame) {
        ImageSaver.saveToGallery(frame, this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(Mirror.this);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // premiumSetting is tested first, so isLoaded is never called for premium
                        // users, for whom interstitialAd was never created.
                        if (premiumSetting.equals("non") && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                });
                alert.setMessage(R.string.dialog_message)
                        .setTitle(R.string.dialog_title2)
                        .setIcon(R.drawable.emo_16);

                AlertDialog savedDialog = alert.create();
                if (!isFinishing()) {
                    savedDialog.show();
                }

                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The save button's handler, which goes through the permission check in savePerm.
     */
    public void save(View view) {
        savePerm();
    }

    /**
     * EasyPermissions reruns this after code 101 is granted. With storage access held, it ends all
     * touches and edit modes, captures frameLayout on the main thread, and saves on a worker
     * through showSaveDone.
     */
    @AfterPermissionGranted(101)
    public void savePerm() {
        String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (EasyPermissions.hasPermissions(this, storagePermissions)) {
            topImage.endTouch();
            bottomImage.endTouch();
            thirdImage.endTouch();
            fourthImage.endTouch();
            clearStickerEditing();
            progressBar.setVisibility(View.VISIBLE);
            // The capture must happen here on the main thread, after endTouch and
            // clearStickerEditing, so the frame matches what is on screen without handles. Only
            // the finished bitmap crosses to the worker thread.
            final Bitmap frame = ImageSaver.getBitmapFromView(frameLayout);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    showSaveDone(frame);
                }
            };
            thread.start();

            Answers.getInstance().a(new ah()
                    .a("Saving").b("Saving on Mirror"));
        } else {
            EasyPermissions.requestPermissions(this,
                    "Write storage permission access is required to save image on gallery.",
                    101, storagePermissions);
        }
    }

    /**
     * Checkbox handler for the text shadow. Checked gives radius 5 with offset (5, 5) in a
     * translucent black (alpha 0x69). Unchecked sets radius 0, which removes the shadow layer.
     * Other view ids are ignored.
     */
    public void shadowSize(View view) {
        boolean checked = ((CheckBox) view).isChecked();

        if (view.getId() == R.id.shadowC) {
            if (checked) {
                textEditor.setShadowLayer(5.0f, 5.0f, 5.0f, Color.parseColor("#69000000"));
            } else {
                textEditor.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
            }
        }
    }

    /**
     * Shares the current collage to any app that accepts images. As with saving, touches and edit
     * handles are cleared before capture so the shared bitmap matches the screen.
     */
    public void shareToAll(View view) {
        Answers.getInstance().a(new ah()
                .a("ShareToAll").b("ShareToAll on Mirror"));

        topImage.endTouch();
        bottomImage.endTouch();
        thirdImage.endTouch();
        fourthImage.endTouch();
        clearStickerEditing();

        // The frame is captured on the main thread and turned into a content URI by ImageSaver,
        // then attached as EXTRA_STREAM with a hashtag caption.
        Uri uri = ImageSaver.getShareUri(this, ImageSaver.getBitmapFromView(frameLayout));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        // These flags let the receiving app open the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            // Any failure to start the chooser is logged, not shown, so a failed share leaves the
            // screen as it was.
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same capture and share steps as shareToAll, but setPackage limits the intent to one app, and
     * no caption text is added. A missing target app or a failed start is logged.
     */
    public void shareWhatapp(View view) {
        Answers.getInstance().a(new ah()
                .a("WhatApp").b("WhatApp on Mirror"));

        topImage.endTouch();
        bottomImage.endTouch();
        thirdImage.endTouch();
        fourthImage.endTouch();
        clearStickerEditing();

        Uri uri = ImageSaver.getShareUri(this, ImageSaver.getBitmapFromView(frameLayout));

        Intent shareWA = new Intent(Intent.ACTION_SEND);
        shareWA.setType("image/*");
        shareWA.putExtra(Intent.EXTRA_STREAM, uri);
        shareWA.setPackage("com.whatsapp");
        shareWA.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareWA.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(shareWA, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            // Runs in finally, so for non-premium users the interstitial is shown whether or not
            // the share started, once it has loaded.
            if (premiumSetting.equals("non") && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Same as the targeted share above, with a caption and a different package. The interstitial
     * again runs in finally for non-premium users.
     */
    public void shareInstagram(View view) {
        Answers.getInstance().a(new ah()
                .a("Instagram").b("Instagram on Mirror"));

        topImage.endTouch();
        bottomImage.endTouch();
        thirdImage.endTouch();
        fourthImage.endTouch();
        clearStickerEditing();

        Uri uri = ImageSaver.getShareUri(this, ImageSaver.getBitmapFromView(frameLayout));

        Intent shareIG = new Intent(Intent.ACTION_SEND);
        shareIG.setType("image/*");
        shareIG.putExtra(Intent.EXTRA_STREAM, uri);
        shareIG.putExtra(Intent.EXTRA_TEXT, "#SquareEmoji");
        shareIG.setPackage("com.instagram.android");
        shareIG.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIG.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(shareIG, "Share photo"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        } finally {
            if (premiumSetting.equals("non") && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
}
