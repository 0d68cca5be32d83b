/*
 * Shows the menu lines of an order in the horizontal RecyclerView of a history row, using the same
 * item_history_detail layout as the vertical list. The adapter keeps the caller's list, so its
 * item count and contents follow that list. Typefaces are set once when a holder is created, and
 * each bind only fills in the name and quantity text. It handles no taps.
 */
package com.norvivo.taho.shipper.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.model.MenuItem;

import java.util.List;

public class HistoryDetailHAdapter extends RecyclerView.Adapter<HistoryDetailHAdapter.MenuViewHolder> {

    private List<MenuItem> items;
    private LayoutInflater inflater;

    public HistoryDetailHAdapter(Context ctx, List<MenuItem> items) {
        this.items = items;
        // No LayoutManager is set here; the horizontal LayoutManager is attached by
        // HistoryAdapter's holder.
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        MenuItem item = items.get(position);
        holder.txtItem.setText(item.getName());
        holder.txtNumber.setText(item.getQuantityFormat());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_history_detail, parent, false);
        return new MenuViewHolder(itemView);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        public TextView txtNumber,txtItem;

        MenuViewHolder(View itemView) {
            super(itemView);
            Context ctx = itemView.getContext();
            txtNumber = itemView.findViewById(R.id.txtNumber);
            txtItem = itemView.findViewById(R.id.txtItem);

            // Loaded once per holder, so binding a recycled holder skips the asset reads.
            Typeface typefaceSFRegular = Typeface.createFromAsset(ctx.getAssets(),
                    "SF-UI-Text-Regular.ttf");
            Typeface typefaceSFSemibold = Typeface.createFromAsset(ctx.getAssets(),
                    "SF-UI-Text-Semibold.ttf");

            txtNumber.setTypeface(typefaceSFRegular);
            txtItem.setTypeface(typefaceSFSemibold);


        }
    }

}
