/*
 * Asks the user to pick a rejection reason from a fixed list and then confirm or cancel, reporting
 * the result through a listener. onCreate builds the layout, applies a semibold font from assets
 * to the title, fills a RejectReasonAdapter with four reason entries and hands it to an
 * auto-height list view. It then sizes the window to its content over a dimmed backdrop. onClick
 * passes the adapter's reason on confirm, signals the listener on cancel, and closes the dialog
 * either way.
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
import android.widget.TextView;

import com.norvivo.taho.shipper.R;
import com.norvivo.taho.shipper.adapter.RejectReasonAdapter;
import com.norvivo.taho.shipper.model.Reject;
import com.norvivo.taho.shipper.view.ListViewAutoHeight;

public class RejectDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private DialogButtonClickListener dialogButtonClickListener;
    private String message;

    private RejectReasonAdapter adapter;

    public RejectDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public RejectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public static RejectDialog show(Context context) {
        // Built with the app theme and made non-cancelable after showing, so the back key and taps
        // outside do not close it; only the two buttons do.
        RejectDialog dialog = new RejectDialog(context,R.style.AppTheme);
        dialog.show();
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View dialogView = layoutInflater.inflate(R.layout.dialog_reject, null);
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(this);
        dialogView.findViewById(R.id.btnConfirm).setOnClickListener(this);

        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView txtTitle = dialogView.findViewById(R.id.txtTitle);
        // The font file is loaded from assets on each onCreate, and a missing asset makes
        // createFromAsset throw at this point.
        Typeface tfSFUITextSemibold = Typeface.createFromAsset(mContext.getAssets(), "SF-UI-Text-Semibold.ttf");

        txtTitle.setTypeface(tfSFUITextSemibold);

        ListViewAutoHeight lvReasons = dialogView.findViewById(R.id.lvReasons);

        // A fresh adapter is built on each onCreate, so any selection lives only as long as this
        // dialog instance; onClick reads it back on confirm.
        adapter = new RejectReasonAdapter(mContext);
        adapter.add(new Reject("Khách hàng muốn hủy"));
        adapter.add(new Reject("Giao không đúng hàng"));
        adapter.add(new Reject("Không thể liên lạc với khách hàng"));
        adapter.add(new Reject("Lý do khác"));

        lvReasons.setAdapter(adapter);

        if (getWindow() != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getWindow().getAttributes());
            params.dimAmount = 0.6f;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                // The listener is optional here, and without one both buttons just dismiss.
                if(dialogButtonClickListener != null) {
                    dialogButtonClickListener.onYesButtonClick(adapter.getReason());
                }
                break;
            case R.id.btnCancel:
                if (dialogButtonClickListener != null) {
                    dialogButtonClickListener.onNoButtonClick();
                }
        }
        dismiss();
    }

    public interface DialogButtonClickListener {
        void onYesButtonClick(String reason);
        void onNoButtonClick();
    }

    public void setDialogButtonClickListener(DialogButtonClickListener dialogButtonClickListener) {
        this.dialogButtonClickListener = dialogButtonClickListener;
    }

}
