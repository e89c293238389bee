/*
 * Holds a title and an icon for one action entry, either given directly or looked up from
 * resources by id through the supplied context.
 */
package com.ixdelix.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
    public CharSequence mTitle;
    public Drawable mDrawable;




	public ActionItem(Drawable drawable, CharSequence title) {
        mDrawable = drawable;
        mTitle = title;
    }
	
	/**
	 * Both ids are resolved right away, so the context is only used during construction and is not
	 * kept.
	 */
	public ActionItem(Context context, int titleId, int drawableId) {
        mTitle = context.getResources().getText(titleId);
        mDrawable = context.getResources().getDrawable(drawableId);
    }
	
	public ActionItem(Context context, CharSequence title, int drawableId) {
        mTitle = title;
        mDrawable = context.getResources().getDrawable(drawableId);
    }

}
