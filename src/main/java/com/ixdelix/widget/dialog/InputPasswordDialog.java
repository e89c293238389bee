/*
 * Builds a centered, content-sized dialog for entering a code. It holds a verification-code input,
 * an amount label and a content label, plus a close icon. The caller creates the dialog and then
 * uses the getters to fill in the labels and listen on the code view. Only the close icon is wired
 * here, and it dismisses the dialog. The getters return null until create() has run.
 */
package com.ixdelix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdelix.R;
import com.ixdelix.widget.VerificationCode.VerificationCodeView;

public class InputPasswordDialog extends Dialog {

    public InputPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        /**
         * Carries the context in, and carries the three looked-up views out to the getters.
         */
        private final Params p;
        private boolean canCancel = true;
        private boolean shadow = true;
        public Builder(Context context) {
            p = new Params();
            p.context = context;
        }

        public InputPasswordDialog create() {
            InputPasswordDialog dialog;
            // The flag chooses between the shadowed and the no-shadow no-title theme. It starts
            // true and nothing shown here changes it.
            if (shadow) {
                dialog = new InputPasswordDialog(p.context, R.style.Theme_Light_NoTitle_Dialog);
            } else {
                dialog = new InputPasswordDialog(p.context, R.style.Theme_Light_NoTitle_NoShadow_Dialog);
            }

            //大小
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.dialog);
            // Zeroing the decor padding lets the inflated layout alone decide the dialog's edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);

            View contentView = LayoutInflater.from(p.context).inflate(R.layout.dialog_input_password, null);

            // These cast lookups assume the layout holds views of these types under these ids. A
            // mismatch fails at the cast inside create().
            p.icv = (VerificationCodeView) contentView.findViewById(R.id.icv);
            p.tv_money = (TextView) contentView.findViewById(R.id.tv_money);
            p.tv_content = (TextView) contentView.findViewById(R.id.tv_content);

            // The close icon only dismisses. No result is reported, so callers see a plain
            // dismissal.
            contentView.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.setContentView(contentView);
            // One flag controls both outside-touch cancelling and back-key cancelling.
            dialog.setCanceledOnTouchOutside(canCancel);
            dialog.setCancelable(canCancel);

            return dialog;
        }

        public VerificationCodeView getVerificationCodeView() {
            return p.icv;
        }
        public TextView getMoneyTextView() {
            return p.tv_money;
        }
        /**
         * Returns the content label, despite the spelling of the name.
         */
        public TextView getContetntTextView() {
            return p.tv_content;
        }
    }

    public static class Params {
        private Context context;
        VerificationCodeView icv;
        TextView tv_money;
        TextView tv_content;
    }
}
