/*
 * Builds and shows a toast as a side effect of construction, using a centered white TextView with
 * dimension-based padding and a bordered background. The public str and context fields are not set
 * here.
 */
package com.cynora.framework.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.cynora.framework.R;

public class XZToast {
    public String str;
    public Context context;

    public XZToast(Context context, String text) {
        Resources resources = context.getResources();
        Toast toast = new Toast(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        // getDimension returns pixels as a float, and the casts truncate, so 12.75 px becomes 12.
        textView.setPadding((int) resources.getDimension(R.dimen.toast_padding_h),
                (int) resources.getDimension(R.dimen.toast_padding_v),
                (int) resources.getDimension(R.dimen.toast_padding_h),
                (int) resources.getDimension(R.dimen.toast_padding_v));
        // Dip units keep the size tied to screen density and ignore the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setBackgroundResource(R.drawable.border_bg);
        textView.setTextColor(Color.parseColor("#ffffff"));
        toast.setView(textView);
        toast.show();
    }
}
