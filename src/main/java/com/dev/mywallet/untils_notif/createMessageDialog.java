/*
 * Builds title-less dialogs with a transparent window background from custom layouts. The error
 * and success dialogs are identical and share createCloseDialog, while the warning dialog uses a
 * layout with two buttons. Each method returns the dialog without showing it, so the caller must
 * call show().
 */
package com.dev.mywallet.untils_notif;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dev.mywallet.R;

/**
 * The message dialogs every screen shows: built from dialog_error_custom (message, close_button)
 * and dialog_warning_custom (message, positive_button, close_button).
 */
public class createMessageDialog {
    private Activity activity;

    public createMessageDialog(Activity activity) {
        this.activity = activity;
    }

    public Dialog createErrorDialog(String message) {
        return createCloseDialog(message);
    }

    public Dialog createSuccessDialog(String message) {
        return createCloseDialog(message);
    }

    /**
     * Informational: both buttons just close the dialog.
     */
    public Dialog createWarningDialog(String message) {
        final Dialog dialog = new Dialog(activity);
        // requestFeature has to come before setContentView, because Android rejects feature
        // requests once content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_warning_custom);
        // Transparent window background, so only the layout's own drawn shape is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
        messageTextView.setText(message);
        dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Shared by the error and success variants, so the two differ only in the message text.
     */
    private Dialog createCloseDialog(String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtMessage = (TextView) dialog.findViewById(R.id.message);
        txtMessage.setText(message);

        View dialogButton = dialog.findViewById(R.id.close_button);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
