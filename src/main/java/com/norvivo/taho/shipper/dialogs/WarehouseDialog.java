/*
 * Shows a warehouse name and address with call, direction and cancel buttons, and reports call and
 * direction to a listener. The three-argument constructor stores name and address for onCreate to
 * put into the text views. The static show(Context) goes through the theme constructor instead, so
 * on that path both stay null and the views show no text. onCreate applies two fonts from assets,
 * wires the buttons to this dialog, and makes the window wrap its content with a dimmed,
 * transparent background. Every click ends in dismiss().
 */
package com.norvivo.taho.shipper.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norvivo.taho.shipper.R;

public class WarehouseDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private DialogButtonClickListener dialogButtonClickListener;
    private String title;
    private String address;

    /**
     * No theme id is passed here, so the default dialog theme applies, unlike show(Context), which
     * uses the app theme.
     */
    public WarehouseDialog(Context context,String title, String address) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.address = address;
    }

    public WarehouseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public static WarehouseDialog show(Context context) {
        WarehouseDialog dialog = new WarehouseDialog(context,R.style.AppTheme);
        dialog.show();
        // Made non-cancelable after showing, so the back key and taps outside are ignored and the
        // three buttons are the only way to close it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View dialogView = layoutInflater.inflate(R.layout.dialog_warehouse, null);
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(this);
        Button btnCall = dialogView.findViewById(R.id.btnCall);
        Button btnDirection = dialogView.findViewById(R.id.btnDirection);
        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView txtTitle = dialogView.findViewById(R.id.txtWarehouseName);
        TextView txtAddress = dialogView.findViewById(R.id.txtWarehouseAddress);
        Typeface tfSFUITextSemibold = Typeface.createFromAsset(mContext.getAssets(), "SF-UI-Text-Semibold.ttf");
        Typeface tfSFUITextRegular = Typeface.createFromAsset(mContext.getAssets(), "SF-UI-Text-Regular.ttf");
        txtTitle.setTypeface(tfSFUITextSemibold);
        txtTitle.setText(title);

        txtAddress.setTypeface(tfSFUITextRegular);
        txtAddress.setText(address);

        btnCall.setTypeface(tfSFUITextSemibold);
        btnCall.setOnClickListener(this);

        btnDirection.setTypeface(tfSFUITextSemibold);
        btnDirection.setOnClickListener(this);


        if (getWindow() != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getWindow().getAttributes());
            params.dimAmount = 0.6f;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
            // A transparent window background lets only the inflated layout's own background show,
            // in place of the default dialog frame.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel matches no case, so it dismisses without calling the listener; with no listener
        // set, call and direction also only dismiss.
        switch (v.getId()) {
            case R.id.btnDirection:
                if(dialogButtonClickListener != null) {
                    dialogButtonClickListener.onDirectionClick();
                }
                break;
            case R.id.btnCall:
                if (dialogButtonClickListener != null) {
                    dialogButtonClickListener.onCallClick();
                }
                break;
        }
        dismiss();
    }

    public interface DialogButtonClickListener {
        void onDirectionClick();
        void onCallClick();
    }

    public void setDialogButtonClickListener(DialogButtonClickListener dialogButtonClickListener) {
        this.dialogButtonClickListener = dialogButtonClickListener;
    }

}
