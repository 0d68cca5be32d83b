/*
 * Shows reject reasons as a single-choice list of radio buttons. The chosen row is tracked by
 * index, and that row's reason text is copied into a field as the row is drawn.
 */
package com.norvivo.taho.shipper.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.model.Reject;

public class RejectReasonAdapter extends ArrayAdapter<Reject> {

	/**
	 * Starts at 0, so the first reason is preselected.
	 */
	private int selectedPosition = 0;

	private String reason = null;

	public RejectReasonAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Reject item = getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_checkbox, parent, false);
		}

		Context context = convertView.getContext();

		RadioButton radiobox = convertView.findViewById(R.id.radiobox);

		// reason changes only when the selected row is drawn, so getReason returns null until then
		// and can lag behind setSelectedPosition until the list redraws.
		if (position == selectedPosition) reason = item.getReason();

		radiobox.setChecked(position == selectedPosition);
		radiobox.setTag(position);
		radiobox.setTypeface(Typeface.createFromAsset(context.getAssets(), "SF-UI-Text-Regular.ttf"));
		radiobox.setText(item.getReason());

		radiobox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the row's position; notifyDataSetChanged redraws every row, so
				// only the new choice stays checked and reason follows it.
				selectedPosition = (Integer) v.getTag();
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
