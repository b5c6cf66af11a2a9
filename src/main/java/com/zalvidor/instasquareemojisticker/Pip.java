/*
 * Edits one photo inside a decorative frame. The image comes from a share intent or a gallery pick
 * and is decoded on a worker thread. It is shown over a blurred, masked copy of itself that fills
 * the frame around it. AppState carries the shared data: loadSourceImage must set originalBitmap
 * before setFrameStyle or any filter reads it, and effectPanelState decides when the filter
 * preview list is built. Image and text stickers become StickerView children of frameLayout,
 * tracked in stickers, with currentSticker the one in edit mode. The composed frame is captured
 * for saving or sharing, and ads run only when the stored premium setting is "non".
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
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zalvidor.instasquareemojisticker.Layview.RatioRelativeLayout;
import com.zalvidor.instasquareemojisticker.Layview.StickerView;
import com.zalvidor.instasquareemojisticker.adapter.CollageLayoutAdapter;
import com.zalvidor.instasquareemojisticker.adapter.EffectAdapter;
import com.zalvidor.instasquareemojisticker.adapter.FontAdapter;
import com.zalvidor.instasquareemojisticker.adapter.IconStickerAdapter;
import com.zalvidor.instasquareemojisticker.adapter.StickerAdapter;
import com.zalvidor.instasquareemojisticker.touch.ImageTouchListener;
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

public class Pip extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Both pick paths use this request code, ACTION_PICK and the GET_CONTENT chooser used when no
     * activity handles it. onActivityResult therefore treats their results the same way.
     */
    private static final int REQUEST_CODE_IMAGE = 1;
    private static final int RC_IMAGE_PERM = 100;
    private static final int RC_SAVE_PERM = 101;
    /**
     * Read and write storage are requested together for picking and for saving. A grant made to
     * pick an image therefore also covers a later save.
     */
    private String[] permsImage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The first back press with no panel open sets this flag, and a task posted with a 3000 ms
     * delay clears it. A second back press while it is true exits.
     */
    private Boolean exitPending = false;

    RatioRelativeLayout frameLayout;
    ImageView blurView, frameView, imageView;
    LinearLayout textSec, textSetSec, mainButtonSec;
    Button pipButton, stickerButton, effectButton, textButton, textSetButton, textColorButton, textFontButton, textSizeButton, textBubbleButton;
    RecyclerView stickerRecycler, stickerIconRecycler, fontTypefaceRecycler, fontColorRecycler, pipRecycler, effectRecycler, fontBubbleRecycler;
    private ProgressBar progressBar;
    /**
     * pickedBitmap is the decoded source and frameResource the frame drawing shown in frameView.
     * frameSource is the decoded mask, recycled at the end of each setFrameStyle. blurResult is
     * the masked blur in blurView, recycled when the next frame is chosen. blurBackground is the
     * blurred, scaled source, built once and reused. scaledBitmap holds the latest
     * scaleSourceImage output.
     */
    Bitmap  pickedBitmap, frameSource, frameResource, blurResult, blurBackground,scaledBitmap;
    SeekBar seekBarSize;
    EditText textEdit;

    /**
     * It is null until the first sticker is added. Both places that add a sticker call
     * setCurrentSticker, so it is set before any sticker's onSelect callback reads it.
     */
    private StickerView currentSticker;
    /**
     * Stickers are kept in insertion order, with onBringToFront moving a sticker to the end.
     */
    List<StickerView> stickers = new ArrayList<>();

    StickerAdapter stickerAdapter, bubbleAdapter, colorAdapter;
    IconStickerAdapter iconAdapter;
    CollageLayoutAdapter pipAdapter;
    FontAdapter fontAdapter;
    EffectAdapter effectAdapter;
    /**
     * buildFilters fills this list on a worker thread, and it is then handed to EffectAdapter on
     * the UI thread. Nothing clears it, so a second build would append a second copy of every
     * entry.
     */
    private List<FilterItem> filterItems = new ArrayList<>();

    /**
     * onCreate reads this from shared preferences, defaulting to "non". With "non" the banner and
     * interstitial are loaded and shown. With "premium" the banner view is hidden.
     */
    String premium;
    /**
     * Only setupAds creates this, and setupAds runs only when premium is "non". Every place that
     * shows the interstitial checks premium for "non" first.
     */
    InterstitialAd interstitialAd;


    //FUNGSI-FUNGSI
    private String getPathFromUri(Uri contentUri){
        // The method resolves a picked content Uri to a file path through the MediaStore DATA
        // column. With no cursor, no row or a null path it falls back to the Uri's string form, so
        // the caller always gets a string to pass to Glide.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri,projection,null,null,null);
        // A null cursor and an empty cursor both lead to the Uri string. The inner null check
        // keeps close from being called on a null cursor, and every branch that holds a cursor
        // closes it before returning.
        if (cursor == null || !cursor.moveToFirst()){
            if (cursor != null) {
                cursor.close();
            }
            return String.valueOf(contentUri);
        }else{
            // This is logged at error level whenever the query returns a row. Each gallery pick
            // that resolves therefore adds this line to the crash log.
            Crashlytics.log(Log.ERROR,"cursor tak null",null);
            String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
            if (imagePath == null){
                cursor.close();
                return String.valueOf(contentUri);
            }else {
                cursor.close();
                return imagePath;
            }
        }

    }

    /**
     * When the window has no focused view, or the focused view is not an EditText, focus moves to
     * editText first. The keyboard is then hidden using editText's window token.
     */
    public static void hideKeyboard(Activity act, EditText editText) {
        if (act.getCurrentFocus() == null || !(act.getCurrentFocus() instanceof EditText)) {
            editText.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the hide call is guarded.
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN also keeps the keyboard from opening by itself when the
        // window regains focus. showTextInput still opens it explicitly with showSoftInput.
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Only one sticker is in edit mode at a time: the previous one is switched off before the new
     * one is switched on. stickerView must not be null, because it is dereferenced right away.
     */
    private void setCurrentSticker(StickerView stickerView) {
        if (this.currentSticker != null) {
            this.currentSticker.setInEdit(false);
        }
        this.currentSticker = stickerView;
        this.currentSticker.setInEdit(true);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so neither shows a toast.
     */
    private void showToast(String text) {
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This runs on worker threads started by onCreate and onActivityResult, because Glide's
     * submit(...).get() blocks until decoding finishes. It must not be called on the UI thread.
     */
    private void loadSourceImage(String uri) {
        try {
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            // Glide is asked for a square of half the screen's shorter side. For a 1080 by 1920
            // screen, minSize is 1080 and the request is 540 by 540.
            int minSize = Math.min(dm.widthPixels, dm.heightPixels);
            pickedBitmap = Glide.with(this)
                    .asBitmap()
                    .load(uri)
                    .submit(minSize / 2, minSize / 2)
                    .get();
        } catch (ExecutionException | InterruptedException e) {
            // On failure the exception is logged and pickedBitmap keeps its earlier value, which
            // is null on a first load. The UI step below turns that null into the error dialog.
            Crashlytics.logException(e);
        }
        // Setting the image, applying the frame and showing a dialog all touch views, so the rest
        // is posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pickedBitmap != null && imageView != null) {
                    imageView.setImageBitmap(pickedBitmap);
                    // AppState.originalBitmap must be set before setFrameStyle, which reads it
                    // through scaleSourceImage to build the blurred background. Filters also start
                    // from it.
                    AppState.originalBitmap =pickedBitmap;
                    // The first frame layout is applied right after loading. This also builds the
                    // cached blurred background from this image, which later frame changes reuse.
                    setFrameStyle(Resources.frameMasks[0], Resources.frameImages[0]);
                    // The main buttons appear only once an image is in place, so the editing tools
                    // cannot act on a missing bitmap.
                    mainButtonSec.setVisibility(View.VISIBLE);
                }

                // With no bitmap there is nothing to edit. The OK button and any dismissal of the
                // dialog both finish the activity.
                if (pickedBitmap == null) {
                    //buat dialog tampilkan
                    AlertDialog.Builder builder = new AlertDialog.Builder(Pip.this);
                    builder
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            })
                            .setMessage(R.string.dialog_message_image)
                            .setTitle(R.string.dialog_title_image)
                            .setIcon(R.drawable.meme_10);
                    final AlertDialog dialog = builder.create();

                    // The load can end after the user has left, so the dialog is shown only if the
                    // activity is not already finishing.
                    if (!isFinishing()) {
                        dialog.show();
                    }
                }

                // The spinner that the caller showed before starting this thread is hidden in both
                // outcomes.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * sticker is a drawable id from the current sticker grid. The new StickerView fills the
     * frame's width and is bounded top and bottom by imageView, so it can be placed anywhere over
     * the photo.
     */
    private void addStickerImage(final int sticker) {
        final StickerView stickerView = new StickerView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout
                .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.imageView);

        // The view is added to frameLayout and to stickers together, and onDelete removes it from
        // both. The two must stay in step, since clearStickerEdit walks the list.
        frameLayout.addView(stickerView, params);
        stickerView.setImageResource(sticker);

        stickers.add(stickerView);

        // The listener closes over this stickerView, so onDelete removes exactly the sticker it
        // was attached to.
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                stickers.remove(stickerView);
                frameLayout.removeView(stickerView);
            }

            @Override
            public void onSelect(StickerView stickerView) {
                // Edit mode moves from currentSticker to the tapped sticker. currentSticker is
                // already set because setCurrentSticker ran when the sticker was added.
                currentSticker.setInEdit(false);
                currentSticker = stickerView;
                currentSticker.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                // Only the stickers list is reordered: the sticker moves to the end, and one
                // already last returns early. For [a, b, c], bringing a forward gives [b, c, a].
                // The view hierarchy is not touched here.
                int position = stickers.indexOf(stickerView);
                if (position == stickers.size() - 1) {
                    return;
                }
                StickerView st = stickers.remove(position);
                // Adding at index size is the same as appending.
                stickers.add(stickers.size(), st);
            }
        });

        // The new sticker becomes the one being edited, which switches the previous one out of
        // edit mode.
        setCurrentSticker(stickerView);
    }

    private void prepareFilters() {
        // determine size
        android.content.res.Resources res = this.getResources();
        // The thumbnail edge is 60 dp converted to pixels. extractThumbnail returns a centered
        // square crop of the picked image at that size.
        int size = (int) DimenUtil.dpToPx(res, 60);
        // buildFilters renders every preview from this thumbnail rather than the full image. That
        // keeps rendering 28 filtered previews on this worker thread short.
        AppState.thumbnail = ThumbnailUtils.extractThumbnail(pickedBitmap, size, size);

        // This call runs on the same worker thread started by mainButton, so the list is complete
        // before the UI step below reads filterItems.
        buildFilters();

        // set effect list
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is created on the UI thread and gets the finished list.
                effectAdapter = new EffectAdapter(filterItems);
                LinearLayoutManager layoutManager = new LinearLayoutManager(Pip.this, LinearLayoutManager.HORIZONTAL, false);
                effectRecycler.setHasFixedSize(true);
                effectRecycler.setLayoutManager(layoutManager);
                effectRecycler.setAdapter(effectAdapter);
                EffectAdapter.EffectClickListener listener = new EffectAdapter.EffectClickListener() {
                    @Override
                    public void onItemClick(View view, final String name) {
                        applyFilterByName(name);
                        // The tapped item is marked selected after applyFilterByName has been
                        // called with its name.
                        view.setSelected(true);
                    }
                };
                effectAdapter.setOnItemClickListener(listener);
                // The list appears and the spinner hides only here. This is the step the first
                // effect tap in mainButton waits on.
                effectRecycler.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });



    }

    /**
     * This runs on the worker thread started by savePerm, which captures originalBitmap on the UI
     * thread; the dialog and progress bar changes are posted to the UI thread.
     */
    private void saveImage(Bitmap originalBitmap) {
        // The gallery write runs on the calling worker thread before the dialog is posted, so the
        // confirmation appears only after saveToGallery returns.
        ImageSaver.saveToGallery(originalBitmap, this);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Pip.this);
                builder
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // OK shows an interstitial only for non-premium users, and only
                                // once one has finished loading. Otherwise it just closes the
                                // dialog.
                                if (premium.equals("non")){
                                    if (interstitialAd.isLoaded()){
                                        interstitialAd.show();
                                    }
                                }
                            }
                        })
                        .setMessage(R.string.dialog_message)
                        .setTitle(R.string.dialog_title2)
                        .setIcon(R.drawable.emo_16);

                AlertDialog dialog = builder.create();

                if (!isFinishing()) {
                    dialog.show();
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void setStickerListener() {
        StickerAdapter.OnStickerClickListener listener = new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onItemClick(View view, int drawableId) {
                addStickerImage(drawableId);
                // After a sticker is picked the grid hides, and the category icon row stays as it
                // is.
                stickerRecycler.setVisibility(View.GONE);
            }
        };
        // The listener belongs to the adapter instance, so it has to be attached again whenever
        // stickerAdapter is replaced. setStickerPanel does this after each switch.
        stickerAdapter.setOnItemClickListener(listener);
    }

    /**
     * iconId reaches setStickerPanel, which switches on R.drawable ids, so the value must be a
     * category icon id from Resources.stickerIcons.
     */
    private void setIconListener(){
        IconStickerAdapter.IconStickerClickListener listener = new IconStickerAdapter.IconStickerClickListener() {
            @Override
            public void onItemClick(View view, int iconId) {
                // Each category icon tap rebuilds the sticker grid for that category and marks the
                // icon selected.
                setStickerPanel(iconId);
                view.setSelected(true);
            }
        };
        iconAdapter.setOnItemClickListener(listener);
    }

    /**
     * Every sticker leaves edit mode. mainButton, savePerm and the share methods call this before
     * acting, so a captured frame shows no sticker in edit mode.
     */
    private void clearStickerEdit(){
        for (StickerView sticker : stickers){
            sticker.setInEdit(false);
        }
    }

    /**
     * onCreate runs this on a worker thread, and only when premium is "non". The ad objects are
     * built here, and both loads are posted to the UI thread.
     */
    private void setupAds(){
        final AdView adView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        // The Mobile Ads SDK is initialised with the app id from string resources before any load
        // is requested.
        MobileAds.initialize(this,getString(R.string.app_id));
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        final AdRequest interstitialAdRequest = new AdRequest.Builder().build();

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(adRequest);
                interstitialAd.loadAd(interstitialAdRequest);
                // effectPanelState 1 is the value mainButton reads as "filter list not built yet".
                AppState.effectPanelState =1;
            }
        });
    }

    //BUAT LOAD BACKGROUND BLUR
    public void setFrameStyle(int mask, int frameImage){
        //HAPUS DULU KALAU ADA
        if (this.blurResult != null){
            // The previous blurred result is recycled before a new one replaces it. A failure is
            // logged instead of stopping the frame change.
            try{

                //hapus lama
                blurResult.recycle();
                blurResult = null;

            }catch (Exception e){
                Crashlytics.logException(e);
            }
        }

        //buat yg baru
        frameResource = BitmapFactory.decodeResource(this.getResources(),frameImage);
        // The frame drawing is not recycled, because frameView keeps displaying it.
        frameView.setImageBitmap(frameResource);

        // The mask's size sets the size of blurResult and the target size for scaling the source.
        frameSource = BitmapFactory.decodeResource(this.getResources(), mask);
        // ARGB_8888 keeps an alpha channel, which the cut-out below needs.
        blurResult = Bitmap.createBitmap(frameSource.getWidth(), frameSource.getHeight(), Bitmap.Config.ARGB_8888);
        // The blurred background is built once and cached. Later frame changes reuse it and only
        // recompute the centering offset. It depends on AppState.originalBitmap, which
        // loadSourceImage sets before the first call here.
        if (blurBackground == null) {
            blurBackground = FilterEffects.applyFilter("@blur lerp 1 0.7", scaleSourceImage(frameSource.getWidth(), frameSource.getHeight()));
        }

        // The offsets center the blurred image over the mask. When the image is larger they are
        // negative, and the overflow is cut equally on both sides. For a 1000 by 1000 mask and a
        // 1000 by 1333 background, deltaHeight is -333 and t is -166 after integer division, while
        // l is 0.
        int deltaWidth = frameSource.getWidth() - blurBackground.getWidth();
        int deltaHeight = frameSource.getHeight() - blurBackground.getHeight();

        int l, t;
        l = deltaWidth / 2;
        t = deltaHeight / 2;

        Canvas canvas = new Canvas(blurResult);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // make a hole.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // DST_OUT keeps the destination only where the source is transparent. Drawing the
        // background first and then the mask with this mode erases the blur under the mask's
        // opaque pixels, leaving the opening the photo shows through.
        canvas.drawBitmap(blurBackground, l, t, null);
        canvas.drawBitmap(frameSource, 0, 0, paint);

        // clean up
        paint.setXfermode(null);

        // blurView shows the cut-out blur, which surrounds the photo inside the frame.
        blurView.setImageBitmap(blurResult);
        // clean up
        if (frameSource != null){
            try {
                // The mask is freed once drawn. Only blurResult and frameResource are kept between
                // frame changes.
                frameSource.recycle();
                frameSource = null;

            }catch (Exception e){
                Crashlytics.logException(e);
            }
        }
    }

    //FILTER
    public void applyFilterByName(String filterName){

        // Every filter starts from AppState.originalBitmap, not the image currently shown, so
        // picking filters one after another never stacks them. filterName must match a name from
        // buildFilters; an unknown name matches no case and leaves the image unchanged.
        Bitmap oriCrop = AppState.originalBitmap;
        // Each filter case builds a new FilterTask with imageView, progressBar and a filter rule
        // string, then runs it on oriCrop with execute. The filtered image goes to the task rather
        // than being set here.
        switch (filterName){
            case "Original":
                // Only this branch writes AppState.effectBitmap here.
                imageView.setImageBitmap(oriCrop);
                AppState.effectBitmap =oriCrop;
                break;
            case "Selfie_1":
                // The Selfie cases start with an @beautify face step with fixed parameters before
                // their color steps.
                new FilterEffects.FilterTask(imageView, progressBar,"@beautify face 1.2 720 1280 @adjust hue 6.03884 @adjust saturation 1.04" ).execute(oriCrop);
                break;
            case "Selfie_2":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1.2 720 1280 @adjust saturation 1.12 @adjust shadowhighlight -53 5 @adjust level 0.07 1 1.13 @adjust hue 0.0349066").execute(oriCrop);
                break;
            case "Selfie_3":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1 720 1280 @curve R(0, 0)(149, 145)(255, 255)G(0, 0)(149, 145)(255, 255)B(0, 0)(149, 145)(255, 255) " +
                        "@pixblend colordodge 0.937 0.482 0.835 1 20").execute(oriCrop);
                break;
            case "Selfie_4":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1.2 720 1280 @adjust whitebalance -0.15 1 @adjust shadowhighlight -67 0 @adjust level 0 1 1.13").execute(oriCrop);
                break;
            case "Selfie_5":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1.2 720 1280 @adjust hue 5.95157 @adjust hsl 0.05 0.21 0.02").execute(oriCrop);
                break;
            case "Selfie_6":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1 720 1280 @curve R(3, 0)(23, 29)(83, 116)(167, 206)(255, 255)G(5, 0)(56, 64)(160, 189)(255, 255)B(3, 0)(48, 49)(142, 167)(248, 255)" +
                        "").execute(oriCrop);
                break;
            case "Selfie_7":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1 720 1280 @curve R(9, 0)(49, 62)(124, 155)(218, 255)G(10, 0)(30, 33)(137, 169)(223, 255)B(10, 0)(37, 45)(96, 122)(150, 182)(221, 255)" +
                        "").execute(oriCrop);
                break;
            case "Selfie_8":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1 720 1280 @curve B(0, 0)(68, 72)(149, 184)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20").execute(oriCrop);
                break;
            case "Selfie_9":
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1 720 1280 @curve B(0, 0)(70, 87)(140, 191)(255, 255) @pixblend pinlight 0.247 0.49 0.894 1 20").execute(oriCrop);
                break;
            case "Selfie_10":
                // Rules of the form "@adjust lut" name an image file. The native library fetches
                // it through loadImageCallback, registered in onCreate, so the named file must
                // exist in the app's assets.
                new FilterEffects.FilterTask(imageView, progressBar, "@beautify face 1 720 1280 @adjust lut lookup_amatorka.png" ).execute(oriCrop);
                break;
            case "A1":
                new FilterEffects.FilterTask(imageView, progressBar,"@adjust lut apple.jpg" ).execute(oriCrop);
                break;
            case "A2":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut lookup_miss_etikate.png").execute(oriCrop);
                break;
            case "A3":
                new FilterEffects.FilterTask(imageView, progressBar, "@curve R(0, 0)(43, 77)(56, 104)(100, 166)(255, 255)G(0, 0)(35, 53)(255, 255)B(0, 0)(110, 123)(255, 212)").execute(oriCrop);
                break;
            case "A4":
                new FilterEffects.FilterTask(imageView, progressBar, "@curve R(48, 56)(82, 129)(130, 206)(214, 255)G(7, 37)(64, 111)(140, 190)(232, 220)B(2, 97)(114, 153)(229, 172)").execute(oriCrop);
                break;
            case "A5":
                new FilterEffects.FilterTask(imageView, progressBar, "@curve R(0, 4)(255, 244)G(0, 0)(255, 255)B(0, 84)(255, 194)").execute(oriCrop);
                break;
            case "A6":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust hsv -0.5 -0.5 -0.5 -0.5 -0.5 -0.5 @curve R(0, 0)(129, 148)(255, 255)G(0, 0)(92, 77)(175, 189)(255, 255)B(0, 0)(163, 144)(255, 255)"+
                        "").execute(oriCrop);
                break;
            case "A7":
                new FilterEffects.FilterTask(imageView, progressBar, "@curve R(4, 35)(65, 82)(117, 148)(153, 208)(206, 255)G(13, 5)(74, 78)(109, 144)(156, 201)(250, 250)B(6, 37)(93, 104)(163, 184)(238, 222)(255, 237) @adjust hsv -0.2 -0.2 -0.44 -0.2 -0.2 -0.2").execute(oriCrop);
                break;
            case "A8":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut time.jpg").execute(oriCrop);
                break;
            case "A9":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut young.png").execute(oriCrop);
                break;
            case "A10":
                new FilterEffects.FilterTask(imageView, progressBar, "@curve R(0, 0)(152, 183)(255, 255)G(0, 0)(161, 133)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40").execute(oriCrop);
                break;
            case "A11":
                new FilterEffects.FilterTask(imageView, progressBar, "@curve R(0, 0)(96, 61)(154, 177)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40").execute(oriCrop);
                break;
            case "A12":
                new FilterEffects.FilterTask(imageView, progressBar, "@vigblend mix 10 10 30 255 91 0 1.0 0.5 0.5 3 @curve R(0, 31)(35, 75)(81, 139)(109, 174)(148, 207)(255, 255)G(0, 24)(59, 88)(105, 146)(130, 171)(145, 187)(180, 214)(255, 255)B(0, 96)(63, 130)(103, 157)(169, 194)(255, 255)").execute(oriCrop);
                break;
            case "80s":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust hsv -0.4 -0.64 -1.0 -0.4 -0.88 -0.88 @curve R(0, 0)(119, 160)(255, 255)G(0, 0)(83, 65)(163, 170)(255, 255)B(0, 0)(147, 131)(255, 255)").execute(oriCrop);
                break;
            case "1957":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust saturation 0 @curve R(0, 49)(16, 44)(34, 56)(74, 120)(120, 185)(151, 223)(255, 255)G(0, 46)(34, 73)(85, 129)(111, 164)(138, 192)(170, 215)(255, 255)B(0, 77)(51, 101)(105, 143)(165, 182)(210, 213)(250, 229)").execute(oriCrop);
                break;
            case "B&W_1":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut once.jpg").execute(oriCrop);
                break;
            case "B&W_2":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut alone.png").execute(oriCrop);
                break;
            case "B&W_3":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust lut gray1978.png").execute(oriCrop);
                break;
            case "B&W_S":
                new FilterEffects.FilterTask(imageView, progressBar, "@adjust saturation 0 @curve R(9, 13)(37, 13)(63, 23)(81, 43)(91, 58)(103, 103)(159, 239)(252, 242)G(3, 20)(29, 20)(56, 19)(77, 37)(107, 108)(126, 184)(137, 217)(150, 248)(182, 284)(255, 255)B(45, 17)(78, 51)(96, 103)(131, 202)(255, 255)").execute(oriCrop);
                break;
        }
    }

    // scales the source image by the frame size divided by its shorter side
    public Bitmap scaleSourceImage(int width, int height) {
        // The source is AppState.originalBitmap, so loadSourceImage must have set it before
        // setFrameStyle calls this.
        scaledBitmap = AppState.originalBitmap;
        int sw = scaledBitmap.getWidth();
        int sh = scaledBitmap.getHeight();
        float target;
        float side;

        // The shorter side picks the target. A portrait source (sw < sh) scales its width to the
        // height argument. Landscape and square sources scale their height to the width argument.
        // A 540 by 720 source with a 1000 by 1000 frame gets scale 1000/540, about 1.85, giving
        // about 1000 by 1333.
        if (sw < sh) {
            target = height;
            side = sw;
        } else {
            target = width;
            side = sh;
        }

        // One factor is used on both axes, so the aspect ratio is kept.
        float scale = target / side;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The filter flag is false, so scaling is not smoothed. The result is also stored in
        // scaledBitmap before being returned.
        return scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, sw, sh, matrix, false);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a permanent denial the system no longer shows its prompt, so the user is sent to
        // the app settings dialog instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this,perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }  else {
            // A refused save only shows a message and the editor stays open. A refused read ends
            // the activity, since no image can be picked.
            if (requestCode == RC_SAVE_PERM) {
                showToast("Write storage permission access is required to save image on gallery");
            }else {
                finish();
            }
        }
    }



    //INITIALIZER LISTENER
    public void setStickerPanel(int icon){

        // The recycler is reconfigured on each call with a new three-column grid, replacing the
        // earlier layout manager.
        stickerRecycler.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        stickerRecycler.setLayoutManager(layoutManager);
        String color;
        // icon is a category drawable id from the icon row. Each case picks that category's
        // sticker array from Resources and a background color for the grid.
        switch (icon){
            case R.drawable.sic_head:
                stickerAdapter = new StickerAdapter(Resources.headStickers);

                // parseColor reads eight hex digits as alpha, red, green and blue, so these grid
                // backgrounds are partly transparent.
                color = "#EAD0D0D0";
                break;
            case R.drawable.sic_emo:
                stickerAdapter = new StickerAdapter(Resources.emoStickers);

                color = "#aa000000";
                break;
            case R.drawable.sic_bina:
                stickerAdapter = new StickerAdapter(Resources.binaStickers);

                color = "#aa000000";
                break;
            case R.drawable.sic_comic:
                stickerAdapter = new StickerAdapter(Resources.comicStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_noti:
                stickerAdapter = new StickerAdapter(Resources.notiStickers);

                color = "#aa000000";
                break;
            case R.drawable.sic_meme:
                stickerAdapter = new StickerAdapter(Resources.memeStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_love:
                stickerAdapter = new StickerAdapter(Resources.loveStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_acuti:
                stickerAdapter = new StickerAdapter(Resources.acutiStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_cimal:
                stickerAdapter = new StickerAdapter(Resources.cimalStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_cutes:
                stickerAdapter = new StickerAdapter(Resources.cutesStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_strike:
                stickerAdapter = new StickerAdapter(Resources.strikeStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_kitty:
                stickerAdapter = new StickerAdapter(Resources.kittyStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_fatgirl:
                stickerAdapter = new StickerAdapter(Resources.fatgirlStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_dog:
                stickerAdapter = new StickerAdapter(Resources.dogStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_dino:
                stickerAdapter = new StickerAdapter(Resources.dinoStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_sushi:
                stickerAdapter = new StickerAdapter(Resources.sushiStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_girlemo:
                stickerAdapter = new StickerAdapter(Resources.girlemoStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_sky:
                stickerAdapter = new StickerAdapter(Resources.skyStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_cloud:
                stickerAdapter = new StickerAdapter(Resources.cloudStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_pandacharac:
                stickerAdapter = new StickerAdapter(Resources.pandacharacStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_nemoji:
                stickerAdapter = new StickerAdapter(Resources.nemojiStickers);

                color = "#AADDDDDD";
                break;
            case R.drawable.sic_stud:
                stickerAdapter = new StickerAdapter(Resources.studStickers);

                color = "#AADDDDDD";
                break;
            // An unknown id leaves the grid's adapter, visibility and color as they were, and only
            // attaches the listener again.
            default:
                setStickerListener();
                return;
        }

        stickerRecycler.setAdapter(stickerAdapter);
        stickerRecycler.setVisibility(View.VISIBLE);
        // The background color is applied after the new adapter, so each category shows its own
        // tint.
        stickerRecycler.setBackgroundColor(Color.parseColor(color));
        setStickerListener();
    }

    public void setBubble(int bubble) {
        // bubble is a bubble icon drawable id from bubbleIcons, mapped to the matching bubble
        // background for textEdit. The background is drawn when Done captures textEdit, so the
        // bubble becomes part of the next text sticker.
        switch (bubble) {
            case R.drawable.ic_bubble_01:
                textEdit.setBackgroundResource(R.drawable.bubble_01);
                break;
            case R.drawable.ic_bubble_02:
                textEdit.setBackgroundResource(R.drawable.bubble_02);
                break;
            case R.drawable.ic_bubble_03:
                textEdit.setBackgroundResource(R.drawable.bubble_03);
                break;
            case R.drawable.ic_bubble_04:
                textEdit.setBackgroundResource(R.drawable.bubble_04);
                break;
            case R.drawable.ic_bubble_05:
                textEdit.setBackgroundResource(R.drawable.bubble_05);
                break;
            case R.drawable.ic_bubble_06:
                textEdit.setBackgroundResource(R.drawable.bubble_06);
                break;
            case R.drawable.ic_bubble_07:
                textEdit.setBackgroundResource(R.drawable.bubble_07);
                break;
            case R.drawable.ic_bubble_08:
                textEdit.setBackgroundResource(R.drawable.bubble_08);
                break;
            case R.drawable.ic_bubble_09:
                textEdit.setBackgroundResource(R.drawable.bubble_09);
                break;
            case R.drawable.ic_bubble_10:
                textEdit.setBackgroundResource(R.drawable.bubble_10);
                break;
            case R.drawable.ic_bubble_15:
                textEdit.setBackgroundResource(R.drawable.bubble_15);
                break;
            case R.drawable.ic_bubble_16:
                textEdit.setBackgroundResource(R.drawable.bubble_16);
                break;
            case R.drawable.ic_bubble_17:
                textEdit.setBackgroundResource(R.drawable.bubble_17);
                break;
            case R.drawable.ic_bubble_18:
                textEdit.setBackgroundResource(R.drawable.bubble_18);
                break;
            case R.drawable.ic_bubble_19:
                textEdit.setBackgroundResource(R.drawable.bubble_19);
                break;
            case R.drawable.ic_bubble_20:
                textEdit.setBackgroundResource(R.drawable.bubble_20);
                break;
            case R.drawable.ic_bubble_21:
                textEdit.setBackgroundResource(R.drawable.bubble_21);
                break;
            case R.drawable.ic_bubble_22:
                textEdit.setBackgroundResource(R.drawable.bubble_22);
                break;
            case R.drawable.ic_bubble_23:
                textEdit.setBackgroundResource(R.drawable.bubble_23);
                break;
            case R.drawable.ic_bubble_24:
                textEdit.setBackgroundResource(R.drawable.bubble_24);
                break;
            case R.drawable.ic_bubble_25:
                textEdit.setBackgroundResource(R.drawable.bubble_25);
                break;
            case R.drawable.ic_bubble_26:
                textEdit.setBackgroundResource(R.drawable.bubble_26);
                break;
            case R.drawable.ic_bubble_27:
                textEdit.setBackgroundResource(R.drawable.bubble_27);
                break;
            case R.drawable.ic_bubble_00:
                // The 00 icon removes the background and sets the padding to zero, so no inset
                // from an earlier bubble stays around the text.
                textEdit.setBackgroundResource(0);
                textEdit.setPadding(0, 0, 0, 0);
                break;
            // Unknown ids keep the current background.
            default:
                break;
        }
    }

    /**
     * fontIconId is a font icon drawable id, not an index. Unknown ids return before setTypeface, so
     * the current typeface stays. Each call loads the asset anew, and a missing or misnamed file
     * makes createFromAsset throw.
     */
    public void setFont(int fontIconId) {
        Typeface tf = null;
        switch (fontIconId) {
            // Each font icon id maps to one asset path under fonts/. The lookup is by drawable id,
            // so it must stay in step with Resources.fontIcons.
            case R.drawable.f_allright:
                tf = Typeface.createFromAsset(getAssets(), "fonts/Allrightsreserved.ttf");
                break;
            case R.drawable.f_bebas:
                tf = Typeface.createFromAsset(getAssets(), "fonts/BebasNeue.otf");
                break;
            case R.drawable.f_boldbrush:
                tf = Typeface.createFromAsset(getAssets(), "fonts/boldbrush.otf");
                break;
            case R.drawable.f_boom:
                tf = Typeface.createFromAsset(getAssets(), "fonts/booms.ttf");
                break;
            case R.drawable.f_brocha:
                tf = Typeface.createFromAsset(getAssets(), "fonts/Brocha.otf");
                break;
            case R.drawable.f_burn:
                tf = Typeface.createFromAsset(getAssets(), "fonts/burnstown.ttf");
                break;
            case R.drawable.f_cutie:
                tf = Typeface.createFromAsset(getAssets(), "fonts/CutiePatootie.ttf");
                break;
            case R.drawable.f_days:
                tf = Typeface.createFromAsset(getAssets(), "fonts/Days.ttf");
                break;
            case R.drawable.f_friday:
                tf = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
                break;
            case R.drawable.f_grand:
                tf = Typeface.createFromAsset(getAssets(), "fonts/GrandHotel.otf");
                break;
            case R.drawable.f_hamurz:
                tf = Typeface.createFromAsset(getAssets(), "fonts/Hamurz.otf");
                break;
            case R.drawable.f_hanging:
                tf = Typeface.createFromAsset(getAssets(), "fonts/HangedLetters.ttf");
                break;
            case R.drawable.f_keep:
                tf = Typeface.createFromAsset(getAssets(), "fonts/KeepCalm.ttf");
                break;
            case R.drawable.f_lobster:
                tf = Typeface.createFromAsset(getAssets(), "fonts/Lobster.otf");
                break;
            case R.drawable.f_ordner:
                tf = Typeface.createFromAsset(getAssets(), "fonts/Ordner.ttf");
                break;

            case R.drawable.f_peas:
                tf = Typeface.createFromAsset(getAssets(), "fonts/PeasCarrots.ttf");
                break;
            case R.drawable.f_phage:
                tf = Typeface.createFromAsset(getAssets(), "fonts/Phage.otf");
                break;
            case R.drawable.f_protes:
                tf = Typeface.createFromAsset(getAssets(), "fonts/ProtestPaint.ttf");
                break;
            case R.drawable.f_simplifica:
                tf = Typeface.createFromAsset(getAssets(), "fonts/SIMPLIFICA.ttf");
                break;
            case R.drawable.f_sketch:
                tf = Typeface.createFromAsset(getAssets(), "fonts/SketchMatch.ttf");
                break;
            case R.drawable.f_swag:
                tf = Typeface.createFromAsset(getAssets(), "fonts/KGALittleSwag.ttf");
                break;
            case R.drawable.f_varsity:
                tf = Typeface.createFromAsset(getAssets(), "fonts/varsity.ttf");

                break;
            default:
                return;
        }
        // This is reached only after a matching case, so tf is not null. The typeface applies to
        // the editor text that the next Done draws into a text sticker.
        textEdit.setTypeface(tf);
    }

    /**
     * swatchId is a swatch drawable id from textColors. Unknown ids keep the current text color.
     */
    public void setTextColor(int swatchId) {
        int col_s ;

        // Each swatch maps to a six-digit hex string, which parseColor turns into an opaque color.
        // Text stickers are bitmaps drawn at Done, so a new color affects only text stickers made
        // afterwards.
        switch (swatchId) {
            case R.drawable.col_01:
                col_s = Color.parseColor("#000000");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_02:
                col_s = Color.parseColor("#ffffff");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_03:
                col_s = Color.parseColor("#e0e0df");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_04:
                col_s = Color.parseColor("#cfd8db");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_05:
                col_s = Color.parseColor("#d7ccc8");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_06:
                col_s = Color.parseColor("#e6f1e1");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_07:
                col_s = Color.parseColor("#d3ece8");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_08:
                col_s = Color.parseColor("#f7e6e9");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_09:
                col_s = Color.parseColor("#fff3e1");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_10:
                col_s = Color.parseColor("#faccd2");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_11:
                col_s = Color.parseColor("#ddbdda");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_12:
                col_s = Color.parseColor("#bdddf4");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_13:
                col_s = Color.parseColor("#b6e2eb");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_14:
                col_s = Color.parseColor("#9d9d9d");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_15:
                col_s = Color.parseColor("#616161");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_16:
                col_s = Color.parseColor("#263238");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_17:
                col_s = Color.parseColor("#455a64");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_18:
                col_s = Color.parseColor("#607d8b");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_19:
                col_s = Color.parseColor("#8fa4ad");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_20:
                col_s = Color.parseColor("#3e2722");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_21:
                col_s = Color.parseColor("#795548");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_22:
                col_s = Color.parseColor("#a0887e");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_23:
                col_s = Color.parseColor("#14499e");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_24:
                col_s = Color.parseColor("#478fcc");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_25:
                col_s = Color.parseColor("#70b2e1");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_26:
                col_s = Color.parseColor("#533c97");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_27:
                col_s = Color.parseColor("#8f3e97");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_28:
                col_s = Color.parseColor("#ab6bac");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_29:
                col_s = Color.parseColor("#016064");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_30:
                col_s = Color.parseColor("#0297a7");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_31:
                col_s = Color.parseColor("#5ac7d9");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_32:
                col_s = Color.parseColor("#346933");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_33:
                col_s = Color.parseColor("#679f41");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_34:
                col_s = Color.parseColor("#add480");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_35:
                col_s = Color.parseColor("#871a50");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_36:
                col_s = Color.parseColor("#c21e5c");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_37:
                col_s = Color.parseColor("#f06291");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_38:
                col_s = Color.parseColor("#b62025");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_39:
                col_s = Color.parseColor("#d32e2e");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_40:
                col_s = Color.parseColor("#e57272");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_41:
                col_s = Color.parseColor("#e45325");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_42:
                col_s = Color.parseColor("#f37c20");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_43:
                col_s = Color.parseColor("#fcb64d");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_44:
                col_s = Color.parseColor("#fdd500");
                textEdit.setTextColor(col_s);
                break;
            case R.drawable.col_45:
                col_s = Color.parseColor("#fef177");
                textEdit.setTextColor(col_s);
                break;
            default:
                break;
        }
    }

    /**
     * This appends to filterItems without clearing it, so it must run only once per list, which
     * mainButton's effectPanelState check ensures. Each name here is the key applyFilterByName switches
     * on, so both methods must use the same names.
     */
    public void buildFilters() {
        // Every preview is rendered from the shared thumbnail. prepareFilters must set
        // AppState.thumbnail before this runs.
        Bitmap source = AppState.thumbnail;
        // The Original preview is the thumbnail itself, with no filter applied. The list ends up
        // with 29 entries.
        filterItems.add(new FilterItem("Original", source));

        //+selfie ---> 10
        filterItems.add(new FilterItem("Selfie_1",
                FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust hue 6.03884 @adjust saturation 1.04", source)));
        filterItems.add(new FilterItem("Selfie_2",
                FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust saturation 1.12 @adjust shadowhighlight -53 5 @adjust level 0.07 1 1.13 @adjust hue 0.0349066", source)));
        filterItems.add(new FilterItem("Selfie_3",
                FilterEffects.applyFilter("@curve R(0, 0)(149, 145)(255, 255)G(0, 0)(149, 145)(255, 255)B(0, 0)(149, 145)(255, 255)" +
                        " @pixblend colordodge 0.937 0.482 0.835 1 20", source)));
        filterItems.add(new FilterItem("Selfie_4",
                FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust whitebalance -0.15 1 @adjust shadowhighlight -67 0 @adjust level 0 1 1.13", source)));
        filterItems.add(new FilterItem("Selfie_5",
                FilterEffects.applyFilter("@beautify face 1.2 720 1280 @adjust hue 5.95157 @adjust hsl 0.05 0.21 0.02", source)));
        filterItems.add(new FilterItem("Selfie_6",
                FilterEffects.applyFilter("@curve R(3, 0)(23, 29)(83, 116)(167, 206)(255, 255)G(5, 0)(56, 64)(160, 189)(255, 255)B(3, 0)(48, 49)(142, 167)(248, 255)", source)));
        filterItems.add(new FilterItem("Selfie_7",
                FilterEffects.applyFilter("@curve R(9, 0)(49, 62)(124, 155)(218, 255)G(10, 0)(30, 33)(137, 169)(223, 255)B(10, 0)(37, 45)(96, 122)(150, 182)(221, 255)", source)));
        filterItems.add(new FilterItem("Selfie_8",
                FilterEffects.applyFilter("@curve B(0, 0)(68, 72)(149, 184)(255, 255) @pixblend screen 0.94118 0.29 0.29 1 20", source)));
        filterItems.add(new FilterItem("Selfie_9",
                FilterEffects.applyFilter("@curve B(0, 0)(70, 87)(140, 191)(255, 255) @pixblend pinlight 0.247 0.49 0.894 1 20", source)));
        // The LUT previews depend on loadImageCallback, which onCreate registers with the native
        // library before any build can start.
        filterItems.add(new FilterItem("Selfie_10",
                FilterEffects.applyFilter("@adjust lut lookup_amatorka.png", source)));

        filterItems.add(new FilterItem("A1",
                FilterEffects.applyFilter("@adjust lut apple.jpg", source)));
        filterItems.add(new FilterItem("A2",
                FilterEffects.applyFilter("@adjust lut lookup_miss_etikate.png", source)));
        filterItems.add(new FilterItem("A3",
                FilterEffects.applyFilter("@curve R(0, 0)(43, 77)(56, 104)(100, 166)(255, 255)G(0, 0)(35, 53)(255, 255)B(0, 0)(110, 123)(255, 212)", source)));
        filterItems.add(new FilterItem("A4",
                FilterEffects.applyFilter("@curve R(48, 56)(82, 129)(130, 206)(214, 255)G(7, 37)(64, 111)(140, 190)(232, 220)B(2, 97)(114, 153)(229, 172)", source)));
        filterItems.add(new FilterItem("A5",
                FilterEffects.applyFilter("@curve R(0, 4)(255, 244)G(0, 0)(255, 255)B(0, 84)(255, 194)", source)));
        filterItems.add(new FilterItem("A6",
                FilterEffects.applyFilter("@adjust hsv -0.5 -0.5 -0.5 -0.5 -0.5 -0.5 @curve R(0, 0)(129, 148)(255, 255)G(0, 0)(92, 77)(175, 189)(255, 255)B(0, 0)(163, 144)(255, 255)", source)));
        filterItems.add(new FilterItem("A7",
                FilterEffects.applyFilter("@curve R(4, 35)(65, 82)(117, 148)(153, 208)(206, 255)G(13, 5)(74, 78)(109, 144)(156, 201)(250, 250)B(6, 37)(93, 104)(163, 184)(238, 222)(255, 237) @adjust hsv -0.2 -0.2 -0.44 -0.2 -0.2 -0.2", source)));
        filterItems.add(new FilterItem("A8",
                FilterEffects.applyFilter("@adjust lut time.jpg", source)));
        filterItems.add(new FilterItem("A9",
                FilterEffects.applyFilter("@adjust lut young.png", source)));
        filterItems.add(new FilterItem("A10",
                FilterEffects.applyFilter("@curve R(0, 0)(152, 183)(255, 255)G(0, 0)(161, 133)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40", source)));
        filterItems.add(new FilterItem("A11",
                FilterEffects.applyFilter("@curve R(0, 0)(96, 61)(154, 177)(255, 255) @pixblend overlay 0.357 0.863 0.882 1 40", source)));
        filterItems.add(new FilterItem("A12",
                FilterEffects.applyFilter("@vigblend mix 10 10 30 255 91 0 1.0 0.5 0.5 3 @curve R(0, 31)(35, 75)(81, 139)(109, 174)(148, 207)(255, 255)G(0, 24)(59, 88)(105, 146)(130, 171)(145, 187)(180, 214)(255, 255)B(0, 96)(63, 130)(103, 157)(169, 194)(255, 255)", source)));
        filterItems.add(new FilterItem("80s",
                FilterEffects.applyFilter("@adjust hsv -0.4 -0.64 -1.0 -0.4 -0.88 -0.88 @curve R(0, 0)(119, 160)(255, 255)G(0, 0)(83, 65)(163, 170)(255, 255)B(0, 0)(147, 131)(255, 255)", source)));
        filterItems.add(new FilterItem("1957",
                FilterEffects.applyFilter("@adjust saturation 0 @curve R(0, 49)(16, 44)(34, 56)(74, 120)(120, 185)(151, 223)(255, 255)G(0, 46)(34, 73)(85, 129)(111, 164)(138, 192)(170, 215)(255, 255)B(0, 77)(51, 101)(105, 143)(165, 182)(210, 213)(250, 229)", source)));

        //+B&W --->4
        filterItems.add(new FilterItem("B&W_1",
                FilterEffects.applyFilter("@adjust lut once.jpg", source)));
        filterItems.add(new FilterItem("B&W_2",
                FilterEffects.applyFilter("@adjust lut alone.png", source)));
        filterItems.add(new FilterItem("B&W_3",
                FilterEffects.applyFilter("@adjust lut gray1978.png", source)));
        // Saturation is set to zero first, so the per-channel curves that follow act on a gray
        // image.
        filterItems.add(new FilterItem("B&W_S",
                FilterEffects.applyFilter("@adjust saturation 0 @curve R(9, 13)(37, 13)(63, 23)(81, 43)(91, 58)(103, 103)(159, 239)(252, 242)" +
                        "G(3, 20)(29, 20)(56, 19)(77, 37)(107, 108)(126, 184)(137, 217)(150, 248)(182, 284)(255, 255)B(45, 17)(78, 51)(96, 103)(131, 202)(255, 255)", source)));

    }

    public void showTextInput() {
        // This looks up the same R.id.editText view that textEdit holds.
        EditText input = findViewById(R.id.editText);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard as a request the input method may decline. The
            // manager can be null, so the call is guarded.
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
        // The text settings panels close when typing starts, leaving only the editor and the
        // keyboard.
        closeTextSettings();
    }

    private void closeTextSettings() {
        // This hides the same four settings views and the textSet section that textSetOpen
        // toggles, and deselects all five of their buttons.
        fontBubbleRecycler.setVisibility(View.GONE);
        fontColorRecycler.setVisibility(View.GONE);
        fontTypefaceRecycler.setVisibility(View.GONE);
        seekBarSize.setVisibility(View.GONE);
        textSetSec.setVisibility(View.GONE);
        textBubbleButton.setSelected(false);
        textFontButton.setSelected(false);
        textColorButton.setSelected(false);
        textSizeButton.setSelected(false);
        textSetButton.setSelected(false);
    }

    //ONCLICK
    public void mainButton(View view){
        // Every main button first takes all stickers out of edit mode.
        clearStickerEdit();
        // One horizontal layout manager is made per tap. Only the pip and sticker cases attach it,
        // each to its own recycler.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        switch (view.getId()){
            case R.id.pip_b:
                pipRecycler.setHasFixedSize(true);
                pipRecycler.setLayoutManager(layoutManager);
                // A new adapter and listener are created on every tap, including taps that close
                // the panel.
                pipAdapter = new CollageLayoutAdapter(Resources.pipIcons);
                pipRecycler.setAdapter(pipAdapter);
                CollageLayoutAdapter.CollageLayoutClickListener collageLayoutClickListener = new CollageLayoutAdapter.CollageLayoutClickListener() {
                    @Override
                    public void onClick(View view, int pos) {
                        // pos indexes frameMasks and frameImages together, so both arrays must
                        // line up with Resources.pipIcons entry by entry.
                        setFrameStyle(Resources.frameMasks[pos],Resources.frameImages[pos]);
                    }
                };
                pipAdapter.setOnItemClickListener(collageLayoutClickListener);
                // A second tap on an open panel closes it. Opening one panel hides the others and
                // moves the selected state to this button.
                if (pipRecycler.getVisibility()==View.VISIBLE){
                    pipRecycler.setVisibility(View.GONE);
                    pipButton.setSelected(false);
                }else {
                    pipRecycler.setVisibility(View.VISIBLE);
                    effectRecycler.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                    stickerIconRecycler.setVisibility(View.GONE);
                    pipButton.setSelected(true);
                    stickerButton.setSelected(false);
                    effectButton.setSelected(false);
                }
                break;
            case R.id.sticker_b:
                stickerIconRecycler.setHasFixedSize(true);
                stickerIconRecycler.setLayoutManager(layoutManager);
                iconAdapter = new IconStickerAdapter(Resources.stickerIcons);
                stickerIconRecycler.setAdapter(iconAdapter);
                setIconListener();
                // The sticker button shows or hides the category icon row and the sticker grid
                // together.
                if (stickerIconRecycler.getVisibility()==View.VISIBLE){
                    stickerIconRecycler.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                    stickerButton.setSelected(false);
                }else {
                    stickerIconRecycler.setVisibility(View.VISIBLE);
                    stickerRecycler.setVisibility(View.VISIBLE);
                    pipRecycler.setVisibility(View.GONE);
                    effectRecycler.setVisibility(View.GONE);
                    stickerButton.setSelected(true);
                    pipButton.setSelected(false);
                    effectButton.setSelected(false);
                }
                break;
            case R.id.effect_b:
                // The first effect tap builds the preview list on a worker thread, and
                // prepareFilters shows the list when it is done. effectPanelState moves to 2 right
                // away, so a second tap during the build toggles the panel instead of starting
                // another build that would append duplicates.
                if (AppState.effectPanelState == 1){
                    progressBar.setVisibility(View.VISIBLE);
                    Thread thread = new Thread(){
                        @Override
                        public void run() {
                            prepareFilters();
                        }
                    };
                    thread.start();
                    AppState.effectPanelState=2;
                }else {
                    // The break skips the shared code below, so closing the effect list does not
                    // change other panels.
                    if (effectRecycler.getVisibility()==View.VISIBLE){
                        effectRecycler.setVisibility(View.GONE);
                        effectButton.setSelected(false);
                        break;
                    }
                    effectRecycler.setVisibility(View.VISIBLE);
                }
                // This is reached after starting the first build or reopening the list. It hides
                // the other panels and selects the effect button.
                stickerIconRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                pipRecycler.setVisibility(View.GONE);
                effectButton.setSelected(true);
                pipButton.setSelected(false);
                stickerButton.setSelected(false);
                break;
            case R.id.text_b:
                // The text panel toggles, but showTextInput runs on every tap and asks for the
                // keyboard each time.
                if (textSec.getVisibility() == View.VISIBLE) {
                    textSec.setVisibility(View.GONE);
                } else {
                    textSec.setVisibility(View.VISIBLE);
                }
                showTextInput();
                stickerIconRecycler.setVisibility(View.GONE);
                effectRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                pipRecycler.setVisibility(View.GONE);
                textEdit.setCursorVisible(true);
                stickerButton.setSelected(false);
                effectButton.setSelected(false);
                pipButton.setSelected(false);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful image pick with result data goes on. A cancel, another request code or
        // missing data finishes the activity.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            // The path is resolved on the UI thread with a provider query, and the decode then
            // runs on a worker thread.
            final String path = getPathFromUri(selectedImage);
            // The spinner is shown here, and loadSourceImage hides it when decoding ends in either
            // outcome.
            progressBar.setVisibility(View.VISIBLE);
            Thread thread = new Thread(){
                @Override
                public void run() {
                    loadSourceImage(path);
                }
            };
            thread.start();

        }else{
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Each back press closes one open panel, checking in this order: text, frame layouts,
        // stickers, then effects.
        if (textSec.getVisibility() == View.VISIBLE) {
            textSec.setVisibility(View.GONE);
        } else {
            if (pipRecycler.getVisibility() == View.VISIBLE) {
                pipRecycler.setVisibility(View.GONE);
                pipButton.setSelected(false);
            } else {
                if (stickerIconRecycler.getVisibility() == View.VISIBLE) {
                    stickerIconRecycler.setVisibility(View.GONE);
                    stickerRecycler.setVisibility(View.GONE);
                    stickerButton.setSelected(false);
                } else {
                    if (effectRecycler.getVisibility() == View.VISIBLE) {
                        effectRecycler.setVisibility(View.GONE);
                        effectButton.setSelected(false);
                    } else {
                        // With nothing open, leaving takes two presses within 3000 ms.
                        if (exitPending) {
                            // effectPanelState goes back to 1 before leaving, so a later session
                            // builds the preview list again.
                            AppState.effectPanelState =1;
                            finish();
                            System.exit(0);
                        } else {
                            showToast("Press Again To Exit.");
                            exitPending = true;
                            // The Handler is created on the UI thread and uses its looper, so the
                            // flag is cleared on the same thread that reads it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    exitPending = false;
                                }
                            }, 3000);
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up through Fabric before anything else in onCreate, ahead of every
        // later Crashlytics log call in this class.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_pip);
        // The editor starts in this font until setFont picks another.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/fridaynight.ttf");
        //INITIAL
        textEdit = findViewById(R.id.editText);
        textEdit.setTypeface(tf);
        progressBar = findViewById(R.id.progressBar);
        mainButtonSec = findViewById(R.id.mainButton_sec);

        frameLayout = findViewById(R.id.frame);
        imageView = findViewById(R.id.imageView);
        // Touches on the photo go to ImageTouchListener.
        imageView.setOnTouchListener(new ImageTouchListener());
        blurView = findViewById(R.id.imageview_Blur);
        frameView = findViewById(R.id.imageview_Frame);

        seekBarSize = findViewById(R.id.seekBarSize);

        pipRecycler = findViewById(R.id.recycler_pip);
        stickerRecycler = findViewById(R.id.recycler_sticker_all);
        stickerIconRecycler = findViewById(R.id.recycler_sticker_ic);
        effectRecycler = findViewById(R.id.recycler_effects);
        fontTypefaceRecycler = findViewById(R.id.recycler_font_typeface);
        fontColorRecycler = findViewById(R.id.recycler_font_color);
        fontBubbleRecycler = findViewById(R.id.recycler_font_bubble);

        textSec = findViewById(R.id.text_sec);
        textSetSec = findViewById(R.id.textSet_sec);

        pipButton = findViewById(R.id.pip_b);
        stickerButton = findViewById(R.id.sticker_b);
        effectButton = findViewById(R.id.effect_b);
        textButton = findViewById(R.id.text_b);
        textBubbleButton = findViewById(R.id.textBubbleb);
        textColorButton = findViewById(R.id.textColB);
        textFontButton = findViewById(R.id.textFontb);
        textSetButton = findViewById(R.id.textSetb);
        textSizeButton = findViewById(R.id.textsizeb);

        //ABOUT TEXT SETTINGS
        seekBarSize.setMax(100);
        seekBarSize.setKeyProgressIncrement(1);
        // The starting progress of 30 is set before the listener is attached, so it does not
        // change the text size. Only later progress changes resize the text.
        seekBarSize.setProgress(30);
        seekBarSize.setOnSeekBarChangeListener(sizeListener);

        //ABOUT INTENT SETTINGS
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A shared image is loaded straight from EXTRA_STREAM on a worker thread. This path opens
        // no picker and requests no permission.
        if (Intent.ACTION_SEND.equals(action) && type !=null){
            if (type.startsWith("image/")){
                final Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                progressBar.setVisibility(View.VISIBLE);
                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        loadSourceImage(streamUri.toString());
                    }
                };
                thread.start();
            }
        }else {
            // Launching with an "imagePath" extra opens the gallery picker. The extra's value
            // itself is never read.
            if (getIntent().hasExtra("imagePath")){
                // Below API 19 the picker starts without a permission check. From API 19 it goes
                // through pickImage, which requests storage access when needed.
                if (Build.VERSION.SDK_INT < 19) {
                    try {
                        Intent intentPick = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intentPick, REQUEST_CODE_IMAGE);
                    }catch (ActivityNotFoundException e){
                        Crashlytics.log(Log.ERROR,"ActivityNotFoundException la plak", String.valueOf(e));
                        Intent intentImage = new Intent(Intent.ACTION_GET_CONTENT);
                        intentImage.setType("image/*");
                        startActivityForResult(Intent.createChooser(intentImage,"Select Picture"), REQUEST_CODE_IMAGE);
                    }

                }else {
                    pickImage();
                }

            }
        }


        //ABOUT ADS SETTINGS
        SharedPreferences prefs = getSharedPreferences
                ("com.zalvidor.instasquareemojisticker.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // Preference values other than "non" and "premium" load no ads and leave the banner view
        // as the layout defines it.
        premium = prefs.getString("PREMIUM_SETTING","non");
        AdView adView = findViewById(R.id.adView);
        // Ad setup runs off the UI thread, and setupAds posts its load calls back to it.
        if (premium.equals("non")) {
            Thread thread = new Thread(){
                @Override
                public void run() {
                    setupAds();
                }
            };
            thread.start();
        }else if (premium.equals("premium")){
            // Premium users never get an interstitial, because setupAds is not run and every show
            // checks premium.
            adView.setVisibility(View.GONE);
        }

        // activate load image callback
        CGENativeLibrary.setLoadImageCallback(loadImageCallback, null);

    }

    //REQUEST PERMISSION
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is forwarded to EasyPermissions. It calls onPermissionsGranted or
        // onPermissionsDenied, and after a grant it calls the matching @AfterPermissionGranted
        // method again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstance) {
        // A message is shown when the activity is recreated from saved state.
        showToast("Next time, Please use back button to exit. Thank you, have a nice day");
    }

    @AfterPermissionGranted(RC_IMAGE_PERM)
    public void pickImage(){
        // With both storage permissions the gallery opens. Without them, permission is requested,
        // and a grant runs this method again through the annotation.
        if (EasyPermissions.hasPermissions(this, permsImage)){
            try {
                Intent intentPick = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentPick, REQUEST_CODE_IMAGE);
            }catch (ActivityNotFoundException e){
                Crashlytics.log(Log.ERROR,"ActivityNotFoundException la plak", String.valueOf(e));
                Intent intentImage = new Intent(Intent.ACTION_GET_CONTENT);
                intentImage.setType("image/*");
                startActivityForResult(Intent.createChooser(intentImage,"Select Picture"), REQUEST_CODE_IMAGE);
            }
        }else {
            EasyPermissions.requestPermissions(this, "read storage permission access is required to pick image on gallery.", RC_IMAGE_PERM, permsImage);
        }
    }
    public void save(View view){
        // This is the save button's click handler. The permission check and the save itself are in
        // savePerm.
        savePerm();
    }
    /**
     * The annotation value must equal RC_SAVE_PERM. Stickers leave edit mode before frameLayout is
     * captured for the worker thread.
     */
    @AfterPermissionGranted(RC_SAVE_PERM)
    public void savePerm(){
        if (EasyPermissions.hasPermissions(this, permsImage)) {
            clearStickerEdit();
            progressBar.setVisibility(View.VISIBLE);
            // The frame is drawn into a bitmap on the UI thread, because capturing a view draws
            // it. The worker thread only writes the finished bitmap.
            final Bitmap originalBitmap = ImageSaver.getBitmapFromView(frameLayout);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    saveImage(originalBitmap);
                }
            };
            thread.start();
            Answers.getInstance().a(new ah().a("Saving").b("Saving on PIP"));
        } else {
            // A refusal comes back through onPermissionsDenied with RC_SAVE_PERM, which shows a
            // toast and keeps the editor open.
            EasyPermissions.requestPermissions(this, "Write storage permission access is required to save image on gallery.", RC_SAVE_PERM, permsImage);
        }
    }



    public void shadowSize(View view){
        // view is the shadow checkbox. Its checked state after the tap decides whether the shadow
        // is added or removed.
        boolean checked = ((CheckBox) view).isChecked();
        switch (view.getId()) {
            case R.id.shadowC:
                float shadow;
                int col;
                if (checked) {
                    // When checked, the shadow has radius 5 and offset 5, 5 in a partly
                    // transparent black. A radius of 0 removes the shadow layer. The shadow
                    // belongs to the editor and is drawn into the next text sticker.
                    shadow = 5f;
                    col = Color.parseColor("#69000000");
                    textEdit.setShadowLayer(shadow, shadow, shadow, col);
                } else {
                    shadow = 0;
                    col = 0;
                    textEdit.setShadowLayer(shadow, shadow, shadow, col);
                }
                break;
        }
    }

    public void shareInstagram(View view){
        Answers.getInstance().a(new ah().a("Instagram").b("Instagram on PIP"));
        clearStickerEdit();
        // The frame is captured after stickers leave edit mode. ImageSaver turns the bitmap into a
        // shareable Uri.
        Bitmap bitmap = ImageSaver.getBitmapFromView(frameLayout);
        Uri uri = ImageSaver.getShareUri(this, bitmap);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,"#SquareEmoji");
        // setPackage limits the send intent to the one app named by that package.
        shareIntent.setPackage("com.instagram.android");
        // The read and write grants let the receiving app open the Uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
        finally {
            // In finally, non-premium users get the interstitial, if one has loaded, whether or
            // not the share started.
            if (premium.equals("non")){
                if (interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
            }
        }
    }

    public void shareWhatapp(View view){
        Answers.getInstance().a(new ah().a("WhatApp").b("WhatApp on PIP"));
        clearStickerEdit();
        // This follows the same capture and grant steps as shareInstagram, without the hashtag
        // text.
        Bitmap bitmap = ImageSaver.getBitmapFromView(frameLayout);
        Uri uri = ImageSaver.getShareUri(this, bitmap);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setPackage("com.whatsapp");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
        finally {
            if (premium.equals("non")){
                if (interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
            }
        }
    }

    public void shareToAll(View view){
        Answers.getInstance().a(new ah().a("ShareToAll").b("ShareToAll on PIP"));
        clearStickerEdit();
        // The intent has no package, so the chooser lists every app that accepts images. This path
        // shows no interstitial.
        Bitmap bitmap = ImageSaver.getBitmapFromView(frameLayout);
        Uri uri = ImageSaver.getShareUri(this, bitmap);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,"#SquareEmoji");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(shareIntent, "Share photo"));
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void textCanDone(View view) {
        switch (view.getId()) {
            case R.id.textCancel:
                // Cancel hides the keyboard and closes the panel. The typed text stays in the
                // editor for the next time the panel opens.
                hideKeyboard(Pip.this, textEdit);
                textSec.setVisibility(View.GONE);
                break;
            case R.id.textDone:
                hideKeyboard(Pip.this, textEdit);
                // A text sticker uses the same layout rules as an image sticker: full width,
                // bounded top and bottom by imageView.
                final StickerView stickerView = new StickerView(this);
                RelativeLayout.LayoutParams params = new RelativeLayout
                        .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.imageView);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.imageView);

                frameLayout.addView(stickerView, params);
                // The cursor is hidden and the composing text cleared before drawing, so the
                // bitmap shows only the finished text.
                textEdit.setCursorVisible(false);
                textEdit.clearComposingText();

                // The bitmap matches textEdit's current size. Drawing includes the bubble
                // background, typeface, color and shadow set in the text settings.
                Bitmap bitmap = Bitmap.createBitmap(textEdit.getWidth(), textEdit.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                textEdit.draw(canvas);
                textSec.setVisibility(View.GONE);
                // The sticker holds a bitmap, so later changes to textEdit do not alter text
                // stickers already placed.
                stickerView.setBitmap(bitmap);

                stickers.add(stickerView);

                // This listener behaves like the one in addStickerImage: onDelete removes from
                // both the list and frameLayout, and onBringToFront reorders only the list.
                stickerView.setOperationListener(new StickerView.StickerOperationListener() {
                    @Override
                    public void onDelete() {
                        stickers.remove(stickerView);
                        frameLayout.removeView(stickerView);
                    }

                    @Override
                    public void onSelect(StickerView stickerView) {
                        currentSticker.setInEdit(false);
                        currentSticker = stickerView;
                        currentSticker.setInEdit(true);
                    }

                    @Override
                    public void onBringToFront(StickerView stickerView) {
                        int position = stickers.indexOf(stickerView);
                        if (position == stickers.size() - 1) {
                            return;
                        }
                        StickerView st = stickers.remove(position);
                        stickers.add(stickers.size(), st);
                    }
                });

                setCurrentSticker(stickerView);
                break;
        }
    }

    public void textSetOpen(View view){
        // Each case toggles one settings panel. Opening a panel hides the other panels and
        // deselects their buttons, so at most one is open at a time.
        switch (view.getId()){
            case R.id.textFontb:
                // The font grid has three columns, the color grid five, and the bubble grid four.
                GridLayoutManager layoutFontTypeManager = new GridLayoutManager(this, 3);
                fontTypefaceRecycler.setHasFixedSize(true);
                fontTypefaceRecycler.setLayoutManager(layoutFontTypeManager);
                fontAdapter = new FontAdapter(Resources.fontIcons);
                fontTypefaceRecycler.setAdapter(fontAdapter);
                FontAdapter.OnFontClickListener listener = new FontAdapter.OnFontClickListener() {
                    @Override
                    public void onItemClick(View view, int drawableId) {
                        setFont(drawableId);
                    }
                };
                fontAdapter.setOnItemClickListener(listener);
                if (fontTypefaceRecycler.getVisibility()==View.VISIBLE){
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textFontButton.setSelected(false);
                }else {
                    // Opening the font, color, size or bubble panel hides the keyboard first.
                    // Opening the textSet section does not.
                    hideKeyboard(this,textEdit);
                    fontTypefaceRecycler.setVisibility(View.VISIBLE);
                    textFontButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    textSetSec.setVisibility(View.GONE);
                    seekBarSize.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
            case R.id.textColB:
                GridLayoutManager layoutColorManager = new GridLayoutManager(this, 5);
                fontColorRecycler.setHasFixedSize(true);
                fontColorRecycler.setLayoutManager(layoutColorManager);
                // The color swatches reuse StickerAdapter, and each tap passes the swatch's
                // drawable id to setTextColor.
                colorAdapter = new StickerAdapter(Resources.textColors);
                fontColorRecycler.setAdapter(colorAdapter);
                StickerAdapter.OnStickerClickListener listenerColor = new StickerAdapter.OnStickerClickListener() {
                    @Override
                    public void onItemClick(View view, int drawableId) {
                        setTextColor(drawableId);
                    }
                };
                colorAdapter.setOnItemClickListener(listenerColor);
                if (fontColorRecycler.getVisibility()==View.VISIBLE){
                    fontColorRecycler.setVisibility(View.GONE);
                    textColorButton.setSelected(false);
                }else {
                    hideKeyboard(this,textEdit);
                    fontColorRecycler.setVisibility(View.VISIBLE);
                    textColorButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSetSec.setVisibility(View.GONE);
                    seekBarSize.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
            case R.id.textSetb:
                if (textSetSec.getVisibility() == View.VISIBLE) {
                    textSetSec.setVisibility(View.GONE);
                    textSetButton.setSelected(false);
                } else {
                    textSetSec.setVisibility(View.VISIBLE);
                    textSetButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    seekBarSize.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
            case R.id.textsizeb:
                if (seekBarSize.getVisibility() == View.VISIBLE) {
                    seekBarSize.setVisibility(View.GONE);
                    textSizeButton.setSelected(false);
                } else {
                    hideKeyboard(this,textEdit);
                    seekBarSize.setVisibility(View.VISIBLE);
                    textSizeButton.setSelected(true);
                    fontBubbleRecycler.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    textSetSec.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                    textSetButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textFontButton.setSelected(false);
                }
                break;
            case R.id.textBubbleb:
                GridLayoutManager layoutBubbleManager = new GridLayoutManager(this, 4);
                fontBubbleRecycler.setHasFixedSize(true);
                fontBubbleRecycler.setLayoutManager(layoutBubbleManager);
                // The bubble icons reuse StickerAdapter, and each tap passes the icon's drawable
                // id to setBubble.
                bubbleAdapter = new StickerAdapter(Resources.bubbleIcons);
                fontBubbleRecycler.setAdapter(bubbleAdapter);
                StickerAdapter.OnStickerClickListener listenerBubble = new StickerAdapter.OnStickerClickListener() {
                    @Override
                    public void onItemClick(View view, int drawableId) {
                        setBubble(drawableId);
                    }
                };
                bubbleAdapter.setOnItemClickListener(listenerBubble);
                if (fontBubbleRecycler.getVisibility()==View.VISIBLE){
                    fontBubbleRecycler.setVisibility(View.GONE);
                    textBubbleButton.setSelected(false);
                }else {
                    hideKeyboard(this,textEdit);
                    fontBubbleRecycler.setVisibility(View.VISIBLE);
                    textSetSec.setVisibility(View.GONE);
                    fontColorRecycler.setVisibility(View.GONE);
                    fontTypefaceRecycler.setVisibility(View.GONE);
                    seekBarSize.setVisibility(View.GONE);
                    textSetButton.setSelected(false);
                    textBubbleButton.setSelected(true);
                    textFontButton.setSelected(false);
                    textColorButton.setSelected(false);
                    textSizeButton.setSelected(false);
                }
                break;
        }
    }


    //UNTUK INTERFACE CGENativeLibrary.LoadImageCallback()
    public CGENativeLibrary.LoadImageCallback loadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        // The native library calls loadImage with the image name from a filter rule, such as the
        // file after "@adjust lut". The name is opened as a path from the root of the app's
        // assets.
        @Override
        public Bitmap loadImage(String name, Object arg) {
            //name adalah nama file lut dan arg tidak penting dalam kasus ini
            //hanya mereturn Bitmap yang berasal dari Asset file
            AssetManager am = getAssets();

            InputStream is;
            try {
                is = am.open(name);
            } catch (final IOException e) {
                // A missing asset returns null to the library instead of throwing.
                return null;
            }
            Bitmap bmp = BitmapFactory.decodeStream(is);
            try {
                // A failure to close the stream is ignored, because the bitmap has already been
                // decoded.
                is.close();
            } catch (IOException e) {
                // the bitmap is already decoded
            }
            return bmp;
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            // The library passes the bitmap back here once it has been used, and it is recycled.
            // Each filter run therefore decodes its image again.
            bmp.recycle();
        }
    };

    //UNTUK INTERFACE SeekBar.OnSeekBarChangeListener
    SeekBar.OnSeekBarChangeListener sizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress runs from 0 to 100 and sets the text size in sp, with anything up to 20
            // held at 20. Progress 10 gives 20 sp, 45 gives 45 sp, and the maximum is 100 sp.
            if (progress <= 20) {
                textEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                textEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
            }
        }

        // The start and stop tracking callbacks do nothing. The size changes with every progress
        // step.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


}
