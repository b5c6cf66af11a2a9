/*
 * Binds a list of FilterItem entries to rows of item_effect, each showing the preview bitmap and
 * the filter name, and keeps one row highlighted. It repeats DrawableAdapter's selection steps on
 * its own: a tap rebinds the previously selected row, stores the new position, highlights the
 * tapped view and hands the listener the name found at that position. The list is kept as the
 * reference passed in, so its owner must send the matching notify calls after changing it.
 */
package com.zalvidor.instasquareemojisticker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.instasquareemojisticker.R;
import com.zalvidor.instasquareemojisticker.util.FilterItem;

import java.util.List;

/**
 * Shows each filter's preview and name; a tap passes the filter name.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {

    private List<FilterItem> items;
    /**
     * NO_POSITION until the first tap; afterwards always the last tapped row.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private EffectClickListener listener;

    public interface EffectClickListener {
        void onItemClick(View view, String filterName);
    }

    public EffectAdapter(List<FilterItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(EffectClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        FilterItem item = items.get(position);
        // The preview bitmap is set as given; the adapter neither scales nor recycles it.
        holder.imageView.setImageBitmap(item.getBitmap());
        holder.nameView.setText(item.getName());
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current position, not the bound one, which can be out of date after
                // rows move.
                int clicked = holder.getBindingAdapterPosition();
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    // The old row rebinds after selectedPosition has changed below, so its
                    // comparison comes out false and its highlight clears, while the tapped row is
                    // highlighted directly.
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = clicked;
                view.setSelected(true);
                if (listener != null) {
                    // The name is looked up again at tap time, so the listener gets the entry now
                    // at that position.
                    listener.onItemClick(view, items.get(clicked).getName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in item_effect; otherwise findViewById returns null and binding
            // fails.
            imageView = itemView.findViewById(R.id.effect_image);
            nameView = itemView.findViewById(R.id.effect_name);
        }
    }
}
