/*
 * Builds a centered, full-width dialog from one inflated layout that holds a title, a text input,
 * a day label and confirm and cancel controls. The caller makes a Builder, calls create(), and
 * then reads the views through the getters to fill them in and attach handlers. Only the cancel
 * control is wired here, and it dismisses the dialog. The getters return null until create() has
 * run, because the views are looked up there.
 */
package com.ixdelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdelix.R;

/**
 * Adds nothing to Dialog beyond taking a theme, so all setup is done by the Builder.
 */
public class CenterDialog extends Dialog {

    public CenterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        /**
         * Carries the context in, and carries the looked-up views out to the getters.
         */
        private final Params p;
        private boolean canCancel = true;
        private boolean shadow = true;
        public Builder(Context context) {
            p = new Params();
            p.context = context;
        }

        public CenterDialog create() {
            CenterDialog dialog;
            // The flag chooses between the shadowed and the no-shadow no-title theme. It starts
            // true and nothing shown here changes it.
            if (shadow) {
                dialog = new CenterDialog(p.context, R.style.Theme_Light_NoTitle_Dialog);
            } else {
                dialog = new CenterDialog(p.context, R.style.Theme_Light_NoTitle_NoShadow_Dialog);
            }

            //大小
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.dialog);
            // Zeroing the decor padding stops the window background's insets from narrowing the
            // content, so MATCH_PARENT really spans the screen width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The changed attributes only take effect once they are written back to the window.
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);

            // No parent is given, so the root layout's own layout params are not applied. The size
            // comes from the window attributes set above.
            View contentView = LayoutInflater.from(p.context).inflate(R.layout.dialog_add_edit_group, null);
            p.tv_title = (TextView) contentView.findViewById(R.id.tv_title);
            p.et_content = (EditText) contentView.findViewById(R.id.et_content);
            p.tv_confirm = (TextView) contentView.findViewById(R.id.tv_add);
            p.tv_day = (TextView) contentView.findViewById(R.id.tv_day);


            contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.setContentView(contentView);
            // One flag controls both outside-touch cancelling and back-key cancelling, so they
            // always agree.
            dialog.setCanceledOnTouchOutside(canCancel);
            dialog.setCancelable(canCancel);

            return dialog;
        }

        /**
         * The names of these getters differ from the views they return: this one returns the title
         * view, and getTv_time_two returns the edit field.
         */
        public TextView getTv_time_one() {
            return p.tv_title;
        }
        public TextView getTv_day() {
            return p.tv_day;
        }
        public EditText getTv_time_two() {
            return p.et_content;
        }
        public TextView getTv_confirm() {
            return p.tv_confirm;
        }
    }

    public static class Params {
        private Context context;
        TextView tv_title;
        EditText et_content;
        TextView tv_day;
        TextView tv_confirm;
    }
}
