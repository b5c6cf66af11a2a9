/*
 * Collects every image path from the media store, newest first, into a list that an inner adapter
 * shows as a three-column grid of Glide thumbnails. A tap toggles a path in a second list, limited
 * by the static Options' maxCount, and rebinds only that cell to show or hide its check mark. done
 * turns the ticked paths, in tick order, into file Uris under EXTRA_IMAGE_URIS with RESULT_OK.
 * setOptions has to run before the activity starts, since onCreate reads the colours from the
 * static field straight away.
 */
package com.zalvidor.instasquareemojisticker.polypicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvidor.instasquareemojisticker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's images as a grid; the user ticks up to the maximum count of the Options and
 * confirms with the done button. Leaving by back returns RESULT_CANCELED.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * Key of the Uri array in the result intent; callers read the result with this same constant.
     */
    public static final String EXTRA_IMAGE_URIS = "com.zalvidor.instasquareemojisticker.changer.nl.polypicker.extra.selected_image_uris";

    /**
     * Static, so one value serves every instance of the activity and persists until setOptions
     * replaces it.
     */
    private static Options options;

    /**
     * Every path the query returned, in grid order; filled once in onCreate and then only read.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    // Paths in the order they were ticked.
    private final ArrayList<String> selectedPaths = new ArrayList<>();

    public static void setOptions(Options options) {
        ImagePickerActivity.options = options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        getSupportActionBar().hide();

        // Options holds colour resource ids, so they are resolved to colour values here.
        findViewById(R.id.picker_title_bar).setBackgroundColor(ContextCompat.getColor(this, options.backgroundColor));
        TextView title = findViewById(R.id.picker_title);
        title.setTextColor(ContextCompat.getColor(this, options.textColor));

        // Only the DATA column is requested, so getString(0) reads the file path; a null cursor
        // leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                imagePaths.add(cursor.getString(0));
            }
            cursor.close();
        }

        RecyclerView recyclerView = findViewById(R.id.picker_recycler);
        // Three columns; the cell size comes from item_picker_image.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new ImageAdapter());
    }

    /**
     * The array is sized to the ticks, so with none ticked the result is still RESULT_OK with an
     * empty array.
     */
    public void done(View view) {
        Uri[] uris = new Uri[selectedPaths.size()];
        for (int i = 0; i < uris.length; i++) {
            // Order follows selectedPaths, so the first image ticked is first in the result.
            uris[i] = Uri.fromFile(new File(selectedPaths.get(i)));
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_IMAGE_URIS, uris);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ImageView checkView;

            ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.picker_image);
                checkView = itemView.findViewById(R.id.picker_check);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picker_image, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final String path = imagePaths.get(position);
            // The tick is looked up by path on every bind, so a recycled cell always shows the
            // lists' current state and not what it showed before.
            boolean selected = selectedPaths.contains(path);
            holder.itemView.setSelected(selected);
            holder.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
            // Glide loads the file away from the main thread; a new request on a reused ImageView
            // replaces the earlier one.
            Glide.with(ImagePickerActivity.this).load(new File(path)).into(holder.imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An already ticked image can always be unticked, even at the limit; a new
                    // tick is refused once the count has reached maxCount. With maxCount 4,
                    // tapping a fifth unticked image only shows the toast.
                    if (selectedPaths.contains(path)) {
                        selectedPaths.remove(path);
                    } else if (selectedPaths.size() >= options.maxCount) {
                        Toast.makeText(ImagePickerActivity.this, "You can select up to " + options.maxCount + " images", Toast.LENGTH_SHORT).show();
                        // Nothing changed, so the cell is not rebound.
                        return;
                    } else {
                        selectedPaths.add(path);
                    }
                    // Rebinds only this cell so its selected state and check mark follow the list.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }
    }
}
