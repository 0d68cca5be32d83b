/*
 * Binds a list of unread notifications to RecyclerView rows and reports user actions to one
 * OnItemListener. Each row shows an icon loaded by Picasso, a title and a creation time. Row taps,
 * delete taps and swipe-to-refresh are posted to the main-thread Handler rather than run inline,
 * and are skipped when no listener is set. The swipe layout is looked up from the RecyclerView's
 * parent whenever a holder is created, so setRefreshing does nothing before the first holder
 * exists. The list is stored by reference, so the caller changes it and notifies the adapter
 * itself.
 */
package com.norvivo.taho.shipper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.model.NotificationUnread;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

	private List<NotificationUnread> notifies;
	/**
	 * Bound to the main looper, so posted listener calls run on the UI thread in a later loop
	 * turn, after the click or refresh callback has returned.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private LayoutInflater inflater;
	private OnItemListener onItemListener;
	/**
	 * Package-private and null until onCreateViewHolder finds it; setRefreshing checks for null
	 * for that reason.
	 */
	SwipeRefreshLayout swipeRefreshLayout;

	public NotificationAdapter(Context context, List<NotificationUnread> notifies) {
		this.notifies = notifies;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setRefreshing(boolean refreshing){
		if (swipeRefreshLayout != null)
			swipeRefreshLayout.setRefreshing(refreshing);
	}

	@Override
	public void onBindViewHolder(final NotificationViewHolder holder, int position) {
		final NotificationUnread notification = this.notifies.get(position);

		Log.e("NotificationAdapter", notification.toString());
		notification.getTypeSlug();

		// resize(84, 0) scales the icon to 84 pixels wide and keeps its height in proportion; the
		// notification drawable shows while loading and when the load fails.
		Picasso.with(holder.itemView.getContext())
				.load(notification.getIcon())
				.placeholder(R.drawable.ic_notification)
				.error(R.drawable.ic_notification)
				.resize(84,0)
				.into(holder.imgNotificationAvatar);



		holder.txtNotificationTitle.setText(notification.getTitle());
		holder.txtDateNotification.setText(notification.getCreatedAt());

		holder.frontLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onItemListener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// getAdapterPosition is read when the posted runnable runs, so it
							// gives the row's position at that moment, while the notification is
							// the object captured when the row was bound.
							onItemListener.onItemClick(holder.getAdapterPosition(), notification);
						}
					});
				}
			}
		});

		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onItemListener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							onItemListener.onItemDelete(holder.getAdapterPosition(), notification);
						}
					});
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		return this.notifies.size();
	}

	@Override
	public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Assumes the RecyclerView's parent is a ViewGroup; the lookup runs again for every new
		// holder, and each run installs an equivalent refresh listener.
		swipeRefreshLayout = ((ViewGroup) parent.getParent()).findViewById(R.id.swipeRefreshLayout);
		if (swipeRefreshLayout != null)
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (onItemListener != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								onItemListener.onItemRefresh();
							}
						});
					}
				}
			});

		return new NotificationViewHolder(inflater.inflate(R.layout.item_notification, parent, false));
	}

	public void setOnItemListener(OnItemListener onItemListener) {
		this.onItemListener = onItemListener;
	}

	class NotificationViewHolder extends RecyclerView.ViewHolder {

		public ImageView imgNotificationAvatar;
		public TextView txtNotificationTitle;
		public TextView txtDateNotification;
		public TextView btnDelete;

		private View frontLayout;

		NotificationViewHolder(View itemView) {
			super(itemView);

			Context context = itemView.getContext();

			imgNotificationAvatar = itemView.findViewById(R.id.imgNotificationAvatar);
			txtNotificationTitle = itemView.findViewById(R.id.txtNotificationTitle);
			txtDateNotification = itemView.findViewById(R.id.txtDateNotification);

			frontLayout = itemView.findViewById(R.id.front_layout);
			btnDelete = itemView.findViewById(R.id.btnDelete);

			// Both fonts are read from the app's assets for every new holder rather than being
			// cached.
			Typeface tfSemiBold = Typeface.createFromAsset(context.getAssets(), "SF-UI-Text-Semibold.ttf");
			Typeface tfRegular = Typeface.createFromAsset(context.getAssets(), "SF-UI-Text-Regular.ttf");

			txtNotificationTitle.setTypeface(tfSemiBold);
			btnDelete.setTypeface(tfSemiBold);

			txtDateNotification.setTypeface(tfRegular);
		}
	}

	public interface OnItemListener {
		void onItemClick(int position, NotificationUnread notificationUnread);

		void onItemDelete(int position, NotificationUnread notificationUnread);

		void onItemRefresh();
	}

	/**
	 * Does blocking network I/O, so it must not be called on the main thread; returns null on any
	 * failure, and the connection and stream are closed either way.
	 */
	public Bitmap getBitmapfromUrl(String imageUrl) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(imageUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			return bitmap;

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
