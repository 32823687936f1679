// Stand-in for the ZLoading library's ZLoadingDialog: a dialog with a spinner and a hint text, built in code.
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading dialog built in code: a centered vertical column holding an indeterminate spinner
 * above a hint text, padded 24 dp and not closed by touches outside; each setter returns the
 * dialog for chaining.
 */
public class ZLoadingDialog extends Dialog {

    private final ProgressBar spinner;
    private final TextView hint;

    public ZLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (24 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        root.addView(spinner, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(0, pad / 2, 0, 0);
        root.addView(hint, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setCanceledOnTouchOutside(false);
    }

    /** Every style shows as the one spinner. */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        Drawable drawable = spinner.getIndeterminateDrawable();
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            spinner.setIndeterminateDrawable(drawable);
        }
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        hint.setText(text);
        return this;
    }
}
