/*
 * Builds Glide requests that load a URL into an ImageView, showing a generic image or a default
 * contact header for both the placeholder and the error state. The radius variants first
 * center-crop the image to the view and then pass it through RoundTransform, which redraws the
 * bitmap through a clamped shader into a rounded rectangle. Every request uses dontAnimate, so the
 * loaded image replaces the placeholder without a crossfade.
 */
package com.ixdelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.ixdelix.R;
import com.ixdelix.global.FeatureFunction;

/**
 * 用 Glide 加载网络图片：普通图片用默认图占位，头像用默认头像占位，可带圆角（dp）
 */
public class GlideUtils {

	private GlideUtils() {
	}

	public static void load(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).placeholder(R.drawable.normal).error(R.drawable.normal)
				.dontAnimate().into(imageView);
	}

	/**
	 * 圆角 radiusDp（dp）
	 */
	public static void load(Context context, String url, ImageView imageView, int radiusDp) {
		Glide.with(context).load(url).placeholder(R.drawable.normal).error(R.drawable.normal)
				.transform(new CenterCrop(context), new RoundTransform(context, radiusDp))
				.dontAnimate().into(imageView);
	}

	public static void loadHead(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).placeholder(R.drawable.contact_default_header)
				.error(R.drawable.contact_default_header).dontAnimate().into(imageView);
	}

	/**
	 * 头像，圆角 radiusDp（dp）
	 */
	public static void loadHeadRadius(Context context, String url, ImageView imageView, int radiusDp) {
		Glide.with(context).load(url).placeholder(R.drawable.contact_default_header)
				.error(R.drawable.contact_default_header)
				.transform(new CenterCrop(context), new RoundTransform(context, radiusDp))
				.dontAnimate().into(imageView);
	}

	/**
	 * 把图片四角切成圆角
	 */
	private static class RoundTransform extends BitmapTransformation {
		/**
		 * Corner radius in pixels, converted from dp once at construction by
		 * FeatureFunction.dip2px.
		 */
		private final float mRadius;

		RoundTransform(Context context, int radiusDp) {
			super(context);
			mRadius = FeatureFunction.dip2px(context, radiusDp);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
			// Reuses a pooled ARGB_8888 bitmap of the source size when one is available, otherwise
			// allocates a new one. The output keeps the source size and ignores outWidth and
			// outHeight, because CenterCrop has already run earlier in the chain.
			Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
						Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Only the area inside the rounded rectangle receives source pixels, so the alpha
			// channel of ARGB_8888 carries the cut corners.
			paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,
					BitmapShader.TileMode.CLAMP));
			canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), mRadius,
					mRadius, paint);
			return result;
		}

		@Override
		public String getId() {
			// Glide uses this id in its cache key, so it includes the radius: if dip2px yields 16,
			// the id is "GlideUtils.RoundTransform(16.0)", and results with different radii are
			// cached apart.
			return "GlideUtils.RoundTransform(" + mRadius + ")";
		}
	}
}
