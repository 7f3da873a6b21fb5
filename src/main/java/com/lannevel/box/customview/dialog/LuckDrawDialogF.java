/*
 * Created only through show, which returns null instead of opening when the Activity is missing or
 * finishing. The caller keeps the returned dialog to update the remaining-time text while it is
 * open, and must check it for null.
 */
package com.lannevel.box.customview.dialog;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lannevel.box.R;

/**
 * The lucky-draw dialog: the red-packet level the draw is for and the time left to draw.
 */
public class LuckDrawDialogF extends Dialog {
    private final TextView remain;

    private LuckDrawDialogF(FragmentActivity activity, int level, String remainText) {
        super(activity, R.style.BaseDialog);
        setContentView(R.layout.dialog_luck_draw);
        ((TextView) findViewById(R.id.luck_draw_level)).setText(activity.getString(R.string.luck_draw_level, level));
        remain = findViewById(R.id.luck_draw_remain);
        remain.setText(remainText);
        // The close button only dismisses; updateRemainTime on a dismissed dialog still sets the
        // text.
        findViewById(R.id.luck_draw_close).setOnClickListener(v -> dismiss());
    }

    /** Shows the dialog; null when the screen is closing. */
    public static LuckDrawDialogF show(FragmentActivity activity, int level, String remainText) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        LuckDrawDialogF dialog = new LuckDrawDialogF(activity, level, remainText);
        dialog.show();
        return dialog;
    }

    public void updateRemainTime(String remainText) {
        remain.setText(remainText);
    }
}
