/*
 * A RelativeLayout overlay that inflates view_image_overlay into itself and shows a title and a
 * price in bundled SF UI fonts. Each of the three constructors runs init, which binds the views,
 * sets the fonts and wires the share button to send shareText as plain text with ACTION_SEND. The
 * close button is only looked up there, and callers get it through getBtnClose to attach their own
 * click handling.
 */
package com.norvivo.taho.shipper.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvivo.taho.shipper.R;

public class ImageOverlayView extends RelativeLayout {

    private TextView txtTitle;
    private TextView txtPrice;

    private String shareText;
    private ImageButton btnClose;

    public ImageOverlayView(Context context) {
        super(context);
        init();
    }

    public ImageOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageOverlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public String getTxtTitle() {
        // Reads the label's current text, so it returns what setTxtTitle last set, or the layout's
        // initial text.
        return txtTitle.getText().toString();
    }

    public void setTxtTitle(String title) {
        txtTitle.setText(title);
    }

    public String getTxtPrice() {
        return txtPrice.getText().toString();
    }

    public void setTxtPrice(String price) {
        txtPrice.setText(price);
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public ImageButton getBtnClose() {
        return btnClose;
    }

    public void setBtnClose(ImageButton btnClose) {
        // Only swaps the reference that getBtnClose returns; the inflated close button stays in
        // the layout.
        this.btnClose = btnClose;
    }

    private void sendShareIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        // Sends whatever shareText holds at click time, so setShareText can be called at any point
        // after the view is built.
        getContext().startActivity(shareIntent);
    }

    private void init() {
        // Inflating with this view as root attaches the layout's children directly to the overlay,
        // so findViewById on the result finds them.
        final View inflated = inflate(getContext(), R.layout.view_image_overlay, this);
        txtTitle = inflated.findViewById(R.id.txtTitle);
        txtPrice = inflated.findViewById(R.id.txtPrice);

        // createFromAsset throws if a font file is missing from assets, which makes view
        // construction fail.
        Typeface fontTextBold = Typeface.createFromAsset(getContext().getAssets(), "SF-UI-Text-Semibold.ttf");
        Typeface fontTextRegular = Typeface.createFromAsset(getContext().getAssets(), "SF-UI-Text-Regular.ttf");
        txtTitle.setTypeface(fontTextRegular);
        txtPrice.setTypeface(fontTextBold);

        final View btnShare = inflated.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendShareIntent();
            }
        });

        btnClose = inflated.findViewById(R.id.btnClose);
    }
}
