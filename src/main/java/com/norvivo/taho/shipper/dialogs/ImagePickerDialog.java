/*
 * Shows a small dialog with library, take-photo and cancel entries and passes the first two
 * choices to a listener supplied by the caller. onCreate inflates the layout, wires all three
 * entries to the dialog itself, and sizes the window to its content over a dimmed backdrop.
 * onClick reports the choice and then always dismisses. Callers create it through show(Context)
 * and attach a listener to the returned instance.
 */
package com.norvivo.taho.shipper.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norvivo.taho.shipper.R;

public class ImagePickerDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private DialogButtonClickListener dialogButtonClickListener;

    public ImagePickerDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public ImagePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    /**
     * Returns a dialog that is already showing, so the listener is set after show(); this works
     * because callbacks fire only on a later tap.
     */
    public static ImagePickerDialog show(Context context) {
        ImagePickerDialog dialog = new ImagePickerDialog(context);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View dialogView = layoutInflater.inflate(R.layout.image_picker_dialog, null);
        dialogView.findViewById(R.id.tv_library).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_take_photo).setOnClickListener(this);
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Starts from the current window attributes so that only the dim amount and the size
            // change.
            params.copyFrom(getWindow().getAttributes());
            params.dimAmount = 0.6f;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        // Take-photo and library expect a listener to have been set before the tap; cancel matches
        // no case and only dismisses.
        switch (v.getId()) {
            case R.id.tv_take_photo:
                dialogButtonClickListener.onTakePhoto();
                break;
            case R.id.tv_library:
                dialogButtonClickListener.onPhotoLibrary();
                break;
        }
        dismiss();
    }

    public interface DialogButtonClickListener {
        void onTakePhoto();
        void onPhotoLibrary();
    }

    public void setDialogButtonClickListener(DialogButtonClickListener dialogButtonClickListener) {
        this.dialogButtonClickListener = dialogButtonClickListener;
    }

}
