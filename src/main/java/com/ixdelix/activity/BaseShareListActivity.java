/*
 * Base class for list screens that adds the same social share flow to BaseListActivity.
 * shareContent registers platform handlers, builds per-platform content in setShareContent,
 * registers mSnsPostListener, and opens the share board through the shared mController. It differs
 * from the fragment version in a few ways: the default image is login_icon, and titles are set
 * before each WeChat handler is registered. Results with request code 64 go to the overridable
 * refreshShop hook instead of the SSO lookup.
 */
package com.ixdelix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixdelix.LoveLifeApp;
import com.ixdelix.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.cynora.framework.BaseListActivity;
import com.cynora.framework.view.XZToast;

public class BaseShareListActivity extends BaseListActivity {

	/**
	 * Same controller key as BaseFragmentActivity.
	 */
	final public static String DESCRIPTOR = "com.umeng.share";

	private UMSocialService mController = UMServiceFactory
			.getUMSocialService(DESCRIPTOR);

	/**
	 * Same contract as the fragment version: url is appended to content, media_url switches to a
	 * video share, and imageurl or groupid picks the image.
	 */
	protected void shareContent(String title, String url, String content,
			String mUrl, int p, String media_url, String imageurl, String groupid) {

		// 微信
		UMWXHandler wxHandler = new UMWXHandler(this, LoveLifeApp.WX_APPID, LoveLifeApp.WX_APPSECRET);
		// Here the title is set before addToSocialSDK registers the handler.
		if (!TextUtils.isEmpty(title))
			wxHandler.setTitle(title);

		wxHandler.addToSocialSDK();

		// 微信朋友圈
		UMWXHandler wxcircleHandler = new UMWXHandler(this, LoveLifeApp.WX_APPID, LoveLifeApp.WX_APPSECRET);
		wxcircleHandler.setToCircle(true);
		if (!TextUtils.isEmpty(title))
			wxcircleHandler.setTitle(title);

		wxcircleHandler.addToSocialSDK();
		wxcircleHandler.showCompressToast(false);

		// 添加qq分享
		UMQQSsoHandler mTencent = new UMQQSsoHandler(this, LoveLifeApp.TENT_APPID, LoveLifeApp.TENT_APPKEY);
		mTencent.setTargetUrl(url);
		mTencent.addToSocialSDK();

		// 腾讯空间
		QZoneSsoHandler qzoneSsoHandler = new QZoneSsoHandler(this,
				LoveLifeApp.TENT_APPID, LoveLifeApp.TENT_APPKEY);
		qzoneSsoHandler.addToSocialSDK();

		// 添加新浪SSO授权
		SinaSsoHandler sinahandler = new SinaSsoHandler();
		// Sina login depends on onActivityResult forwarding its result; see the request-code check
		// below.
		mController.getConfig().setSsoHandler(sinahandler);

		// Must precede openShare, since the board sends whatever media the controller holds.
		this.setShareContent(title, url, content, mUrl, p, media_url, imageurl, groupid);
		mController.getConfig().registerListener(mSnsPostListener);
		mController.setShareBoardListener(new SocializeListeners.UMShareBoardListener() {

			@Override
			public void onShow() {
			}

			@Override
			public void onDismiss() {

			}
		});

		// Five platforms, shown in the order QQ, WeChat, Moments, Sina, QZone.
		mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE);
		try {
			// Exceptions are printed and dropped, leaving no board and no message.
			mController.openShare(this, false);

		} catch (Exception e) {
			e.printStackTrace();
		}

	};

	private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA share_media, int eCode,
				SocializeEntity shareBoardConfig) {

			// 40000: 微信取消分享
			if (share_media == SHARE_MEDIA.WEIXIN
					|| eCode == 40000) {
				return;
			}
			String showText = "";
			// On code 200, QQ, Sina and Renren return at once; other platforms reach the end with
			// an empty showText.
			if (eCode == 200) {
				if (share_media == SHARE_MEDIA.QQ
						|| share_media == SHARE_MEDIA.SINA
						|| share_media == SHARE_MEDIA.RENREN) {
					return;
				}
			} else {
				String eMsg = "";
				if (eCode == -101) {
					eMsg = ",没有授权";
				}
				// For example, code -101 gives "分享失败[-101] ,没有授权".
				showText = "分享失败[" + eCode + "] " + eMsg;
				XZToast toast = new XZToast(BaseShareListActivity.this,
						showText);
			}
		};
	};

	private void setShareContent(String title, String url, String content,
			String mUrl, int p, String media_url, String imageurl, String groupid) {

		UMImage urlImage = null;
		// Fallback image for this class. imageurl wins when non-empty; otherwise a QR code of
		// "groupid:" plus the group id is used.
		urlImage = new UMImage(this, R.drawable.login_icon);
		if (!TextUtils.isEmpty(imageurl)) {
			urlImage = new UMImage(this, imageurl);
		} else if (groupid != null && !groupid.equals("")) {
			urlImage = new UMImage(this, create2DCode("groupid:" + groupid));
		}

		UMVideo umVideo = null;
		// The video exists only for a non-empty media_url, and its title comes from content.
		if (!TextUtils.isEmpty(media_url)) {
			if (!TextUtils.isEmpty(media_url)) {
				umVideo = new UMVideo(media_url);
			}
			if (!TextUtils.isEmpty(url)) {
				umVideo.setTargetUrl(url);
			}

			if (!TextUtils.isEmpty(imageurl)) {
				umVideo.setThumb(imageurl);
			}
			umVideo.setTitle(content);

		}

		// 微信
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// content and url are joined directly: "Hi" and "u" give "Hiu".
		weixinContent.setShareContent(content + url);
		weixinContent.setTargetUrl(url);
		weixinContent.setTitle(title);
		weixinContent.setShareImage(urlImage);
		// With a video, the controller receives the bare video and text; without one, it receives
		// the WeChat object.
		if (umVideo != null) {
			mController.setShareContent(content + url);

			mController.setShareMedia(umVideo);
		} else {
			mController.setShareMedia(weixinContent);
		}

		// 微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content + url);
		circleMedia.setTitle(title);
		circleMedia.setShareMedia(umVideo);
		circleMedia.setTargetUrl(url);
		// Moments content is always handed to the controller.
		mController.setShareMedia(circleMedia);

		// 腾讯
		QQShareContent tencentContent = new QQShareContent();
		tencentContent.setTitle(title);
		tencentContent.setShareContent(content + url);
		tencentContent.setTargetUrl(url);
		if (umVideo != null) {
			tencentContent.setShareMedia(umVideo);
		}
		tencentContent.setShareImage(urlImage);
		if (umVideo != null) {
			mController.setShareContent(content + url);

			mController.setShareMedia(umVideo);
		} else {
			mController.setShareMedia(tencentContent);
		}

		QZoneShareContent qzoneContent = new QZoneShareContent();
		qzoneContent.setTitle(title);
		qzoneContent.setShareContent(content + url);
		qzoneContent.setTargetUrl(url);
		if (umVideo != null) {
			qzoneContent.setShareMedia(umVideo);
		}
		qzoneContent.setShareImage(urlImage);
		if (umVideo != null) {
			mController.setShareContent(content + url);

			mController.setShareMedia(umVideo);
		} else {
			mController.setShareMedia(qzoneContent);
		}
		// 新浪微博
		SinaShareContent tWeiboContent = new SinaShareContent();
		tWeiboContent.setShareContent(content + url);
		tWeiboContent.setTitle(title);
		tWeiboContent.setShareImage(urlImage);
		if (umVideo != null) {
			tWeiboContent.setShareMedia(umVideo);
		}
		// Sina's content is set last, whatever the video state.
		mController.setShareMedia(tWeiboContent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 << 6 is 64. Results with that code go only to refreshShop; every other code goes to
		// the SSO handler lookup.
		if (requestCode == 1 << 6) {
			refreshShop(data);
		} else {
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
					requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Empty pull-to-refresh callback; subclasses override it to react to refresh state.
	 */
	@Override
	protected void onRefreshStateChanged(int refreshState,
			PullToRefreshBase ptrBase) {
	}

	/**
	 * Hook that subclasses override to refresh after a code-64 result; data is whatever Intent
	 * that result carried.
	 */
	public void refreshShop(Intent data) {

	}

	/**
	 * 根据特定的文本字符串生成二维码
	 *
	 * @param str
	 *            参数为要生成二维码的文本字符串
	 * @return 返回根据文本字符串生成二维码图片的Bitmap对象
	 */
	private Bitmap create2DCode(String str) {
		Bitmap bitmap = null;
		//生成二维矩阵,编码时要指定大小,不要生成了图片以后再进行缩放,会模糊导致识别失败
		BitMatrix matrix;
		try {
			// Encodes straight to 400 by 400.
			matrix = new MultiFormatWriter().encode(str,
					BarcodeFormat.QR_CODE, 400, 400);
			//二维矩阵转为一维像素数组,也就是一直横着排了
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Each matrix cell maps to index y*width+x: set cells become opaque black,
					// unset cells opaque white.
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Null if encoding failed.
		return bitmap;
	}

}
