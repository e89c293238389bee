/*
 * Turns matched names in a string into image spans. Each regex match is looked up as a drawable
 * resource of the same name and scaled to the pl_emoji dimension. It is then attached as an
 * ImageSpan over the match. The returned SpannableString keeps the original characters, so matches
 * without a resource stay as plain text.
 */
package com.ixdelix.global;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixdelix.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字里的表情名（如 emoji_12，表情面板写成 [emoji_12]）显示成表情图
 */
public class EmojiUtil {

	private EmojiUtil() {
	}

	/**
	 * 文字里每个与 regex 吻合、且有同名 drawable 的表情名换成图；表情名外有方括号时，
	 * 图连方括号一起盖住。没有同名 drawable 的保持文字。
	 */
	public static SpannableString getExpressionString(Context context, String text, String regex) {
		// A null text becomes empty so the SpannableString and matcher can still be built; no span
		// is added then.
		if (text == null) {
			text = "";
		}
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = Pattern.compile(regex).matcher(text);
		// When the dimension is 0 or negative, each drawable keeps its intrinsic width and height
		// instead.
		int size = context.getResources().getDimensionPixelSize(R.dimen.pl_emoji);
		while (matcher.find()) {
			String name = matcher.group();
			int resId = context.getResources().getIdentifier(name, "drawable",
					context.getPackageName());
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size > 0 ? size : drawable.getIntrinsicWidth(),
					size > 0 ? size : drawable.getIntrinsicHeight());
			int start = matcher.start();
			int end = matcher.end();
			// Widens the span by one on each side, e.g. "[emoji_12]" with the match at 1..9 gets a
			// span over 0..10, so the brackets are hidden too; the bounds checks keep charAt
			// inside the string.
			if (start > 0 && end < text.length() && text.charAt(start - 1) == '['
					&& text.charAt(end) == ']') {
				start--;
				end++;
			}
			spannable.setSpan(new ImageSpan(drawable), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
