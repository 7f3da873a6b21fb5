/*
 * Wraps an AlertDialog.Builder behind the IDialogBuilder interface. Each setter forwards to the
 * builder and returns this so calls chain, and show() builds and displays the dialog at once,
 * returning an IDialog around it. Null checks on the builder and dialog make calls do nothing
 * instead of failing if either is null.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder extends AbstractDialogBuilder {

    public AlertDialog.Builder builder = null;

    public DialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    @Override
    public IDialogBuilder title(int resId) {
        if (builder != null) {
            builder.setTitle(resId);
        }
        return this;
    }

    @Override
    public IDialogBuilder negativeButton(int resId, DialogInterface.OnClickListener listener) {
        if (builder != null) {
            builder.setNegativeButton(resId, listener);
        }
        return this;
    }

    @Override
    public IDialogBuilder positiveButton(int resId, DialogInterface.OnClickListener listener) {
        if (builder != null) {
            builder.setPositiveButton(resId, listener);
        }
        return this;
    }

    @Override
    public IDialogBuilder onCancel(DialogInterface.OnCancelListener listener) {
        if (builder != null) {
            builder.setOnCancelListener(listener);
        }
        return this;
    }

    @Override
    public IDialogBuilder message(String content) {
        if (builder != null) {
            builder.setMessage(content);
        }
        return this;
    }

    /**
     * Each call makes a new ShownDialog, and so a new dialog from the same builder with all
     * settings chained so far.
     */
    @Override
    public IDialog show() {
        return new ShownDialog(builder);
    }


    public static class ShownDialog implements IDialog {

        public AlertDialog dialog;

        public ShownDialog(AlertDialog.Builder builder) {
            if (builder != null) {
                // builder.show() both creates and displays the dialog, so it is already visible
                // when the constructor returns.
                dialog = builder.show();
            }
        }

        @Override
        public void show() {
            // Shows the existing dialog again, for example after a dismiss, and does nothing if
            // none was built.
            if (dialog != null) {
                dialog.show();
            }
        }

        @Override
        public boolean isShowing() {
            if (dialog != null) {
                return dialog.isShowing();
            }
            return false;
        }

    }

}
