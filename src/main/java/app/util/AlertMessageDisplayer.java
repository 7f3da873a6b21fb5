/*
 * Builds and immediately shows a two-button alert dialog from a DialogConfig, and routes the
 * positive, negative and cancel events to the config's listener. Plain messages are shown as short
 * toasts; createDialog is the interface entry point and only delegates to the static builder.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AlertMessageDisplayer implements MessageDisplayer {
  public static Dialog buildAlertDialog(final DialogConfig config) {
    // A null config gives a null dialog rather than an exception, so callers of createDialog must
    // handle null.
    if (config == null) {
      return null;
    }
    AlertDialog dialog =
        new AlertDialog.Builder(config.context)
            .setTitle(config.title)
            .setMessage(config.message)
            .setPositiveButton(
                config.positiveText,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // The listener is read at click time, so a config without a listener still
                    // lets the button dismiss the dialog.
                    if (config.listener != null) {
                      config.listener.onPositive(dialog);
                    }
                  }
                })
            .setNegativeButton(
                config.negativeText,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    if (config.listener != null) {
                      config.listener.onNegative(dialog);
                    }
                  }
                })
            .show();
    // show() already ran inside the builder chain, so the outside-touch flag, cancel listener and
    // icon are applied to a dialog that is already visible. Only outside touches follow
    // config.cancelable; the builder's own cancelable setting keeps its default.
    dialog.setCanceledOnTouchOutside(config.cancelable);
    dialog.setOnCancelListener(
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (config.listener != null) {
              config.listener.onCancel(dialog);
            }
          }
        });
    if (config.icon != null) {
      dialog.setIcon(config.icon);
    }
    return dialog;
  }

  @Override
  public Dialog createDialog(@NonNull DialogConfig config) {
    return buildAlertDialog(config);
  }

  @Override
  public void showMessage(
      int type,
      @Nullable Context context,
      ToastInfo toastInfo,
      String msg,
      Drawable icon,
      int iconSize) {
    // Only context and msg are used; type, toastInfo, icon and iconSize have no effect, and the
    // duration is always short.
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }
}
