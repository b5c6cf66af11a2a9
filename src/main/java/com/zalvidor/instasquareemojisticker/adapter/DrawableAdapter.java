/*
 * Base of the drawable strips: binds each int resource id of an array to an ImageView row and
 * keeps one selected position across rebinds. A tap first asks the previously selected row to
 * rebind so it drops its highlight. It then records the new position, highlights the tapped view
 * at once and calls the subclass hook, which turns the position into whatever its listener
 * receives.
 */
package com.zalvidor.instasquareemojisticker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.instasquareemojisticker.R;

/**
 * Shows one drawable an item and keeps the tapped item selected; subclasses pass the tap on.
 */
abstract class DrawableAdapter extends RecyclerView.Adapter<DrawableAdapter.ViewHolder> {

    /**
     * Kept by reference and read by subclasses to map a tapped position back to its drawable id,
     * so index i in the strip is always items[i].
     */
    final int[] items;
    /**
     * NO_POSITION until the first tap, so no row starts highlighted.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    DrawableAdapter(int[] items) {
        this.items = items;
    }

    abstract void onItemClicked(View view, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.imageView.setImageResource(items[position]);
        // On the old row's rebind, selectedPosition already holds the new value, so this
        // comparison is false there and its highlight clears.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time instead of using the bound position, because a recycled or
                // moved row can carry a stale one.
                int clicked = holder.getBindingAdapterPosition();
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = clicked;
                view.setSelected(true);
                onItemClicked(view, clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            // The root of item_sticker must itself be an ImageView, or this cast throws when the
            // row is created.
            imageView = (ImageView) itemView;
        }
    }
}
