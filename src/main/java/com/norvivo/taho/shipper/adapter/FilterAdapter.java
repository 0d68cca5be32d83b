/*
 * Shows a single-choice list of filter options in a RecyclerView. For the gender type the
 * constructor builds two entries: male with value "1" and female with value "0". The constructor
 * then syncs with the selection kept statically on FilterSingleChoiceActivity, so that the stored
 * selection points at this list's own instance. Tapping a row marks it checked and stores it as
 * the selection, then reports it to the Callback set through setCallback.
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
import com.norvivo.taho.shipper.activity.FilterSingleChoiceActivity;
import com.norvivo.taho.shipper.model.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private LayoutInflater inflater;
    /**
     * Null until setCallback is called; clicks before that still check the item but report
     * nothing.
     */
    private Callback callback;
    private List<Filter> filters;

    public interface Callback {
        void onFilterSelected(int position, Filter item);
    }

    public FilterAdapter(Context ctx, int type) {

        // Only TYPE_GENDER builds a list. Any other type leaves filters null, so the loop below and
        // getItemCount would throw.
        if (type == FilterSingleChoiceActivity.TYPE_GENDER) {
            filters = new ArrayList<>();
            filters.add(new Filter(ctx.getString(R.string.textGenderMale), "1"));
            filters.add(new Filter(ctx.getString(R.string.textGenderFemale), "0"));
        }

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The stored selection may be an object from an earlier list, so options are matched by
        // value rather than by identity.
        Filter filterSelected = FilterSingleChoiceActivity.getSelected();
        for (Filter filter : filters) {
            // Objects.equals tolerates null values on either side. For example, a stored value of
            // "0" matches the female entry, which becomes checked, and the loop stops at that
            // first match.
            if (filterSelected != null && Objects.equals(filterSelected.getValue(), filter.getValue())) {
                FilterSingleChoiceActivity.setSelected(filter);
                filter.setChecked(true);
                break;
            }
        }
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        final Filter item = filters.get(position);
        // Both branches set visibility because a recycled holder may still show the check from the
        // item it held before.
        if (item.isChecked())
            holder.vChecked.setVisibility(View.VISIBLE);
        else
            holder.vChecked.setVisibility(View.GONE);

        holder.tvTile.setText(item.getText());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an item that is already checked skips storing it again, but the callback
                // below still fires.
                if (!item.isChecked()) {
                    item.setChecked(true);
                    FilterSingleChoiceActivity.setSelected(item);
                }
                // getAdapterPosition is read at click time, so it gives the row's current position
                // rather than the one it had when bound. It can be RecyclerView.NO_POSITION while
                // the list is being updated.
                if (callback != null)
                    callback.onFilterSelected(holder.getAdapterPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        TextView tvTile;
        View vChecked;

        FilterViewHolder(View itemView) {
            super(itemView);
            tvTile = itemView.findViewById(R.id.tv_title);
            // The typeface is loaded from assets once per created holder, not on every bind.
            Typeface typefaceSFRegular = Typeface.createFromAsset(itemView.getContext().getAssets(),
                    "SF-UI-Text-Regular.ttf");
            tvTile.setTypeface(typefaceSFRegular);
            vChecked = itemView.findViewById(R.id.iv_checked);
        }
    }
}
