// Stands in for FrescoImageViewer's ImageViewer (com.stfalcon:frescoimageviewer, not served by any
// registry here); written from the app's calls in HistoryActivity, OrderDetailActivity and
// RequestActivity. Pages are Picasso-loaded ImageViews in a ViewPager inside a full-screen Dialog.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageViewer {

    public interface Formatter<T> {
        String format(T t);
    }

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    private final Dialog dialog;

    private <T> ImageViewer(final Builder<T> builder) {
        Context context = builder.context;
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return builder.images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                Picasso.with(container.getContext()).load(builder.formatter.format(builder.images.get(position))).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(builder.startPosition);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                builder.imageChangeListener.onImageChange(position);
            }
        });

        FrameLayout root = new FrameLayout(context);
        root.addView(pager);
        root.addView(builder.overlayView);
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
    }

    public void onDismiss() {
        dialog.dismiss();
    }

    public static class Builder<T> {

        private final Context context;
        private final List<T> images;
        private Formatter<T> formatter;
        private int startPosition;
        private OnImageChangeListener imageChangeListener;
        private View overlayView;

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> setFormatter(Formatter<T> formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder<T> setStartPosition(int startPosition) {
            this.startPosition = startPosition;
            return this;
        }

        public Builder<T> setImageChangeListener(OnImageChangeListener imageChangeListener) {
            this.imageChangeListener = imageChangeListener;
            return this;
        }

        public Builder<T> setOverlayView(View overlayView) {
            this.overlayView = overlayView;
            return this;
        }

        /**
         * Opens the viewer at the start position and reports that position to the listener.
         */
        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.dialog.show();
            imageChangeListener.onImageChange(startPosition);
            return viewer;
        }
    }
}
