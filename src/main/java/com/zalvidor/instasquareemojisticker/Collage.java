/*
 * Hosts the collage editor. Two to four photos picked through ImagePickerActivity are loaded into
 * fixed image views, then arranged, filtered and decorated with stickers and text. The result is
 * saved or shared as one image drawn from canvasFrame. Photo bitmaps live in AppState slots, which
 * the loaders fill and which long-press drag-and-drop swaps; selectedPhoto and
 * AppState.selectedBitmap name the photo that filters act on. Toolbar handlers toggle panels so
 * that at most one shows, and filter previews are built on a worker thread and posted back to the
 * UI thread. Stickers are kept in an ordered list with one active sticker in edit mode, cleared
 * before every capture.
 */
package com.zalvidor.instasquareemojisticker;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.a.ah;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.zalvidor.instasquareemojisticker.Layview.DatumMode;
import com.zalvidor.instasquareemojisticker.Layview.RatioRelativeLayout;
import com.zalvidor.instasquareemojisticker.Layview.TouchImageView;
import com.zalvidor.instasquareemojisticker.adapter.CollageLayoutAdapter;
import com.zalvidor.instasquareemojisticker.adapter.EffectAdapter;
import com.zalvidor.instasquareemojisticker.adapter.FontAdapter;
import com.zalvidor.instasquareemojisticker.adapter.IconStickerAdapter;
import com.zalvidor.instasquareemojisticker.adapter.StickerAdapter;
import com.zalvidor.instasquareemojisticker.polypicker.ImagePickerActivity;
import com.zalvidor.instasquareemojisticker.polypicker.Options;
import com.zalvidor.instasquareemojisticker.util.DimenUtil;
import com.zalvidor.instasquareemojisticker.util.FilterItem;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.wysaid.nativePort.CGENativeLibrary;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class Collage extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the photo picker; onActivityResult treats a result that does not carry it
     * like a cancelled pick.
     */
    private final static int PICK_PHOTO_CODE = 1;
    private final static int READ_EXTERNAL_STORAGE_REQUEST = 100;
    private final static int WRITE_EXTERNAL_STORAGE_REQUEST = 101;
    /**
     * Set by the first back press that finds no panel open and cleared by a posted runnable after
     * 3000 ms; a second press while it is true exits.
     */
    private Boolean backPressed = false;
    /**
     * Starts at 0, so the first ratio tap lands on 1 (square); mainButton keeps it within 1..3
     * after that.
     */
    private int ratioIndex;

    private ProgressBar progressBar;

    /**
     * Stickers and text stickers are added to this frame, and it is the view drawn into a bitmap
     * for saving and sharing, so anything placed in it becomes part of the output.
     */
    RatioRelativeLayout canvasFrame;
    /**
     * Holds the two photo rows; its orientation decides whether the rows are stacked top to bottom
     * or placed side by side.
     */
    LinearLayout photoFrame;
    /**
     * Same view that the layout methods look up again as their local row1; photos are moved in and
     * out of it when a layout is chosen.
     */
    LinearLayout rowLayout1;
    /**
     * Second row; the layout methods clear and refill it, and hide it when every photo sits in the
     * first row.
     */
    LinearLayout rowLayout2;
    /**
     * Four fixed photo slots. Layout changes move these views between rows, but view N always
     * pairs with AppState.slotBitmapN and photoBitmapN.
     */
    com.zalvidor.instasquareemojisticker.Layview.TouchImageView photoView1;
    com.zalvidor.instasquareemojisticker.Layview.TouchImageView photoView2;
    com.zalvidor.instasquareemojisticker.Layview.TouchImageView photoView3;
    com.zalvidor.instasquareemojisticker.Layview.TouchImageView photoView4;
    /**
     * Label shown only while the effects panel is open; every branch that hides effectsRecycler
     * hides it too.
     */
    private TextView effectLabel;

    /**
     * Written by PhotoLoadTaskN on its background thread; only photoBitmap1 is read again, as the
     * source of every effect preview.
     */
    Bitmap photoBitmap1;
    Bitmap photoBitmap2;
    Bitmap photoBitmap3;
    Bitmap photoBitmap4;

    //Sticker View
    private com.zalvidor.instasquareemojisticker.Layview.StickerView activeSticker;
    /**
     * Every sticker on the canvas, in add order. onBringToFront moves an entry to the end,
     * onDelete removes it, and deselectStickers walks the whole list before each capture;
     * activeSticker above is the one sticker currently in edit mode.
     */
    List<com.zalvidor.instasquareemojisticker.Layview.StickerView> stickers = new ArrayList<>();

    //Text panel
    LinearLayout textPanel;
    /**
     * Sub-panel of the text panel opened by the textSetb button; opening any other text sub-panel
     * hides it.
     */
    LinearLayout textSetPanel;
    /**
     * Its progress is read as a text size in sp with 20 as the floor; see textSizeListener.
     */
    SeekBar textSizeSeekBar;
    /**
     * The editor's rendered look (typeface, colour, bubble background, shadow and size) is what
     * textCanDone copies into a text sticker, so every text option acts on this view.
     */
    EditText textEditor;

    /**
     * Panel lists toggled by mainButton and textSetOpen; their adapters are rebuilt each time the
     * matching button is pressed, not kept between taps.
     */
    RecyclerView collageRecycler;
    RecyclerView stickerAllRecycler;
    RecyclerView stickerIconRecycler;
    RecyclerView effectsRecycler;
    RecyclerView fontRecycler;
    RecyclerView colorRecycler;
    RecyclerView bubbleRecycler;

    /**
     * Replaced for every sticker category in showStickerCategory; bindHeadStickerListener attaches
     * to whichever adapter is current at the time.
     */
    StickerAdapter stickerAdapter;
    /**
     * Text colours and bubbles reuse StickerAdapter; the int its listener reports is the tapped
     * array entry, which setTextColor and setBubbleStyle match against drawable ids.
     */
    StickerAdapter colorAdapter;
    StickerAdapter bubbleAdapter;
    IconStickerAdapter iconStickerAdapter;
    CollageLayoutAdapter collageLayoutAdapter;
    FontAdapter fontAdapter;

    /**
     * A button's selected state marks which panel is open; each handler that opens or closes a
     * panel updates the matching button in the same step.
     */
    Button collageButton;
    Button stickerButton;
    Button effectButton;
    Button textButton;
    Button textColorButton;
    Button textFontButton;
    Button textSetButton;
    Button textSizeButton;
    Button textBubbleButton;

    /**
     * Filled by buildFilterList and handed to EffectAdapter; each entry's name is the key
     * applyFilter switches on.
     */
    private List<FilterItem> filters = new ArrayList<>();
    EffectAdapter effectAdapter;
    /**
     * Photo view chosen by the last long press; it stays null until then, which applyFilter treats
     * as no selection.
     */
    TouchImageView selectedPhoto;

    /**
     * Read once in onCreate. "non" loads ads and allows interstitials, and "premium" hides the
     * banner.
     */
    String premiumSetting;

    /**
     * Created only in initAds, which runs only when premiumSetting is "non"; each use tests
     * premiumSetting first, so premium users never reach it.
     */
    com.google.android.gms.ads.InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers Crashlytics through Fabric before the layout is set, so the later logException
        // calls in the share methods have a reporter.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_collage);

        // Starting typeface; setFontStyle loads the same asset for f_friday, so choosing that font
        // returns the editor to its initial look.
        Typeface bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
        textEditor = findViewById(R.id.editText);
        textEditor.setTypeface(bubbleTextTypeface);

        progressBar = findViewById(R.id.progressBar);

        canvasFrame = findViewById(R.id.frame);
        photoFrame = findViewById(R.id.frame1);

        rowLayout1 = findViewById(R.id.rak1);
        rowLayout2 = findViewById(R.id.rak2);
        photoView1 = findViewById(R.id.imageView1);
        photoView2 = findViewById(R.id.imageView2);
        photoView3 = findViewById(R.id.imageView3);
        photoView4 = findViewById(R.id.imageView4);

        // A long press selects the photo for filters and starts a drag in one step. selectedBitmap
        // and selectedPhoto are set before the drag so that SwapDragListener can rely on
        // selectedBitmap being the dragged view's slot bitmap.
        photoView1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppState.selectedBitmap = AppState.slotBitmap1;
                selectedPhoto = photoView1;

                // The clip data is empty; the dragged view travels as the local state, which is
                // the only thing SwapDragListener reads from the event.
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(photoView1);
                // startDragAndDrop from API 24 and the older startDrag below it take the same
                // arguments; only the method name differs.
                if (Build.VERSION.SDK_INT >= 24) {
                    photoView1.startDragAndDrop(data, shadowBuilder, photoView1, 0);
                } else {
                    photoView1.startDrag(data, shadowBuilder, photoView1, 0);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        // Same selection and drag as the first slot, using slot 2's bitmap and view.
        photoView2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppState.selectedBitmap = AppState.slotBitmap2;
                selectedPhoto = photoView2;

                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(photoView2);
                if (Build.VERSION.SDK_INT >= 24) {
                    photoView2.startDragAndDrop(data, shadowBuilder, photoView2, 0);
                } else {
                    photoView2.startDrag(data, shadowBuilder, photoView2, 0);
                }
                return true;
            }
        });
        // Slot 3 version of the long-press handler.
        photoView3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppState.selectedBitmap = AppState.slotBitmap3;
                selectedPhoto = photoView3;

                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(photoView3);
                if (Build.VERSION.SDK_INT >= 24) {
                    photoView3.startDragAndDrop(data, shadowBuilder, photoView3, 0);
                } else {
                    photoView3.startDrag(data, shadowBuilder, photoView3, 0);
                }
                return true;
            }
        });
        // Slot 4 version of the long-press handler.
        photoView4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppState.selectedBitmap = AppState.slotBitmap4;
                selectedPhoto = photoView4;

                ClipData data = ClipData.newPlainText("","");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(photoView4);
                if (Build.VERSION.SDK_INT >= 24){
                    photoView4.startDragAndDrop(data, shadowBuilder, photoView4, 0);
                }else{
                    photoView4.startDrag(data, shadowBuilder, photoView4, 0);

                }
                return true;
            }
        });
        // Each view gets its own listener instance. The listener tells slots apart by comparing
        // the event's views with the photoView fields, so one class serves all four.
        photoView1.setOnDragListener(new SwapDragListener());
        photoView2.setOnDragListener(new SwapDragListener());
        photoView3.setOnDragListener(new SwapDragListener());
        photoView4.setOnDragListener(new SwapDragListener());

        // These lists start with the visibility set in the layout; mainButton and onBackPressed
        // read that visibility to decide whether a tap opens or closes a panel.
        collageRecycler = findViewById(R.id.recycler_collage);
        stickerAllRecycler = findViewById(R.id.recycler_sticker_all);
        stickerIconRecycler = findViewById(R.id.recycler_sticker_ic);
        effectsRecycler = findViewById(R.id.recycler_effects);
        fontRecycler = findViewById(R.id.recycler_font_typeface);
        colorRecycler = findViewById(R.id.recycler_font_color);
        bubbleRecycler = findViewById(R.id.recycler_font_bubble);

        textPanel = findViewById(R.id.text_sec);
        textSetPanel = findViewById(R.id.textSet_sec);

        effectLabel = findViewById(R.id.textView6);

        collageButton = findViewById(R.id.collage_b);
        stickerButton = findViewById(R.id.sticker_b);
        effectButton = findViewById(R.id.effect_b);
        textButton = findViewById(R.id.text_b);
        textBubbleButton = findViewById(R.id.textBubbleb);
        textColorButton = findViewById(R.id.textColB);
        textFontButton = findViewById(R.id.textFontb);
        textSetButton = findViewById(R.id.textSetb);
        textSizeButton = findViewById(R.id.textsizeb);

        textSizeSeekBar = findViewById(R.id.seekBarSize);
        // The bar covers 0..100 in steps of 1, but textSizeListener clamps anything up to 20 to 20
        // sp.
        textSizeSeekBar.setMax(100);
        textSizeSeekBar.setKeyProgressIncrement(1);
        // The starting progress is set before the listener is attached, so it does not resize the
        // editor; the editor keeps its layout text size until the bar is moved.
        textSizeSeekBar.setProgress(30);
        textSizeSeekBar.setOnSeekBarChangeListener(textSizeListener);

        Intent intent = getIntent();
        // Only the presence of the extra is tested; its value is not read here. Without it no
        // picker opens and the photo slots stay empty.
        if (intent.hasExtra("imagePath")){

            // Below KitKat the picker opens directly with the same options pickImage uses; from
            // KitKat on, pickImage first checks storage permissions. Either way at most four
            // photos can be chosen.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                Intent pickerIntent = new Intent(Collage.this, ImagePickerActivity.class);
                Options options = new Options.PickerOptionsBuilder()
                        .setTextColor(R.color.white)
                        .setBackgroundColor(R.color.blue)
                        .setMaxCount(4)
                        .build();
                ImagePickerActivity.setOptions(options);
                startActivityForResult(pickerIntent, PICK_PHOTO_CODE);

            }else{
                pickImage();
            }
        }
        // Any stored value other than "non" or "premium" neither loads ads nor hides the banner.
        SharedPreferences sharedPref = getSharedPreferences("com.zalvidor.instasquareemojisticker.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        premiumSetting = sharedPref.getString("PREMIUM_SETTING", "non");

        com.google.android.gms.ads.AdView adView = findViewById(R.id.adView);
        if (premiumSetting.equals("non")) {
            // initAds builds its requests on this worker thread and posts the actual loads, and
            // the effectPanelState update, back to the UI thread.
            Thread adThread = new Thread() {
                @Override
                public void run() {
                    //load ads
                    initAds();
                }
            };
            adThread.start();
        }else if(premiumSetting.equals("premium")){
            adView.setVisibility(View.GONE);
        }
        // Filter rules that name an image file, such as the "@adjust lut" rules in applyFilter,
        // get that image through imageLoadCallback, which opens it from the app assets. The second
        // argument is passed back to the callback as arg.
        CGENativeLibrary.setLoadImageCallback(imageLoadCallback, null);
    }

    public void save(View view){
        savePerm();

    }
    /**
     * Checks both storage permissions. With them it captures and saves; without them it asks, and
     * EasyPermissions calls this method again once request 101 is granted.
     */
    @AfterPermissionGranted(WRITE_EXTERNAL_STORAGE_REQUEST)
    public void savePerm() {

        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Edit frames are turned off before the capture so handles and borders are not drawn
            // into the saved image.
            deselectStickers();
            progressBar.setVisibility(View.VISIBLE);
            // The capture draws views, so it happens here on the UI thread; only the file write
            // moves to the worker.
            final Bitmap canvas = ImageSaver.getBitmapFromView(canvasFrame);

            // The worker runs showSaveDialog, which also hides progressBar once the dialog step is
            // posted.
            Thread saveThread = new Thread() {
                @Override
                public void run() {
                    showSaveDialog(canvas);
                }
            };saveThread.start();



            // Logs a save event to Answers as soon as the save starts, before the write has
            // finished.
            Answers.getInstance().a(new ah()
                            .a("Saving")
                            .b("Saving on Collage")
            );
        } else {
            // EasyPermissions shows the rationale string; the result returns through
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, "Write storage permission access is required to save image on gallery.",
                    WRITE_EXTERNAL_STORAGE_REQUEST, perms);
        }
    }
    /**
     * Writes the canvas, captured by savePerm on the UI thread, to storage and notifies the gallery
     * on the calling thread, then posts the confirmation dialog.
     */
    private void showSaveDialog(Bitmap canvas){
        ImageSaver.saveToGallery(canvas, this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder saveDialog = new AlertDialog.Builder(Collage.this);
                saveDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The && short-circuits, so interstitialAd, which stays null for premium
                        // users, is read only when premiumSetting is "non". An ad that has not
                        // finished loading is skipped, not waited for.
                        if (premiumSetting.equals("non") && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }
                    }
                });
                saveDialog.setMessage(R.string.dialog_message)
                        .setTitle(R.string.dialog_title2)
                        .setIcon(R.drawable.emo_16);
                AlertDialog dialog = saveDialog.create();
                // Showing a dialog for an activity that is finishing would fail, so it is skipped
                // then; progressBar is still hidden below either way.
                if (!isFinishing()) {
                    dialog.show();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * onClick target shared by the main toolbar buttons; the view id chooses the panel. Stickers
     * are deselected first. The horizontal layoutManager is made on each call, though only the
     * sticker and collage cases attach it.
     */
    public void mainButton(View view) {
        deselectStickers();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        switch(view.getId()){
            case R.id.sticker_b:
                // The icon adapter and its listener are rebuilt on every tap, including the tap
                // that closes the panel.
                stickerIconRecycler.setHasFixedSize(true);
                stickerIconRecycler.setLayoutManager(layoutManager);
                iconStickerAdapter = new IconStickerAdapter(Resources.stickerIcons);
                stickerIconRecycler.setAdapter(iconStickerAdapter);
                bindIconStickerListener();

                // The icon row and the sticker grid toggle together, keyed on the icon row's
                // visibility. Opening them closes the collage and effects panels and unselects
                // their buttons.
                if (stickerIconRecycler.getVisibility() == View.VISIBLE) {
                    stickerIconRecycler.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    stickerButton.setSelected(false);
                }
                else {
                    stickerIconRecycler.setVisibility(View.VISIBLE);
                    stickerAllRecycler.setVisibility(View.VISIBLE);
                    collageRecycler.setVisibility(View.GONE);
                    effectsRecycler.setVisibility(View.GONE);
                    effectLabel.setVisibility(View.GONE);
                    stickerButton.setSelected(true);
                    effectButton.setSelected(false);
                    collageButton.setSelected(false);
                }
                break;

            case R.id.collage_b:
                collageRecycler.setHasFixedSize(true);
                collageRecycler.setLayoutManager(layoutManager);

                CollageLayoutAdapter.CollageLayoutClickListener collageLayoutClickListener;
                // AppState.photoCount comes from onActivityResult. Each count gets its own layout
                // list and click handler, whose position goes to the matching set...PhotoLayout
                // method; other counts leave the previous adapter in place.
                if (AppState.photoCount == 2) {
                    collageLayoutAdapter = new CollageLayoutAdapter(Resources.collageLayouts2);
                    collageRecycler.setAdapter(collageLayoutAdapter);

                    collageLayoutClickListener = new CollageLayoutAdapter.CollageLayoutClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            setTwoPhotoLayout(position);
                        }
                    };
                    collageLayoutAdapter.setOnItemClickListener(collageLayoutClickListener);
                } else if (AppState.photoCount == 3) {
                    collageLayoutAdapter = new CollageLayoutAdapter(Resources.collageLayouts3);
                    collageRecycler.setAdapter(collageLayoutAdapter);

                    collageLayoutClickListener = new CollageLayoutAdapter.CollageLayoutClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            setThreePhotoLayout(position);
                        }
                    };
                    collageLayoutAdapter.setOnItemClickListener(collageLayoutClickListener);
                } else if (AppState.photoCount == 4) {
                    collageLayoutAdapter = new CollageLayoutAdapter(Resources.collageLayouts4);
                    collageRecycler.setAdapter(collageLayoutAdapter);

                    collageLayoutClickListener = new CollageLayoutAdapter.CollageLayoutClickListener() {
                        @Override
                        public void onClick(View view, int position) {
                            setFourPhotoLayout(position);
                        }
                    };
                    collageLayoutAdapter.setOnItemClickListener(collageLayoutClickListener);
                }

                // Toggles the collage list; opening it hides the sticker and effects panels so
                // only one main panel shows.
                if (collageRecycler.getVisibility() == View.VISIBLE) {
                    collageRecycler.setVisibility(View.GONE);
                    collageButton.setSelected(false);
                }
                else{
                    collageRecycler.setVisibility(View.VISIBLE);
                    effectsRecycler.setVisibility(View.GONE);
                    effectLabel.setVisibility(View.GONE);
                    stickerAllRecycler.setVisibility(View.GONE);
                    stickerIconRecycler.setVisibility(View.GONE);
                    collageButton.setSelected(true);
                    stickerButton.setSelected(false);
                    effectButton.setSelected(false);
                }
                break;

            case R.id.effect_b:

                // effectPanelState 1 means the previews are not built yet. A worker builds them,
                // initEffectPanel shows the list itself, and the state becomes 2 so later taps
                // just toggle. Example: the first tap builds and shows, the second hides, the
                // third shows again. Only initAds and onBackPressed in this class set the state
                // back to 1.
                if (AppState.effectPanelState==1){
                    progressBar.setVisibility(View.VISIBLE);
                    Thread effectPanelThread = new Thread(){
                        @Override
                        public void run(){
                        initEffectPanel();
                        }
                    };effectPanelThread.start();
                    // Set right after the worker starts, so a second tap during the build goes to
                    // the toggle branch instead of starting another build.
                    AppState.effectPanelState = 2;

                }else {
                    if (effectsRecycler.getVisibility() == View.VISIBLE) {
                        effectsRecycler.setVisibility(View.GONE);
                        effectLabel.setVisibility(View.GONE);
                        effectButton.setSelected(false);
                        // This break leaves the switch early, so a closing tap skips the
                        // show-panel steps below.
                        break;
                    }
                    effectsRecycler.setVisibility(View.VISIBLE);
                }
                // Reached both after starting a build and when reopening the list; the label and
                // buttons are set here even while the build is still running.
                effectLabel.setVisibility(View.VISIBLE);
                stickerIconRecycler.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                collageRecycler.setVisibility(View.GONE);
                effectButton.setSelected(true);
                collageButton.setSelected(false);
                stickerButton.setSelected(false);
                break;

            // The panel toggles, but showTextInput runs either way, so focus and a keyboard
            // request happen even on the tap that closes the panel.
            case R.id.text_b:
                if (textPanel.getVisibility() == View.VISIBLE) {
                    textPanel.setVisibility(View.GONE);
                } else {
                    textPanel.setVisibility(View.VISIBLE);
                }
                showTextInput();

                stickerIconRecycler.setVisibility(View.GONE);
                effectsRecycler.setVisibility(View.GONE);
                effectLabel.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                collageRecycler.setVisibility(View.GONE);
                textEditor.setCursorVisible(true);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);
                collageButton.setSelected(false);

                // All four photo views are reset on every text tap, whether it opens or closes the
                // panel.
                photoView1.reset();
                photoView2.reset();
                photoView3.reset();
                photoView4.reset();
                break;

            // Closes every main panel, then advances the ratio. Example: ratioIndex 0 becomes 1
            // and gives 10:10, 2 gives 12:10, 3 gives 10:12, and a fourth tap reaches 4, which
            // wraps back to 1.
            case R.id.ratio_b:

                collageRecycler.setVisibility(View.GONE);
                collageButton.setSelected(false);
                stickerIconRecycler.setVisibility(View.GONE);
                stickerAllRecycler.setVisibility(View.GONE);
                stickerButton.setSelected(false);
                effectsRecycler.setVisibility(View.GONE);
                effectLabel.setVisibility(View.GONE);
                effectButton.setSelected(false);

                ratioIndex++;
                if(ratioIndex > 3) ratioIndex = 1;

                if (ratioIndex==1){
                    canvasFrame.setRatio(DatumMode.DATUM_WIDTH, 10, 10);//square ratio
                }else if (ratioIndex==2){
                    canvasFrame.setRatio(DatumMode.DATUM_WIDTH, 12, 10);//landscape ratio
                }else if (ratioIndex==3){
                    canvasFrame.setRatio(DatumMode.DATUM_WIDTH, 10, 12);//portrait ratio
                }

                break;
        }

    }
    //Effect Panel Listener
    public void applyFilter(String filterCategory) {

    // Called with the name of the tapped FilterItem. Both selectedPhoto and
    // AppState.selectedBitmap come from a long press, so before the first long press the user gets
    // a hint instead of a filter.
    if (AppState.selectedBitmap == null || selectedPhoto == null) {
        showToast("Long Touch Image for effect or swap");
    } else {
        // Each case builds a FilterTask with the target view, the shared progressBar and a rule
        // string, and runs it on AppState.selectedBitmap. Every filter therefore starts from the
        // stored bitmap, not from whatever the view shows now. A new task is made per tap because
        // an AsyncTask instance can run only once.
        FilterEffects.FilterTask filterTask;
        switch (filterCategory) {
            // "Original" runs no rule; it puts the stored bitmap straight back into the view,
            // synchronously on the UI thread.
            case "Original":
                selectedPhoto.setImageBitmap(AppState.selectedBitmap);
                break;
            // Case labels must equal the names given in buildFilterList; a name with no case does
            // nothing.
            case "Selfie_1":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@beautify face 1.2 720 1280 @adjust hue 6.03884 @adjust saturation 1.04");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "Selfie_2":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@beautify face 1.2 720 1280 @adjust saturation 1.12 @adjust shadowhighlight -53 5 @adjust level 0.07 1 1.13 @adjust hue 0.0349066");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "Selfie_3":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@beautify face 1 720 1280 @curve R(0, 0)(149, 145)(255, 255)G(0, 0)(149, 145)(255, 255)B(0, 0)(149, 145)(255, 255) @pixblend colordodge 0.937 0.482 0.835 1 20");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "Selfie_4":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@beautify face 1.2 720 1280 @adjust whitebalance -0.15 1 @adjust shadowhighlight -67 0 @adjust level 0 1 1.13");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "Selfie_5":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@beautify face 1.2 720 1280 @adjust hue 5.95157 @adjust hsl 0.05 0.21 0.02");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "Selfie_6":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@beautify face 1 720 1280 @curve R(3, 0)(23, 29)(83, 116)(167, 206)(255, 255)G(5, 0)(56, 64)(160, 189)(255, 255)B(3, 0)(48, 49)(142, 167)(248, 255)");
                filterTask.execute(AppState.selectedBitmap);
                break;
            case "Selfie_7":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@beautify face 1 720 1280 @curve R(9, 0)(49, 62)(124, 155)(218, 255)G(10, 0)(30, 33)(137, 169)(223, 255)B(10, 0)(37, 45)(96, 122)(150, 182)(221, 255)");
                filterTask.execute(AppState.selectedBitmap);
                break;
            case "Selfie_8":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@beautify face 1 720 1280 @curve B(0, 0)(68, 72)(149, 184)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20");
                filterTask.execute(AppState.selectedBitmap);
                break;
            case "Selfie_9":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@beautify face 1 720 1280 @curve B(0, 0)(70, 87)(140, 191)(255, 255) @pixblend pinlight 0.247 0.49 0.894 1 20");
                filterTask.execute(AppState.selectedBitmap);
                break;
            case "Selfie_10":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@beautify face 1 720 1280 @adjust lut lookup_amatorka.png");
                filterTask.execute(AppState.selectedBitmap);

                break;

            // Rules that name an image file are resolved through imageLoadCallback, so the named
            // file has to exist in assets; if it cannot be opened the callback returns null.
            case "A1":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@adjust lut apple.jpg");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "A2":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@adjust lut lookup_miss_etikate.png");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "A3":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@curve R(0, 0)(43, 77)(56, 104)(100, 166)(255, 255)G(0, 0)(35, 53)(255, 255)B(0, 0)(110, 123)(255, 212)");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "A4":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@curve R(48, 56)(82, 129)(130, 206)(214, 255)G(7, 37)(64, 111)(140, 190)(232, 220)B(2, 97)(114, 153)(229, 172)");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "A5":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@curve R(0, 4)(255, 244)G(0, 0)(255, 255)B(0, 84)(255, 194)");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "A6":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@adjust hsv -0.5 -0.5 -0.5 -0.5 -0.5 -0.5 @curve R(0, 0)(129, 148)(255, 255)G(0, 0)(92, 77)(175, 189)(255, 255)B(0, 0)(163, 144)(255, 255)");
                filterTask.execute(AppState.selectedBitmap);
                break;
            case "A7":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@curve R(4, 35)(65, 82)(117, 148)(153, 208)(206, 255)G(13, 5)(74, 78)(109, 144)(156, 201)(250, 250)B(6, 37)(93, 104)(163, 184)(238, 222)(255, 237) @adjust hsv -0.2 -0.2 -0.44 -0.2 -0.2 -0.2");
                filterTask.execute(AppState.selectedBitmap);
                break;
            case "A8":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@adjust lut time.jpg");
                filterTask.execute(AppState.selectedBitmap);
                break;
            case "A9":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@adjust lut young.png");
                filterTask.execute(AppState.selectedBitmap);
                break;
            case "A10":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@curve R(0, 0)(152, 183)(255, 255)G(0, 0)(161, 133)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40");
                filterTask.execute(AppState.selectedBitmap);

                break;
            case "A11":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@curve R(0, 0)(96, 61)(154, 177)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40");
                filterTask.execute(AppState.selectedBitmap);
                break;
            case "A12":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@vigblend mix 10 10 30 255 91 0 1.0 0.5 0.5 3 @curve R(0, 31)(35, 75)(81, 139)(109, 174)(148, 207)(255, 255)G(0, 24)(59, 88)(105, 146)(130, 171)(145, 187)(180, 214)(255, 255)B(0, 96)(63, 130)(103, 157)(169, 194)(255, 255)");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "80s":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@adjust hsv -0.4 -0.64 -1.0 -0.4 -0.88 -0.88 @curve R(0, 0)(119, 160)(255, 255)G(0, 0)(83, 65)(163, 170)(255, 255)B(0, 0)(147, 131)(255, 255)");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "1957":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@adjust saturation 0 @curve R(0, 49)(16, 44)(34, 56)(74, 120)(120, 185)(151, 223)(255, 255)G(0, 46)(34, 73)(85, 129)(111, 164)(138, 192)(170, 215)(255, 255)B(0, 77)(51, 101)(105, 143)(165, 182)(210, 213)(250, 229)");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "B&W_1":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@adjust lut once.jpg");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "B&W_2":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@adjust lut alone.png");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "B&W_3":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@adjust lut gray1978.png");
                filterTask.execute(AppState.selectedBitmap);
                break;

            case "B&W_S":
                filterTask = new FilterEffects.FilterTask(selectedPhoto, progressBar,
                        "@adjust saturation 0 @curve R(9, 13)(37, 13)(63, 23)(81, 43)(91, 58)(103, 103)(159, 239)(252, 242)G(3, 20)(29, 20)(56, 19)(77, 37)(107, 108)(126, 184)(137, 217)(150, 248)(182, 284)(255, 255)B(45, 17)(78, 51)(96, 103)(131, 202)(255, 255)");
                filterTask.execute(AppState.selectedBitmap);
                break;
        }
        }
    }

    /**
     * Called with the icon id reported by IconStickerAdapter. Each known id swaps in a new adapter
     * over that category's sticker array, shows the 3-column grid and sets its backdrop. An
     * unknown id only rebinds the listener to the current adapter.
     */
    public void showStickerCategory(int iconId) {

        stickerAllRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        stickerAllRecycler.setLayoutManager(layoutManager);

        switch (iconId){
            case R.drawable.sic_head:
                stickerAdapter = new StickerAdapter(Resources.headStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                // Color.parseColor reads #AARRGGBB here, so the first hex pair is the alpha of the
                // grid's backdrop.
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#EAD0D0D0"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_acuti:
                stickerAdapter = new StickerAdapter(Resources.acutiStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_bina:
                stickerAdapter = new StickerAdapter(Resources.binaStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                // Besides the sticker array, only the backdrop colour differs between cases; a few
                // categories get a dark backdrop and the rest a light one.
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_cimal:
                stickerAdapter = new StickerAdapter(Resources.cimalStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_cloud:
                stickerAdapter = new StickerAdapter(Resources.cloudStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_comic:
                stickerAdapter = new StickerAdapter(Resources.comicStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_cutes:
                stickerAdapter = new StickerAdapter(Resources.cutesStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_dino:
                stickerAdapter = new StickerAdapter(Resources.dinoStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_dog:
                stickerAdapter = new StickerAdapter(Resources.dogStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_emo:
                stickerAdapter = new StickerAdapter(Resources.emoStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_fatgirl:
                stickerAdapter = new StickerAdapter(Resources.fatgirlStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_girlemo:
                stickerAdapter = new StickerAdapter(Resources.girlemoStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_kitty:
                stickerAdapter = new StickerAdapter(Resources.kittyStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_meme:
                stickerAdapter = new StickerAdapter(Resources.memeStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_love:
                stickerAdapter = new StickerAdapter(Resources.loveStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_pandacharac:
                stickerAdapter = new StickerAdapter(Resources.pandacharacStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_nemoji:
                stickerAdapter = new StickerAdapter(Resources.nemojiStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_noti:
                stickerAdapter = new StickerAdapter(Resources.notiStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#aa000000"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_sky:
                stickerAdapter = new StickerAdapter(Resources.skyStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_strike:
                stickerAdapter = new StickerAdapter(Resources.strikeStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_stud:
                stickerAdapter = new StickerAdapter(Resources.studStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            case R.drawable.sic_sushi:
                stickerAdapter = new StickerAdapter(Resources.sushiStickers);
                stickerAllRecycler.setAdapter(stickerAdapter);
                stickerAllRecycler.setVisibility(View.VISIBLE);
                stickerAllRecycler.setBackgroundColor(Color.parseColor("#AADDDDDD"));
                bindHeadStickerListener();
                break;
            // Unknown ids keep the current adapter, which must already exist because the listener
            // is attached to it.
            default:
                bindHeadStickerListener();
                break;
        }
    }
    /**
     * Looks up the same editor as textEditor and focuses it before asking for the keyboard, since
     * the input method shows for the focused view; SHOW_IMPLICIT lets the system decline. Every
     * text sub-panel is then closed and its button cleared, so the panel always opens at the plain
     * input.
     */
    public void showTextInput() {
        EditText editText = findViewById(R.id.editText);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
        bubbleRecycler.setVisibility(View.GONE);
        colorRecycler.setVisibility(View.GONE);
        fontRecycler.setVisibility(View.GONE);
        textSizeSeekBar.setVisibility(View.GONE);
        textSetPanel.setVisibility(View.GONE);

        textBubbleButton.setSelected(false);
        textFontButton.setSelected(false);
        textColorButton.setSelected(false);
        textSizeButton.setSelected(false);
        textSetButton.setSelected(false);
    }

    /**
     * Position 0 puts the two photos side by side and 1 stacks them; any other position returns
     * before anything changes. Only the two views and row1 are touched, because two photos live in
     * the first row.
     */
    public void setTwoPhotoLayout(int selectedLayout) {
        LinearLayout row1 = findViewById(R.id.rak1);
        LinearLayout.LayoutParams row1Params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams view1Params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams view2Params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        // getDimension returns pixels as a float, and each use truncates it to int. Example: 4.5
        // px gives a margin of 4 on each facing edge, so the visible gap between photos is 8 px
        // while the outer edges get none.
        float space_between_photo = getResources().getDimension(R.dimen.collage_margin);

        switch(selectedLayout){
            case 0:
                // Only the edges that face the other photo get a margin.
                view1Params.setMargins(0,0,(int)space_between_photo,0);
                view2Params.setMargins((int)space_between_photo,0,0,0);
                photoView1.setLayoutParams(view1Params);
                photoView2.setLayoutParams(view2Params);
                row1.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case 1:
                view1Params.setMargins(0,0,0,(int)space_between_photo);
                view2Params.setMargins(0,(int)space_between_photo,0,0);
                photoView1.setLayoutParams(view1Params);
                photoView2.setLayoutParams(view2Params);
                row1.setOrientation(LinearLayout.VERTICAL);
                break;
            default:
                return;
        }
        // Row params are applied after the switch, so the default case, which returns early,
        // leaves row1 untouched.
        row1.setLayoutParams(row1Params);
    }

    /**
     * Rearranges three photos across row1 and rowLayout2 inside photoFrame. Cases 0 to 3 use both
     * rows, two photos in one and one in the other; cases 4 and 5 put all three in row1 and hide
     * rowLayout2. Unknown positions match no case and change nothing.
     */
    public void setThreePhotoLayout(int selectedLayout) {
        LinearLayout row1 = findViewById(R.id.rak1);
        RelativeLayout.LayoutParams row1Params = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams view1Params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams view2Params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams view3Params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams view3xParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams view4Params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        float space_between_photo = getResources().getDimension(R.dimen.collage_margin);

        switch(selectedLayout){
            // Two photos side by side on top, the third full width below.
            case 0:
                //3Layout_0
                photoFrame.setOrientation(LinearLayout.VERTICAL);
                photoFrame.setLayoutParams(row1Params);

                row1.setOrientation(LinearLayout.HORIZONTAL);
                row1.setLayoutParams(view1Params);

                // Both rows are emptied before any addView, because a view that still has a parent
                // cannot be added again; photoView3 may still sit in row1 after case 4 or 5.
                rowLayout2.removeAllViews();
                rowLayout2.setVisibility(View.VISIBLE);

                row1.removeAllViews();
                row1.addView(photoView1);
                row1.addView(photoView2);

                rowLayout2.addView(photoView3);

                view2Params.setMargins(0,0,(int)space_between_photo,(int)space_between_photo);
                view3Params.setMargins((int)space_between_photo,0,0,(int)space_between_photo);
                // view4Params has no weight, so the lone photo fills its row and the row's own
                // weight sets its share of the frame.
                view4Params.setMargins(0,(int)space_between_photo,0,0);
                photoView1.setLayoutParams(view2Params);
                photoView2.setLayoutParams(view3Params);
                photoView3.setLayoutParams(view4Params);
                break;

            // One photo on top, two side by side below.
            case 1:
                photoFrame.setOrientation(LinearLayout.VERTICAL);
                photoFrame.setLayoutParams(row1Params);

                rowLayout2.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout2.setLayoutParams(view1Params);

                rowLayout2.removeAllViews();
                rowLayout2.setVisibility(View.VISIBLE);

                row1.removeAllViews();
                row1.addView(photoView1);

                rowLayout2.addView(photoView2);
                rowLayout2.addView(photoView3);

                view2Params.setMargins(0,(int)space_between_photo,(int)space_between_photo,0);
                view3Params.setMargins((int)space_between_photo,(int)space_between_photo,0,0);
                view4Params.setMargins(0,0,0,(int)space_between_photo);
                photoView1.setLayoutParams(view4Params);
                photoView2.setLayoutParams(view2Params);
                photoView3.setLayoutParams(view3Params);
                break;

            // The frame turns horizontal: one photo on the left, two stacked on the right.
            case 2:
                photoFrame.setOrientation(LinearLayout.HORIZONTAL);
                photoFrame.setLayoutParams(row1Params);

                rowLayout2.setOrientation(LinearLayout.VERTICAL);
                rowLayout2.setLayoutParams(view1Params);

                rowLayout2.removeAllViews();
                rowLayout2.setVisibility(View.VISIBLE);

                row1.removeAllViews();
                row1.addView(photoView1);

                rowLayout2.addView(photoView2);
                rowLayout2.addView(photoView3);

                view2Params.setMargins((int)space_between_photo,0,0,(int)space_between_photo);
                view3Params.setMargins((int)space_between_photo,(int)space_between_photo,0,0);
                view4Params.setMargins(0,0,(int)space_between_photo,0);
                photoView1.setLayoutParams(view4Params);
                photoView2.setLayoutParams(view2Params);
                photoView3.setLayoutParams(view3Params);
                break;

            // Two photos stacked on the left, the third on the right.
            case 3:
                //3Layout_1
                photoFrame.setOrientation(LinearLayout.HORIZONTAL);
                photoFrame.setLayoutParams(row1Params);

                row1.setOrientation(LinearLayout.VERTICAL);
                row1.setLayoutParams(view1Params);

                rowLayout2.removeAllViews();
                rowLayout2.setVisibility(View.VISIBLE);

                row1.removeAllViews();
                row1.addView(photoView1);
                row1.addView(photoView2);

                rowLayout2.addView(photoView3);

                view2Params.setMargins(0,0,(int)space_between_photo,(int)space_between_photo);
                view3Params.setMargins(0,(int)space_between_photo,(int)space_between_photo,0);
                view4Params.setMargins((int)space_between_photo,0,0,0);
                photoView1.setLayoutParams(view2Params);
                photoView2.setLayoutParams(view3Params);
                photoView3.setLayoutParams(view4Params);
                break;

            // All three photos stacked in row1; rowLayout2 is emptied and set GONE so it takes no
            // space.
            case 4:
                //3Layout_2
                row1.setOrientation(LinearLayout.VERTICAL);
                row1.setLayoutParams(view1Params);

                rowLayout2.removeAllViews();
                rowLayout2.setVisibility(View.GONE);

                row1.removeAllViews();
                row1.addView(photoView1);
                row1.addView(photoView2);
                row1.addView(photoView3);

                view2Params.setMargins(0,0,0,(int)space_between_photo);
                // The middle photo gets margins on both sides it shares with a neighbour.
                // view3xParams, with weight 1, keeps the last photo the same size as the other
                // two.
                view3Params.setMargins(0,(int)space_between_photo,0,(int)space_between_photo);
                view3xParams.setMargins(0,(int)space_between_photo,0,0);
                photoView1.setLayoutParams(view2Params);
                photoView2.setLayoutParams(view3Params);
                photoView3.setLayoutParams(view3xParams);
                break;

            // All three photos side by side in row1.
            case 5:
                row1.setOrientation(LinearLayout.HORIZONTAL);
                row1.setLayoutParams(view1Params);

                rowLayout2.removeAllViews();
                rowLayout2.setVisibility(View.GONE);

                row1.removeAllViews();
                row1.addView(photoView1);
                row1.addView(photoView2);
                row1.addView(photoView3);

                view2Params.setMargins(0,0,(int)space_between_photo,0);
                view3Params.setMargins((int)space_between_photo,0,(int)space_between_photo,0);
                view3xParams.setMargins((int)space_between_photo,0,0,0);
                photoView1.setLayoutParams(view2Params);
                photoView2.setLayoutParams(view3Params);
                photoView3.setLayoutParams(view3xParams);
                break;
        }
    }

    /**
     * Four-photo version. 0 is a 2x2 grid, 1 is one photo over three, 2 is three over one, 3 is
     * one beside three stacked, and 4 is three stacked beside one. Both rows are cleared before
     * refilling for the same single-parent reason as the three-photo layouts, and unknown
     * positions change nothing.
     */
    public void setFourPhotoLayout(int selectedLayout) {
        LinearLayout row1 = findViewById(R.id.rak1);
        RelativeLayout.LayoutParams row1Params = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams view1Params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams view2Params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams view3Params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams view4Params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams view5Params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        LinearLayout.LayoutParams view5xParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        float space_between_photo = getResources().getDimension(R.dimen.collage_margin);

        switch(selectedLayout){
            case 0:
                //Layout_0
                photoFrame.setOrientation(LinearLayout.VERTICAL);
                photoFrame.setLayoutParams(row1Params);

                row1.setOrientation(LinearLayout.HORIZONTAL);
                row1.setLayoutParams(view1Params);

                rowLayout2.setOrientation(LinearLayout.HORIZONTAL);
                // row1 and rowLayout2 share one params object with weight 1, so the two rows split
                // photoFrame evenly.
                rowLayout2.setLayoutParams(view1Params);

                rowLayout2.removeAllViews();
                row1.removeAllViews();
                row1.addView(photoView1);
                row1.addView(photoView2);

                rowLayout2.addView(photoView3);
                rowLayout2.addView(photoView4);

                // Each photo gets margins only on the sides that face another photo; the outer
                // edges of the grid stay flush.
                view2Params.setMargins(0,0,(int)space_between_photo,(int)space_between_photo);
                view3Params.setMargins((int)space_between_photo,0,0,(int)space_between_photo);
                view4Params.setMargins(0,(int)space_between_photo,(int)space_between_photo,0);
                view5Params.setMargins((int)space_between_photo,(int)space_between_photo,0,0);
                photoView1.setLayoutParams(view2Params);
                photoView2.setLayoutParams(view3Params);
                photoView3.setLayoutParams(view4Params);
                photoView4.setLayoutParams(view5Params);
                break;

            // One photo over three.
            case 1:
                //Layout_1
                photoFrame.setOrientation(LinearLayout.VERTICAL);
                photoFrame.setLayoutParams(row1Params);

                rowLayout2.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout2.setLayoutParams(view1Params);

                rowLayout2.removeAllViews();
                row1.removeAllViews();
                row1.addView(photoView1);

                rowLayout2.addView(photoView2);
                rowLayout2.addView(photoView3);
                rowLayout2.addView(photoView4);

                view2Params.setMargins(0,(int)space_between_photo,(int)space_between_photo,0);
                view3Params.setMargins((int)space_between_photo,(int)space_between_photo,(int)space_between_photo,0);
                view4Params.setMargins((int)space_between_photo,(int)space_between_photo,0,0);
                // view5xParams, which has no weight, goes to the lone photo.
                view5xParams.setMargins(0,0,0,(int)space_between_photo);
                photoView1.setLayoutParams(view5xParams);
                photoView2.setLayoutParams(view2Params);
                photoView3.setLayoutParams(view3Params);
                photoView4.setLayoutParams(view4Params);
                break;

            // Three photos on top, one below.
            case 2:
                //Layout_2
                photoFrame.setOrientation(LinearLayout.VERTICAL);
                photoFrame.setLayoutParams(row1Params);

                row1.setOrientation(LinearLayout.HORIZONTAL);
                row1.setLayoutParams(view1Params);

                rowLayout2.removeAllViews();

                row1.removeAllViews();
                row1.addView(photoView1);
                row1.addView(photoView2);
                row1.addView(photoView3);

                rowLayout2.addView(photoView4);

                view2Params.setMargins(0,0,(int)space_between_photo,(int)space_between_photo);
                view3Params.setMargins((int)space_between_photo,0,(int)space_between_photo,(int)space_between_photo);
                view4Params.setMargins((int)space_between_photo,0,0,(int)space_between_photo);
                view5xParams.setMargins(0,(int)space_between_photo,0,0);
                photoView1.setLayoutParams(view2Params);
                photoView2.setLayoutParams(view3Params);
                photoView3.setLayoutParams(view4Params);
                photoView4.setLayoutParams(view5xParams);
                break;

            // One photo on the left, three stacked on the right.
            case 3:
                //Layout_3
                photoFrame.setOrientation(LinearLayout.HORIZONTAL);
                photoFrame.setLayoutParams(row1Params);

                rowLayout2.setOrientation(LinearLayout.VERTICAL);
                rowLayout2.setLayoutParams(view1Params);

                rowLayout2.removeAllViews();

                row1.removeAllViews();
                row1.addView(photoView1);

                rowLayout2.addView(photoView2);
                rowLayout2.addView(photoView3);
                rowLayout2.addView(photoView4);

                view2Params.setMargins((int)space_between_photo,0,0,(int)space_between_photo);
                view3Params.setMargins((int)space_between_photo,(int)space_between_photo,0,(int)space_between_photo);
                view4Params.setMargins((int)space_between_photo,(int)space_between_photo,0,0);
                view5xParams.setMargins(0,0,(int)space_between_photo,0);
                photoView1.setLayoutParams(view5xParams);
                photoView2.setLayoutParams(view2Params);
                photoView3.setLayoutParams(view3Params);
                photoView4.setLayoutParams(view4Params);
                break;

            // Three photos stacked on the left, one on the right.
            case 4:
                //Layout_4
                photoFrame.setOrientation(LinearLayout.HORIZONTAL);
                photoFrame.setLayoutParams(row1Params);

                row1.setOrientation(LinearLayout.VERTICAL);
                row1.setLayoutParams(view1Params);

                rowLayout2.removeAllViews();

                row1.removeAllViews();
                row1.addView(photoView1);
                row1.addView(photoView2);
                row1.addView(photoView3);

                rowLayout2.addView(photoView4);

                view2Params.setMargins(0,0,(int)space_between_photo,(int)space_between_photo);
                view3Params.setMargins(0,(int)space_between_photo,(int)space_between_photo,(int)space_between_photo);
                view4Params.setMargins(0,(int)space_between_photo,(int)space_between_photo,0);
                view5xParams.setMargins((int)space_between_photo,0,0,0);
                photoView1.setLayoutParams(view2Params);
                photoView2.setLayoutParams(view3Params);
                photoView3.setLayoutParams(view4Params);
                photoView4.setLayoutParams(view5xParams);
                break;
        }
    }


    /**
     * Rerun by EasyPermissions after request 100 is granted. With both storage permissions it
     * opens the picker for up to four photos; otherwise it asks, and a denial that is not
     * permanent finishes the activity in onPermissionsDenied.
     */
    @AfterPermissionGranted(READ_EXTERNAL_STORAGE_REQUEST)
    public void pickImage() {

        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {

            Intent pickerIntent = new Intent(Collage.this, ImagePickerActivity.class);
            Options options = new Options.PickerOptionsBuilder()
                    .setTextColor(R.color.white)
                    .setBackgroundColor(R.color.blue)
                    .setMaxCount(4)
                    .build();
            // The options go through a static setter and must be set before the picker activity
            // starts.
            ImagePickerActivity.setOptions(options);
            startActivityForResult(pickerIntent, PICK_PHOTO_CODE);

        } else {
            EasyPermissions.requestPermissions(this, "read storage permission access is required to pick image on gallery.",
                    READ_EXTERNAL_STORAGE_REQUEST, perms);
        }
    }

    /**
     * Handles the picker result. A cancelled pick, a missing intent or another request code closes
     * the editor, since nothing would be on the canvas.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_PHOTO_CODE && resultCode == RESULT_OK && data != null) {
            // The extra key must match the one the picker writes; a missing array returns without
            // closing the editor.
            Parcelable[] parcelableUris = data.getParcelableArrayExtra("com.zalvidor.instasquareemojisticker.changer.nl.polypicker.extra.selected_image_uris");

            if (parcelableUris == null) {
                return;
            }
            Uri[] uris = new Uri[parcelableUris.length];
            // System.arraycopy checks each element's type at run time, so an entry that is not a
            // Uri throws ArrayStoreException rather than being skipped.
            System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);

            LinearLayout.LayoutParams twoViewLayout1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams twoViewLayout2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams threeViewLayout1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams threeViewLayout2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout.LayoutParams threeViewLayout3 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            float space_between_photo = getResources().getDimension(R.dimen.collage_margin);

            // A single photo closes the editor, while 2, 3 or 4 photos each load into their slots.
            // An empty array matches no branch and leaves everything as it is.
            if (uris.length == 1) {
                finish();
            } else if (uris.length == 2) {

                // Only each URI's path is used, so it must name a local file.
                File file1 = new File(uris[0].getPath());
                File file2 = new File(uris[1].getPath());
                // Each slot has its own task class, which writes its own photoBitmapN and AppState
                // slot. execute() uses the default serial executor, so the photos load one after
                // another.
                new PhotoLoadTask1(photoView1, progressBar).execute(file1);
                new PhotoLoadTask2(photoView2, progressBar).execute(file2);
                // Recorded for mainButton, which picks the layout list by this count.
                AppState.photoCount = uris.length;

                // The initial margins match layout 0 of setTwoPhotoLayout: side by side, with the
                // gap split between the facing edges.
                twoViewLayout1.setMargins(0, 0, (int) space_between_photo, 0);
                twoViewLayout2.setMargins((int) space_between_photo, 0, 0, 0);
                photoView1.setLayoutParams(twoViewLayout1);
                photoView2.setLayoutParams(twoViewLayout2);

                // With two photos the second row is hidden, so the first row fills the frame.
                rowLayout2.setVisibility(View.GONE);

            } else if (uris.length == 3) {

                File file1 = new File(uris[0].getPath());
                File file2 = new File(uris[1].getPath());
                File file3 = new File(uris[2].getPath());
                new PhotoLoadTask1(photoView1, progressBar).execute(file1);
                new PhotoLoadTask2(photoView2, progressBar).execute(file2);
                new PhotoLoadTask3(photoView3, progressBar).execute(file3);
                AppState.photoCount = uris.length;

                // Same arrangement as three-photo layout 0: two on top, one full width below.
                twoViewLayout1.setMargins(0, 0, (int) space_between_photo, (int) space_between_photo);
                twoViewLayout2.setMargins((int) space_between_photo, 0, 0, (int) space_between_photo);
                threeViewLayout3.setMargins(0, (int) space_between_photo, 0, 0);
                photoView1.setLayoutParams(twoViewLayout1);
                photoView2.setLayoutParams(twoViewLayout2);
                photoView3.setLayoutParams(threeViewLayout3);

                // photoView4 is hidden so the third photo has the second row to itself.
                photoView4.setVisibility(View.GONE);

            } else if (uris.length == 4) {

                File file1 = new File(uris[0].getPath());
                File file2 = new File(uris[1].getPath());
                File file3 = new File(uris[2].getPath());
                File file4 = new File(uris[3].getPath());
                new PhotoLoadTask1(photoView1, progressBar).execute(file1);
                new PhotoLoadTask2(photoView2, progressBar).execute(file2);
                new PhotoLoadTask3(photoView3, progressBar).execute(file3);
                new PhotoLoadTask4(photoView4, progressBar).execute(file4);
                AppState.photoCount = uris.length;

                // Same arrangement as four-photo layout 0, a 2x2 grid.
                twoViewLayout1.setMargins(0, 0, (int) space_between_photo, (int) space_between_photo);
                twoViewLayout2.setMargins((int) space_between_photo, 0, 0, (int) space_between_photo);
                threeViewLayout1.setMargins(0, (int) space_between_photo, (int) space_between_photo, 0);
                threeViewLayout2.setMargins((int) space_between_photo, (int) space_between_photo, 0, 0);
                photoView1.setLayoutParams(twoViewLayout1);
                photoView2.setLayoutParams(twoViewLayout2);
                photoView3.setLayoutParams(threeViewLayout1);
                photoView4.setLayoutParams(threeViewLayout2);
            }
        } else {
            finish();
        }
    }

    private void showToast(String message) {
        // Null and empty messages are skipped; TextUtils.isEmpty covers both.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        showToast("Next time, Please use back button to exit. Thank you, have a nice day");
    }

    @Override
    public void onBackPressed(){
        // Back first closes the open panel in a fixed order (text, collage, stickers, effects),
        // one per press. Only when none is open does the press count toward exit.
        if (textPanel.getVisibility() == View.VISIBLE) {
            textPanel.setVisibility(View.GONE);

            // Closing the text panel resets the photo views, as the text button does.
            photoView1.reset();
            photoView2.reset();
            photoView3.reset();
            photoView4.reset();

        }
        else if (collageRecycler.getVisibility() == View.VISIBLE) {
            collageRecycler.setVisibility(View.GONE);
            collageButton.setSelected(false);
        }else if (stickerIconRecycler.getVisibility() == View.VISIBLE) {
            stickerIconRecycler.setVisibility(View.GONE);
            stickerAllRecycler.setVisibility(View.GONE);
            stickerButton.setSelected(false);
        }else if (effectsRecycler.getVisibility() == View.VISIBLE) {
            effectsRecycler.setVisibility(View.GONE);
            effectLabel.setVisibility(View.GONE);
            effectButton.setSelected(false);
        }else{
            // Second press within 3000 ms: effectPanelState goes back to 1, the activity finishes,
            // and System.exit(0) ends the process, so the next start rebuilds the previews.
            if (backPressed) {
                AppState.effectPanelState=1;
                finish();
                System.exit(0);
                return;
            }
            showToast("Press Again To Exit.");
            backPressed = true;
            // new Handler() binds to the current thread's looper, here the main thread, so the
            // reset of backPressed runs on the UI thread after 3000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    backPressed = false;
                }
            }, 3000);
        }
    }

    //bind Sticker button(add sticker to canvas)
    private void bindHeadStickerListener(){
        // Shared by every sticker category. Tapping a sticker adds it to the canvas and hides the
        // grid, leaving the icon row open for another pick.
        StickerAdapter.OnStickerClickListener stickerClickListener = new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onItemClick(View view, int resId) {
                addSticker(resId);
                stickerAllRecycler.setVisibility(View.GONE);
            }
        };
        stickerAdapter.setOnItemClickListener(stickerClickListener);
    }
    private void bindIconStickerListener(){
        // Tapping a category icon fills the grid with that category and marks the icon selected;
        // the previous icon's selected state is not cleared here.
        IconStickerAdapter.IconStickerClickListener stickerIconClickListener = new IconStickerAdapter.IconStickerClickListener() {
            @Override
            public void onItemClick(View view, int iconId) {
                showStickerCategory(iconId);
                view.setSelected(true);
            }
        };
        iconStickerAdapter.setOnItemClickListener(stickerIconClickListener);
    }

    private void addSticker(int resId) {
        // Each sticker view is added at full size over canvasFrame, and as the last child it sits
        // on top of every view added before it.
        final com.zalvidor.instasquareemojisticker.Layview.StickerView sticker = new com.zalvidor.instasquareemojisticker.Layview.StickerView(this);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        canvasFrame.addView(sticker, params);
        sticker.setImageResource(resId);

        // The list follows add order; deselectStickers and onBringToFront rely on it.
        stickers.add(sticker);

        // The sticker reports its own delete, select and bring-to-front actions through this
        // listener.
        sticker.setOperationListener(new com.zalvidor.instasquareemojisticker.Layview.StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                // Removed from both the list and the frame, so a deleted sticker is neither drawn
                // nor deselected later.
                stickers.remove(sticker);
                canvasFrame.removeView(sticker);
            }

            @Override
            public void onSelect(com.zalvidor.instasquareemojisticker.Layview.StickerView stickerView) {
                // Moves edit mode from the current active sticker to the tapped one; activeSticker
                // was set by setActiveSticker when the sticker was added, before any tap can reach
                // here.
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(com.zalvidor.instasquareemojisticker.Layview.StickerView sticker) {
                // Moves the sticker to the end of the list. Example: with [a, b, c], bringing a
                // forward gives [b, c, a], while c, already last, returns early. Only the list
                // order changes here.
                int currentIndex = stickers.indexOf(sticker);
                if (currentIndex == stickers.size() - 1) {
                    //already in the top.
                    return;
                }
                com.zalvidor.instasquareemojisticker.Layview.StickerView movedSticker = stickers.remove(currentIndex);
                // Adding at index size() appends, the same as add(movedSticker).
                stickers.add(stickers.size(), movedSticker);
            }
        });

        setActiveSticker(sticker);
    }

    private void setActiveSticker(com.zalvidor.instasquareemojisticker.Layview.StickerView sticker) {
        // Null only before the first sticker exists. Afterwards the previous sticker leaves edit
        // mode first, so at most one sticker is in edit mode through this path.
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = sticker;
        activeSticker.setInEdit(true);
    }

    private void deselectStickers() {
        // Every sticker leaves edit mode; this runs before each capture and before switching
        // panels, so edit frames are neither saved nor left active. activeSticker itself is not
        // changed.
        for (com.zalvidor.instasquareemojisticker.Layview.StickerView sticker : stickers) {
            sticker.setInEdit(false);
        }
    }

    /**
     * Loads photo 1 off the UI thread. The raw AsyncTask type makes params and result Object,
     * hence the casts. The WeakReferences mean the task does not keep the view or progress bar
     * alive if the screen goes away.
     */
    private class PhotoLoadTask1 extends AsyncTask {
        private final WeakReference<ImageView> imageRef;
        private final WeakReference<ProgressBar> progRef;

        PhotoLoadTask1(ImageView view, ProgressBar prog) {
            imageRef = new WeakReference<>(view);
            progRef = new WeakReference<>(prog);
        }

        /**
         * Requests a square of half the screen's shorter side and blocks on Glide's future.
         * Example: a 1080x2340 display asks for 540x540. An ExecutionException or
         * InterruptedException becomes null, which showPhoto treats as failure.
         */
        protected Bitmap loadPhoto(File... file) {
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                // Also kept in photoBitmap1, because initEffectPanel builds its preview thumbnail
                // from this bitmap.
                photoBitmap1 = Glide.with(Collage.this).asBitmap().load(Uri.fromFile(file[0])).submit(width/2, width/2).get();
                return photoBitmap1;
            } catch (ExecutionException | InterruptedException e) {
                return null;
            }
        }

        /**
         * Runs on the UI thread. A bitmap goes into the view and into AppState.slotBitmap1, but
         * only if the view is still reachable. Null shows an error toast and closes the editor, so
         * one failed photo ends the session.
         */
        protected void showPhoto(Bitmap bitmap) {
            if (bitmap != null) {
                final ImageView imageView = imageRef.get();
                final ProgressBar progRef = this.progRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    AppState.slotBitmap1 = bitmap;
                }
                if (progRef != null) {
                    // Every load task shows and hides the same shared progressBar.
                    progRef.setVisibility(View.GONE);
                }
            }
            if (bitmap == null) {
                showToast("An unknown error occurred. Please try again or pick other image..");
                finish();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadPhoto((File) objects[0]);
        }

        @Override
        protected void onPostExecute(Object object) {
            showPhoto((Bitmap) object);
        }

        @Override
        protected void onPreExecute() {
            ProgressBar progRef = this.progRef.get();
            if (progRef != null) {
                progRef.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Same as PhotoLoadTask1 for slot 2: writes photoBitmap2 and AppState.slotBitmap2.
     */
    private class PhotoLoadTask2 extends AsyncTask {
        private final WeakReference<ImageView> imageRef;
        private final WeakReference<ProgressBar> progRef;

        PhotoLoadTask2(ImageView view, ProgressBar prog) {
            imageRef = new WeakReference<>(view);
            progRef = new WeakReference<>(prog);
        }

        protected Bitmap loadPhoto(File... file) {
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                photoBitmap2 = Glide.with(Collage.this).asBitmap().load(Uri.fromFile(file[0])).submit(width/2, width/2).get();
                return photoBitmap2;
            } catch (ExecutionException | InterruptedException e) {
                return null;
            }
        }

        protected void showPhoto(Bitmap bitmap) {
            if (bitmap != null) {
                final ImageView imageView = imageRef.get();
                final ProgressBar progRef = this.progRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    // Slot 2's stored bitmap is what the long press and the swap listener read for
                    // this view.
                    AppState.slotBitmap2 = bitmap;
                }
                if (progRef != null) {
                    progRef.setVisibility(View.GONE);
                }
            }
            if (bitmap == null) {
                showToast("An unknown error occurred. Please try again or pick other image..");
                finish();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadPhoto((File) objects[0]);
        }

        @Override
        protected void onPostExecute(Object object) {
            showPhoto((Bitmap) object);
        }

        @Override
        protected void onPreExecute() {
            ProgressBar progRef = this.progRef.get();
            if (progRef != null) {
                progRef.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Same as PhotoLoadTask1 for slot 3: writes photoBitmap3 and AppState.slotBitmap3.
     */
    private class PhotoLoadTask3 extends AsyncTask {
        private final WeakReference<ImageView> imageRef;
        private final WeakReference<ProgressBar> progRef;

        PhotoLoadTask3(ImageView view, ProgressBar prog) {
            imageRef = new WeakReference<>(view);
            progRef = new WeakReference<>(prog);
        }

        protected Bitmap loadPhoto(File... file) {
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                photoBitmap3 = Glide.with(Collage.this).asBitmap().load(Uri.fromFile(file[0])).submit(width/2, width/2).get();
                return photoBitmap3;
            } catch (ExecutionException | InterruptedException e) {
                return null;
            }
        }

        protected void showPhoto(Bitmap bitmap) {
            if (bitmap != null) {
                final ImageView imageView = imageRef.get();
                final ProgressBar progRef = this.progRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    AppState.slotBitmap3 = bitmap;
                }
                if (progRef != null) {
                    progRef.setVisibility(View.GONE);
                }
            }
            if (bitmap == null) {
                showToast("An unknown error occurred. Please try again or pick other image..");
                finish();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadPhoto((File) objects[0]);
        }

        @Override
        protected void onPostExecute(Object object) {
            showPhoto((Bitmap) object);
        }

        @Override
        protected void onPreExecute() {
            ProgressBar progRef = this.progRef.get();
            if (progRef != null) {
                progRef.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Same as PhotoLoadTask1 for slot 4: writes photoBitmap4 and AppState.slotBitmap4.
     */
    private class PhotoLoadTask4 extends AsyncTask {
        private final WeakReference<ImageView> imageRef;
        private final WeakReference<ProgressBar> progRef;

        PhotoLoadTask4(ImageView view, ProgressBar prog) {
            imageRef = new WeakReference<>(view);
            progRef = new WeakReference<>(prog);
        }

        protected Bitmap loadPhoto(File... file) {
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                photoBitmap4 = Glide.with(Collage.this).asBitmap().load(Uri.fromFile(file[0])).submit(width/2, width/2).get();
                return photoBitmap4;
            } catch (ExecutionException | InterruptedException e) {
                return null;
            }
        }

        protected void showPhoto(Bitmap bitmap) {
            if (bitmap != null) {
                final ImageView imageView = imageRef.get();
                final ProgressBar progRef = this.progRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    AppState.slotBitmap4 = bitmap;
                }
                if (progRef != null) {
                    progRef.setVisibility(View.GONE);
                }
            }
            if (bitmap == null) {
                showToast("An unknown error occurred. Please try again or pick other image..");
                finish();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadPhoto((File) objects[0]);
        }

        @Override
        protected void onPostExecute(Object object) {
            showPhoto((Bitmap) object);
        }

        @Override
        protected void onPreExecute() {
            ProgressBar progRef = this.progRef.get();
            if (progRef != null) {
                progRef.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called off the UI thread. All previews are cut from photoBitmap1 as a square of 60 converted
     * by DimenUtil.dpToPx, so they depend on the first photo having loaded.
     */
    private void initEffectPanel() {
        // dpToPx returns a float; the cast truncates it to whole pixels.
        int thumbNailSize = (int) DimenUtil.dpToPx(getResources(), 60);
        AppState.thumbnail = ThumbnailUtils.extractThumbnail(photoBitmap1, thumbNailSize, thumbNailSize);

        // Every preview filter runs here, on the worker thread.
        buildFilterList();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Adapter, layout manager and click handler are created inside this UI-thread
                // runnable because RecyclerView may only be touched there.
                effectAdapter = new EffectAdapter(filters);
                LinearLayoutManager effectLayoutManager = new LinearLayoutManager(Collage.this, LinearLayoutManager.HORIZONTAL, false);

                effectsRecycler.setHasFixedSize(true);
                effectsRecycler.setLayoutManager(effectLayoutManager);
                effectsRecycler.setAdapter(effectAdapter);

                EffectAdapter.EffectClickListener effectClickListener = new EffectAdapter.EffectClickListener() {
                    @Override
                    public void onItemClick(View view, String filterCategory) {
                        // The preview's name picks the filter. view.setSelected marks the tapped
                        // preview, and earlier selections are not cleared here.
                        applyFilter(filterCategory);
                        view.setSelected(true);
                    }
                };
                effectAdapter.setOnItemClickListener(effectClickListener);
                effectsRecycler.setVisibility(View.VISIBLE);
                // The list is made visible here rather than in mainButton, since mainButton
                // returns before the previews exist.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Appends 29 previews without clearing the list. "Original" reuses the thumbnail itself, and
     * each other entry runs FilterEffects.applyFilter on AppState.thumbnail with a rule string.
     * The names must match applyFilter's case labels, since that is how a tap maps to the
     * full-size filter. In this class it is called only from initEffectPanel.
     */
    public void buildFilterList() {

        filters.add(new FilterItem("Original",AppState.thumbnail));
        filters.add(new FilterItem("Selfie_1",FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust hue 6.03884 @adjust saturation 1.04",AppState.thumbnail)));
        filters.add(new FilterItem("Selfie_2",FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust saturation 1.12 @adjust shadowhighlight -53 5 @adjust level 0.07 1 1.13 @adjust hue 0.0349066",AppState.thumbnail)));
        filters.add(new FilterItem("Selfie_3",FilterEffects.applyFilter("@curve R(0, 0)(149, 145)(255, 255)G(0, 0)(149, 145)(255, 255)B(0, 0)(149, 145)(255, 255) @pixblend colordodge 0.937 0.482 0.835 1 20",AppState.thumbnail)));
        filters.add(new FilterItem("Selfie_4",FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust whitebalance -0.15 1 @adjust shadowhighlight -67 0 @adjust level 0 1 1.13",AppState.thumbnail)));
        filters.add(new FilterItem("Selfie_5",FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust hue 5.95157 @adjust hsl 0.05 0.21 0.02",AppState.thumbnail)));
        filters.add(new FilterItem("Selfie_6",FilterEffects.applyFilter("@curve R(3, 0)(23, 29)(83, 116)(167, 206)(255, 255)G(5, 0)(56, 64)(160, 189)(255, 255)B(3, 0)(48, 49)(142, 167)(248, 255)",AppState.thumbnail)));
        filters.add(new FilterItem("Selfie_7",FilterEffects.applyFilter("@curve R(9, 0)(49, 62)(124, 155)(218, 255)G(10, 0)(30, 33)(137, 169)(223, 255)B(10, 0)(37, 45)(96, 122)(150, 182)(221, 255)",AppState.thumbnail)));
        filters.add(new FilterItem("Selfie_8",FilterEffects.applyFilter("@curve B(0, 0)(68, 72)(149, 184)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20",AppState.thumbnail)));
        filters.add(new FilterItem("Selfie_9",FilterEffects.applyFilter("@curve B(0, 0)(70, 87)(140, 191)(255, 255) @pixblend pinlight 0.247 0.49 0.894 1 20",AppState.thumbnail)));
        filters.add(new FilterItem("Selfie_10",FilterEffects.applyFilter("@adjust lut lookup_amatorka.png",AppState.thumbnail)));

        // Rules that name image files need imageLoadCallback to be registered, which onCreate does
        // before any panel opens.
        filters.add(new FilterItem("A1",FilterEffects.applyFilter("@adjust lut apple.jpg",AppState.thumbnail)));
        filters.add(new FilterItem("A2",FilterEffects.applyFilter("@adjust lut lookup_miss_etikate.png",AppState.thumbnail)));
        filters.add(new FilterItem("A3",FilterEffects.applyFilter("@curve R(0, 0)(43, 77)(56, 104)(100, 166)(255, 255)G(0, 0)(35, 53)(255, 255)B(0, 0)(110, 123)(255, 212)",AppState.thumbnail)));
        filters.add(new FilterItem("A4",FilterEffects.applyFilter("@curve R(48, 56)(82, 129)(130, 206)(214, 255)G(7, 37)(64, 111)(140, 190)(232, 220)B(2, 97)(114, 153)(229, 172)",AppState.thumbnail)));
        filters.add(new FilterItem("A5",FilterEffects.applyFilter("@curve R(0, 4)(255, 244)G(0, 0)(255, 255)B(0, 84)(255, 194)",AppState.thumbnail)));
        filters.add(new FilterItem("A6",FilterEffects.applyFilter("@adjust hsv -0.5 -0.5 -0.5 -0.5 -0.5 -0.5 @curve R(0, 0)(129, 148)(255, 255)G(0, 0)(92, 77)(175, 189)(255, 255)B(0, 0)(163, 144)(255, 255)",AppState.thumbnail)));
        filters.add(new FilterItem("A7",FilterEffects.applyFilter("@curve R(4, 35)(65, 82)(117, 148)(153, 208)(206, 255)G(13, 5)(74, 78)(109, 144)(156, 201)(250, 250)B(6, 37)(93, 104)(163, 184)(238, 222)(255, 237) @adjust hsv -0.2 -0.2 -0.44 -0.2 -0.2 -0.2",AppState.thumbnail)));
        filters.add(new FilterItem("A8",FilterEffects.applyFilter("@adjust lut time.jpg",AppState.thumbnail)));
        filters.add(new FilterItem("A9",FilterEffects.applyFilter("@adjust lut young.png",AppState.thumbnail)));
        filters.add(new FilterItem("A10",FilterEffects.applyFilter("@curve R(0, 0)(152, 183)(255, 255)G(0, 0)(161, 133)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40",AppState.thumbnail)));
        filters.add(new FilterItem("A11",FilterEffects.applyFilter("@curve R(0, 0)(96, 61)(154, 177)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40",AppState.thumbnail)));
        filters.add(new FilterItem("A12",FilterEffects.applyFilter("@vigblend mix 10 10 30 255 91 0 1.0 0.5 0.5 3 @curve R(0, 31)(35, 75)(81, 139)(109, 174)(148, 207)(255, 255)G(0, 24)(59, 88)(105, 146)(130, 171)(145, 187)(180, 214)(255, 255)B(0, 96)(63, 130)(103, 157)(169, 194)(255, 255)",AppState.thumbnail)));

        filters.add(new FilterItem("80s",FilterEffects.applyFilter("@adjust hsv -0.4 -0.64 -1.0 -0.4 -0.88 -0.88 @curve R(0, 0)(119, 160)(255, 255)G(0, 0)(83, 65)(163, 170)(255, 255)B(0, 0)(147, 131)(255, 255)",AppState.thumbnail)));
        filters.add(new FilterItem("1957",FilterEffects.applyFilter("@adjust saturation 0 @curve R(0, 49)(16, 44)(34, 56)(74, 120)(120, 185)(151, 223)(255, 255)G(0, 46)(34, 73)(85, 129)(111, 164)(138, 192)(170, 215)(255, 255)B(0, 77)(51, 101)(105, 143)(165, 182)(210, 213)(250, 229)",AppState.thumbnail)));

        filters.add(new FilterItem("B&W_1",FilterEffects.applyFilter("@adjust lut once.jpg",AppState.thumbnail)));
        filters.add(new FilterItem("B&W_2",FilterEffects.applyFilter("@adjust lut alone.png",AppState.thumbnail)));
        filters.add(new FilterItem("B&W_3",FilterEffects.applyFilter("@adjust lut gray1978.png",AppState.thumbnail)));
        filters.add(new FilterItem("B&W_S",FilterEffects.applyFilter("@adjust saturation 0 @curve R(9, 13)(37, 13)(63, 23)(81, 43)(91, 58)(103, 103)(159, 239)(252, 242)G(3, 20)(29, 20)(56, 19)(77, 37)(107, 108)(126, 184)(137, 217)(150, 248)(182, 284)(255, 255)B(45, 17)(78, 51)(96, 103)(131, 202)(255, 255)",AppState.thumbnail)));
    }

    //Drag and swap picture
    private class SwapDragListener implements View.OnDragListener {
        /**
         * Handles drops on a photo view by swapping the two slots' pictures and their AppState
         * bitmaps. The dragged view comes from the event's local state; a drop onto the same view
         * matches no branch and changes nothing.
         */
        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();

            switch (action){
                case DragEvent.ACTION_DROP:

                    // Both casts assume the drag began in one of the photo long-press handlers,
                    // whose local state is a TouchImageView.
                    TouchImageView dragDestination = (TouchImageView) v;
                    TouchImageView dragSource = (TouchImageView) event.getLocalState();
                    //swap picture 1
                    if (dragDestination == photoView1) {
                        // Worked case: a long press on photoView2 sets selectedBitmap to slot 2's
                        // bitmap B, while slot 1 holds A. The drop on photoView1 shows A in view 2
                        // and B in view 1, then sets slot2 = A, slot1 = B, selectedBitmap = A.
                        // selectedPhoto is still photoView2, which now shows A, so the filter
                        // target and its bitmap stay paired.
                        if (dragSource == photoView2) {
                            dragSource.setImageBitmap(AppState.slotBitmap1);
                            dragDestination.setImageBitmap(AppState.slotBitmap2);
                            AppState.slotBitmap2 = AppState.slotBitmap1;
                            // This line depends on selectedBitmap still holding the source slot's
                            // bitmap from the long press.
                            AppState.slotBitmap1 = AppState.selectedBitmap;
                            AppState.selectedBitmap = AppState.slotBitmap2;
                        } else if (dragSource == photoView3) {
                            dragSource.setImageBitmap(AppState.slotBitmap1);
                            dragDestination.setImageBitmap(AppState.slotBitmap3);
                            AppState.slotBitmap3 = AppState.slotBitmap1;
                            AppState.slotBitmap1 = AppState.selectedBitmap;
                            AppState.selectedBitmap = AppState.slotBitmap3;
                        } else if (dragSource == photoView4) {
                            dragSource.setImageBitmap(AppState.slotBitmap1);
                            dragDestination.setImageBitmap(AppState.slotBitmap4);
                            AppState.slotBitmap4 = AppState.slotBitmap1;
                            AppState.slotBitmap1 = AppState.selectedBitmap;
                            AppState.selectedBitmap = AppState.slotBitmap4;
                        }
                        //swap picture 2
                    } else if (dragDestination == photoView2) {
                        // Same three-step rotation for every pair: the destination's bitmap moves
                        // to the source slot, the dragged bitmap moves into the destination slot,
                        // and selectedBitmap is re-pointed at what the source view now shows.
                        if (dragSource == photoView1) {
                            dragSource.setImageBitmap(AppState.slotBitmap2);
                            dragDestination.setImageBitmap(AppState.slotBitmap1);
                            AppState.slotBitmap1 = AppState.slotBitmap2;
                            AppState.slotBitmap2 = AppState.selectedBitmap;
                            AppState.selectedBitmap = AppState.slotBitmap1;
                        } else if (dragSource == photoView3) {
                            dragSource.setImageBitmap(AppState.slotBitmap2);
                            dragDestination.setImageBitmap(AppState.slotBitmap3);
                            AppState.slotBitmap3 = AppState.slotBitmap2;
                            AppState.slotBitmap2 = AppState.selectedBitmap;
                            AppState.selectedBitmap = AppState.slotBitmap3;
                        } else if (dragSource == photoView4) {
                            dragSource.setImageBitmap(AppState.slotBitmap2);
                            dragDestination.setImageBitmap(AppState.slotBitmap4);
                            AppState.slotBitmap4 = AppState.slotBitmap2;
                            AppState.slotBitmap2 = AppState.selectedBitmap;
                            AppState.selectedBitmap = AppState.slotBitmap4;
                        }
                        //swap picture 3
                    } else if (dragDestination == photoView3) {
                        if (dragSource == photoView1) {
                            dragSource.setImageBitmap(AppState.slotBitmap3);
                            dragDestination.setImageBitmap(AppState.slotBitmap1);
                            AppState.slotBitmap1 = AppState.slotBitmap3;
                            AppState.slotBitmap3 = AppState.selectedBitmap;
                            AppState.selectedBitmap = AppState.slotBitmap1;
                        }
                        else if (dragSource == photoView2) {
                            dragSource.setImageBitmap(AppState.slotBitmap3);
                            dragDestination.setImageBitmap(AppState.slotBitmap2);
                            AppState.slotBitmap2 = AppState.slotBitmap3;
                            AppState.slotBitmap3 = AppState.selectedBitmap;
                            AppState.selectedBitmap = AppState.slotBitmap2;
                        }
                        else if (dragSource == photoView4) {
                            dragSource.setImageBitmap(AppState.slotBitmap3);
                            dragDestination.setImageBitmap(AppState.slotBitmap4);
                            AppState.slotBitmap4 = AppState.slotBitmap3;
                            AppState.slotBitmap3 = AppState.selectedBitmap;
                            AppState.selectedBitmap = AppState.slotBitmap4;
                        }
                        //swap picture 4
                    } else if (dragDestination == photoView4) {
                        if (dragSource == photoView1) {
                            dragSource.setImageBitmap(AppState.slotBitmap4);
                            dragDestination.setImageBitmap(AppState.slotBitmap1);
                            AppState.slotBitmap1 = AppState.slotBitmap4;
                            AppState.slotBitmap4 = AppState.selectedBitmap;
                            AppState.selectedBitmap = AppState.slotBitmap1;
                        }
                        else if (dragSource == photoView2) {
                            dragSource.setImageBitmap(AppState.slotBitmap4);
                            dragDestination.setImageBitmap(AppState.slotBitmap2);
                            AppState.slotBitmap2 = AppState.slotBitmap4;
                            AppState.slotBitmap4 = AppState.selectedBitmap;
                            AppState.selectedBitmap = AppState.slotBitmap2;
                        }
                        else if (dragSource == photoView3) {
                            dragSource.setImageBitmap(AppState.slotBitmap4);
                            dragDestination.setImageBitmap(AppState.slotBitmap3);
                            AppState.slotBitmap3 = AppState.slotBitmap4;
                            AppState.slotBitmap4 = AppState.selectedBitmap;
                            AppState.selectedBitmap = AppState.slotBitmap3;
                        }
                    }
                    break;
                default:
                    break;
            }
            // True is returned for every event; a listener must accept ACTION_DRAG_STARTED for its
            // view to receive the drop later.
            return true;
        }
    }

    //Custom size Text Panel
    SeekBar.OnSeekBarChangeListener textSizeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Sizes are in sp with a floor of 20. Example: progress 35 gives 35 sp, while 5, 20
            // and 0 all give 20 sp.
            if(progress >20){
                textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
            }
            else{
                textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
        }
    };

    /**
     * Focuses edit if no EditText holds focus, hides the keyboard for edit's window, and sets the
     * window to keep it hidden. That window mode stays set; showTextInput later asks for the
     * keyboard explicitly.
     */
    public static void hideKeyboard(Activity activity, EditText edit) {
        if (activity.getCurrentFocus() == null || !(activity.getCurrentFocus() instanceof EditText)) {
            edit.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null){
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
        activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // loads LUT images referenced by filter rules from the assets
    public CGENativeLibrary.LoadImageCallback imageLoadCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            // Opens the named file from assets; if it cannot be opened the library gets null.
            AssetManager am = getAssets();
            InputStream is;
            try {
                is = am.open(name);
            } catch (IOException e) {
                return null;
            }
            // decodeStream reads the stream before it is closed, and a decode failure yields null.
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
            // The library hands the bitmap back once it is done with it, so it is recycled here to
            // free its pixels without waiting for garbage collection.
            bmp.recycle();
        }
    };

    //Text Panel
    public void textSetOpen(View view){
        // onClick target for the text sub-panel buttons. Each case toggles its own panel. Opening
        // one closes the other sub-panels and clears their buttons, so at most one shows, and
        // every case except the set panel also hides the keyboard.
        switch (view.getId()){

            case R.id.textFontb:
                // Three-column font grid; the adapter and listener are rebuilt on every tap.
                GridLayoutManager fontLayoutManager = new GridLayoutManager(this, 3);

                fontRecycler.setHasFixedSize(true);
                fontRecycler.setLayoutManager(fontLayoutManager);
                // The value passed back for a font is matched against f_ drawable ids in
                // setFontStyle, so fontIcons must hold those ids.
                fontAdapter = new FontAdapter(Resources.fontIcons);
                fontRecycler.setAdapter(fontAdapter);

                FontAdapter.OnFontClickListener fontClickListener = new FontAdapter.OnFontClickListener() {
                    @Override
                    public void onItemClick(View view, int resId) {
                        setFontStyle(resId);
                    }
                };
                fontAdapter.setOnItemClickListener(fontClickListener);

                if (fontRecycler.getVisibility() == View.VISIBLE) {
                    fontRecycler.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                }
                else {
                    hideKeyboard(this, textEditor);
                    fontRecycler.setVisibility(View.VISIBLE);
                    textFontButton.setSelected(true);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                    textBubbleButton.setSelected(false);
                    bubbleRecycler.setVisibility(View.GONE);
                    colorRecycler.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    textSetPanel.setVisibility(View.GONE);
                }

                break;

            case R.id.textColB:
                // Five-column colour grid, rebuilt on every tap like the font grid.
                GridLayoutManager colorLayoutManager = new GridLayoutManager(this, 5);

                colorRecycler.setHasFixedSize(true);
                colorRecycler.setLayoutManager(colorLayoutManager);
                // Colours reuse StickerAdapter. The value passed back is an entry of
                // Resources.textColors, which setTextColor matches against col_ drawable ids.
                colorAdapter = new StickerAdapter(Resources.textColors);
                colorRecycler.setAdapter(colorAdapter);

                StickerAdapter.OnStickerClickListener colorClickListener = new StickerAdapter.OnStickerClickListener() {
                    @Override
                    public void onItemClick(View view, int resId) {
                        setTextColor(resId);
                    }
                };
                colorAdapter.setOnItemClickListener(colorClickListener);

                if (colorRecycler.getVisibility() == View.VISIBLE) {
                    colorRecycler.setVisibility(View.GONE);
                    textColorButton.setSelected(false);
                }
                else {
                    hideKeyboard(this, textEditor);
                    colorRecycler.setVisibility(View.VISIBLE);
                    textColorButton.setSelected(true);
                    textFontButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textSizeButton.setSelected(false);
                    textBubbleButton.setSelected(false);
                    fontRecycler.setVisibility(View.GONE);
                    bubbleRecycler.setVisibility(View.GONE);
                    textSetPanel.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);

                }
                break;

            case R.id.textsizeb:
                // The size bar needs no adapter; it only toggles.
                if (textSizeSeekBar.getVisibility() == View.VISIBLE) {
                    textSizeSeekBar.setVisibility(View.GONE);
                    textSizeButton.setSelected(false);
                }
                else{
                    hideKeyboard(this, textEditor);
                    textSizeSeekBar.setVisibility(View.VISIBLE);
                    textSizeButton.setSelected(true);
                    textFontButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textBubbleButton.setSelected(false);
                    bubbleRecycler.setVisibility(View.GONE);
                    colorRecycler.setVisibility(View.GONE);
                    fontRecycler.setVisibility(View.GONE);
                    textSetPanel.setVisibility(View.GONE);

                }
                break;

            case R.id.textBubbleb:
                // Four-column bubble grid; the reported id goes to setBubbleStyle.
                GridLayoutManager bubbleLayoutManager = new GridLayoutManager(this, 4);

                bubbleRecycler.setHasFixedSize(true);
                bubbleRecycler.setLayoutManager(bubbleLayoutManager);
                bubbleAdapter = new StickerAdapter(Resources.bubbleIcons);
                bubbleRecycler.setAdapter(bubbleAdapter);

                StickerAdapter.OnStickerClickListener bubbleClickListener = new StickerAdapter.OnStickerClickListener() {
                    @Override
                    public void onItemClick(View view, int resId) {
                        setBubbleStyle(resId);
                    }
                };
                bubbleAdapter.setOnItemClickListener(bubbleClickListener);

                if (bubbleRecycler.getVisibility() == View.VISIBLE) {
                    bubbleRecycler.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                }
                else {
                    hideKeyboard(this, textEditor);
                    bubbleRecycler.setVisibility(View.VISIBLE);
                    textBubbleButton.setSelected(true);
                    textFontButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                    fontRecycler.setVisibility(View.GONE);
                    colorRecycler.setVisibility(View.GONE);
                    textSetPanel.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);

                }
                break;

            // Unlike the other sub-panels, opening the set panel leaves the keyboard as it is.
            case R.id.textSetb:
                if (textSetPanel.getVisibility() == View.VISIBLE) {
                    textSetPanel.setVisibility(View.GONE);
                    textSetButton.setSelected(false);
                }
                else{
                    textSetPanel.setVisibility(View.VISIBLE);
                    textSetButton.setSelected(true);
                    textFontButton.setSelected(false);
                    textBubbleButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                    fontRecycler.setVisibility(View.GONE);
                    colorRecycler.setVisibility(View.GONE);
                    textSizeSeekBar.setVisibility(View.GONE);
                    bubbleRecycler.setVisibility(View.GONE);
                }

                break;
        }

    }

    /**
     * Cancel hides the keyboard and the panel but keeps the typed text in textEditor; Done turns
     * the editor's current look into a new sticker.
     */
    public void textCanDone(View view){
        switch (view.getId()){
            case R.id.textCancel:
                hideKeyboard(this, textEditor);
                textPanel.setVisibility(View.GONE);
                break;

            case R.id.textDone:
                hideKeyboard(this, textEditor);

                final com.zalvidor.instasquareemojisticker.Layview.StickerView sticker = new com.zalvidor.instasquareemojisticker.Layview.StickerView(this);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);

                // The sticker view is added before its bitmap is set, the same order addSticker
                // uses.
                canvasFrame.addView(sticker, params);
                // Cursor and composing text are cleared first so neither is drawn into the sticker
                // bitmap.
                textEditor.setCursorVisible(false);
                textEditor.clearComposingText();
                // The bitmap is exactly the editor's on-screen size, and ARGB_8888 keeps the area
                // around the text transparent. createBitmap throws on a zero width or height, so
                // the editor must have been laid out.
                Bitmap textBitmap = Bitmap.createBitmap(textEditor.getWidth(),
                        textEditor.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(textBitmap);
                // draw() renders background, shadow and text together, so bubble, colour, font,
                // size and shadow settings all carry into the sticker.
                textEditor.draw(canvas);
                textPanel.setVisibility(View.GONE);
                sticker.setBitmap(textBitmap);

                stickers.add(sticker);

                // Same delete, select and bring-to-front handling as in addSticker.
                sticker.setOperationListener(new com.zalvidor.instasquareemojisticker.Layview.StickerView.StickerOperationListener() {
                    @Override
                    public void onDelete() {
                        stickers.remove(sticker);
                        canvasFrame.removeView(sticker);
                    }

                    @Override
                    public void onSelect(com.zalvidor.instasquareemojisticker.Layview.StickerView stickerView) {
                        activeSticker.setInEdit(false);
                        activeSticker = stickerView;
                        activeSticker.setInEdit(true);
                    }

                    @Override
                    public void onBringToFront(com.zalvidor.instasquareemojisticker.Layview.StickerView sticker) {
                        int currentIndex = stickers.indexOf(sticker);
                        if (currentIndex == stickers.size() - 1) {
                            //already in the top.
                            return;
                        }
                        com.zalvidor.instasquareemojisticker.Layview.StickerView movedSticker = stickers.remove(currentIndex);
                        stickers.add(stickers.size(), movedSticker);
                    }
                });

                setActiveSticker(sticker);
                break;
        }
    }


    public void shadowSize(View view){
        // The view is expected to be a CheckBox; its checked state after the click decides whether
        // the shadow goes on or off.
        boolean on = ((CheckBox) view).isChecked();

        switch (view.getId()){

            case R.id.shadowC:
                if (on){
                    // Radius 5 with a 5 px offset to the right and down, in a translucent black;
                    // radius 0 removes the shadow layer.
                    textEditor.setShadowLayer(5, 5, 5, Color.parseColor("#69000000"));
                }else{
                    textEditor.setShadowLayer(0, 0, 0, 0);
                }
                break;

            default:
                break;
        }
    }

    // sharing To Social Media
    public void shareToAll(View view){

        // Logs the share to Answers first, then deselects stickers and captures canvasFrame on the
        // UI thread before building the share Uri.
        Answers.getInstance().a(new ah()
                        .a("ShareToAll")
                        .b("ShareToAll on Collage")
        );
        deselectStickers();
        // getShareUri turns the captured bitmap into a Uri for other apps; the read and write
        // grant flags give the receiving app access to it.
        Uri bmpUri = ImageSaver.getShareUri(this, ImageSaver.getBitmapFromView(canvasFrame));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT,"#SquareEmoji");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // The chooser offers every app that accepts images; a failure to start is only logged.
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }
    public void shareWhatapp(View view){

        Answers.getInstance().a(new ah()
                        .a("WhatApp")
                        .b("WhatApp on Collage")
        );

        deselectStickers();
        Uri bmpUri = ImageSaver.getShareUri(this, ImageSaver.getBitmapFromView(canvasFrame));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        // setPackage limits the share to one fixed package; any exception from starting it is only
        // logged.
        shareIntent.setPackage("com.whatsapp");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        }catch (Exception e){
            Crashlytics.logException(e);
        }finally {
            // The finally block shows a loaded interstitial to non-premium users whether or not
            // the share started.
            if (premiumSetting.equals("non")) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }
    public void shareInstagram(View view){

        Answers.getInstance().a(new ah()
                        .a("Instagram")
                        .b("Instagram on Collage")
        );
        deselectStickers();
        Uri bmpUri = ImageSaver.getShareUri(this, ImageSaver.getBitmapFromView(canvasFrame));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT,"#SquareEmoji");
        // Same single-package share as shareWhatapp, with the hashtag text added.
        shareIntent.setPackage("com.instagram.android");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        }catch (Exception e){
            Crashlytics.logException(e);
        }finally {
            if (premiumSetting.equals("non")) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        }
    }
    //Add Google Ads
    void initAds(){
        // Runs on the worker thread started in onCreate; views and requests are only looked up and
        // built here, and every load is posted to the UI thread.
        com.google.android.gms.ads.AdView adView = findViewById(R.id.adView);
        final AdRequest bannerAdRequest = new AdRequest.Builder().build();

        // MobileAds is initialized with the app id from resources before any request is sent.
        MobileAds.initialize(this, getString(R.string.app_id));

        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        final AdRequest interstitialAdRequest = new AdRequest.Builder().build();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(bannerAdRequest);
                interstitialAd.loadAd(interstitialAdRequest);
                // Setting effectPanelState to 1 here lets the next effects tap build the previews.
                AppState.effectPanelState=1;
            }
        });

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial opens the app-settings dialog. Otherwise a denied save only shows a
        // toast, and any other denied request, here the read request, closes the editor because no
        // photos can be loaded.
        if (EasyPermissions.somePermissionPermanentlyDenied(this,perms)){
            new AppSettingsDialog.Builder(this).build().show();
        }else{
            if(requestCode == WRITE_EXTERNAL_STORAGE_REQUEST) {
                showToast("Write storage permission access is required to save image on gallery");
            }else{
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is what lets EasyPermissions call the callbacks above and rerun the annotated
        // methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,grantResults, this);
    }

    //bubble
    public void setBubbleStyle(int bubbleIconId) {
        // Maps a bubble icon id to its background drawable. ic_bubble_00 clears the background and
        // zeroes padding, because a background drawable can bring padding of its own. Any id with
        // no case leaves the editor unchanged.
        switch(bubbleIconId){
            case R.drawable.ic_bubble_00:
                textEditor.setBackgroundResource(0);
                textEditor.setPadding(0,0,0,0);
                break;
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

        }
    }

    //Color text
    public void setTextColor(int colorSwatchId) {
        // Maps a swatch id from Resources.textColors to a fixed colour. Each case parses a #RRGGBB
        // string, so every colour is opaque, and ids without a case leave the colour unchanged.
        switch(colorSwatchId){
            case R.drawable.col_01:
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

    //Font Style
    public void setFontStyle(int fontIconId) {
        // Maps a font icon id to an asset font and loads it again on each tap. createFromAsset
        // throws if the file is absent, so each path must exist under assets/fonts; unknown ids
        // fall to default and keep the current typeface.
        Typeface bubbleTextTypeface;
        switch(fontIconId){
            case R.drawable.f_allright:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/Allrightsreserved.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_bebas:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_boldbrush:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/boldbrush.otf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_boom:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/booms.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_brocha:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/Brocha.otf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_burn:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/burnstown.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_cutie:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/CutiePatootie.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_days:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/Days.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_friday:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_grand:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/GrandHotel.otf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_hamurz:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/Hamurz.otf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_hanging:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/HangedLetters.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_keep:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/KeepCalm.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_lobster:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/Lobster.otf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_ordner:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/Ordner.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_peas:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/PeasCarrots.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_phage:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/Phage.otf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_protes:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/ProtestPaint.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_simplifica:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/SIMPLIFICA.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_sketch:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/SketchMatch.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_swag:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/KGALittleSwag.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            case R.drawable.f_varsity:
                bubbleTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/varsity.ttf");
                textEditor.setTypeface(bubbleTextTypeface);
                break;
            default:
                break;
        }
    }

}
