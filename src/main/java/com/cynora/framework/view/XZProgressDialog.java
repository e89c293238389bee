/*
 * Shows a centered, themed loading dialog built from a layout holding an animated image and a
 * message line. The message comes from the constructor or from setMessage. The constructor's text
 * is kept and written again on every show, and the image's frame animation is started from the
 * show listener.
 */
package com.cynora.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynora.framework.R;

public class XZProgressDialog extends Dialog {

    private ImageView mImageView;
    private TextView mMessageView;
    private String mText;

    public XZProgressDialog(Context context) {
        // Empty text leaves whatever message the layout defines, since empty values are never
        // applied.
        this(context, "");
    }

    public XZProgressDialog(Context context, String text) {
        this(context, R.style.loading_dialog, text);
    }

    private XZProgressDialog(Context context, int theme, String text) {
        super(context, theme);

        this.mText = text;

        setContentView(R.layout.loading_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;

        mMessageView = (TextView) findViewById(R.id.tipTextView);
        mImageView = (ImageView) findViewById(R.id.img);
        if (mMessageView != null && !TextUtils.isEmpty(text)) {
            mMessageView.setText(text);
        }

        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Runs on each show, and the cast requires the image's drawable to be an
                // AnimationDrawable. A non-empty constructor text replaces any message set later
                // through setMessage, because setMessage does not update mText.
                AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImageView.getDrawable();
                if (!TextUtils.isEmpty(mText)) {
                    mMessageView.setText(mText);
                }
                mAnimationDrawable.start();
            }
        });
    }

    public void setMessage(String message) {
        if (mMessageView != null && !TextUtils.isEmpty(message)) {
            mMessageView.setText(message);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        if (mImageView != null) {
            mImageView.clearAnimation();
        }
    }
}
