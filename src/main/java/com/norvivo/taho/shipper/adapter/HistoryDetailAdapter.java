/*
 * Renders menu lines as quantity and name for the vertical detail list inside a history row. It
 * starts empty and is filled by the caller with addAll. Tapping a line reports its position and
 * MenuItem to the OnItemListener, if one is set.
 */
package com.norvivo.taho.shipper.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.model.MenuItem;

public class HistoryDetailAdapter extends ArrayAdapter<MenuItem> {

    private OnItemListener onItemListener;

    public interface OnItemListener {
        void onItemClick(int position, MenuItem item);
    }

    public HistoryDetailAdapter(Context context) {
        // Passing resource 0 works only because getView inflates item_history_detail itself
        // instead of relying on ArrayAdapter's default view.
        super(context, 0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final MenuItem data = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // A recycled convertView already has this layout, so only its text, typefaces and
            // click listener need resetting.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_history_detail, parent, false);
        }
        Context ctx = convertView.getContext();

        TextView txtNumber = convertView.findViewById(R.id.txtNumber);
        TextView txtItem = convertView.findViewById(R.id.txtItem);
        // Both typefaces are loaded from assets again on every getView call, including for reused
        // views.
        Typeface typefaceSFRegular = Typeface.createFromAsset(ctx.getAssets(),
                "SF-UI-Text-Regular.ttf");
        Typeface typefaceSFSemibold = Typeface.createFromAsset(ctx.getAssets(),
                "SF-UI-Text-Semibold.ttf");
        txtNumber.setTypeface(typefaceSFRegular);

        txtItem.setTypeface(typefaceSFSemibold);

        txtNumber.setText(data.getQuantityFormat());
        txtItem.setText(data.getName());

        // The listener is replaced on every call, so a reused view reports the position and item
        // it currently shows, not the ones it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemListener != null)
                    onItemListener.onItemClick(position, data);
            }
        });

        return convertView;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }
}
