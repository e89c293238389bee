/*
 * Builds and opens a social share board through the Umeng socialize SDK for WeChat friends, WeChat
 * moments, QQ, QZone and Sina. shareContent first registers one handler per platform, then calls
 * setShareContent to build one content object per platform, then registers the post listener,
 * fixes which platforms appear and in what order, and opens the board. The share image is the
 * image URL if given, else a QR code built from the group id, else a bundled drawable. All of this
 * configuration lives on the single mController service. onActivityResult must pass SSO results
 * back to that service so platform authorization can complete.
 */
package com.ixdelix.fragment;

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
import com.cynora.framework.BaseListFragment;
import com.cynora.framework.view.XZToast;

public class BaseShareListFragment extends BaseListFragment {
	
	public static final String DESCRIPTOR = "com.umeng.share";
	/**
	 * Shared by every shareContent call, so each call re-registers handlers, content and listener
	 * on this same instance.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService(DESCRIPTOR);

	public void refreshShop(Intent intent) {

	}
	
	@Override
	protected void onRefreshStateChanged(int state, PullToRefreshBase refreshView) {
		
	}

	/**
	 * Handlers must be added before setShareContent runs, and the content must be set before
	 * openShare. A null or empty title leaves the WeChat handlers' titles unset, but the content
	 * objects still receive it as is.
	 */
	protected void shareContent(String title, String targetUrl,
			String content, String img, int type, String etLink, String imgUrl, String groupId) {
		UMWXHandler wxHandler = new UMWXHandler(mContext, LoveLifeApp.WX_APPID,
				LoveLifeApp.WX_APPSECRET);
		wxHandler.addToSocialSDK();
		
		if (!TextUtils.isEmpty(title)) {
			wxHandler.setTitle(title);
		}
		
		// A second WeChat handler with the same app id and secret; setToCircle(true) makes it
		// serve WeChat moments rather than friends.
		UMWXHandler wxHandler2 = new UMWXHandler(mContext, LoveLifeApp.WX_APPID,
				LoveLifeApp.WX_APPSECRET);
		wxHandler2.setToCircle(true);
		wxHandler2.addToSocialSDK();
		
		if (!TextUtils.isEmpty(title)) {
			wxHandler2.setTitle(title);
		}

		wxHandler2.showCompressToast(false);
		// Only the QQ handler gets targetUrl directly; QZone receives its URL through the
		// QZoneShareContent built in setShareContent.
		UMQQSsoHandler qq = new UMQQSsoHandler(mContext,LoveLifeApp.TENT_APPID, LoveLifeApp.TENT_APPKEY);
        qq.setTargetUrl(targetUrl);
        qq.addToSocialSDK();
        
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mContext,LoveLifeApp.TENT_APPID, LoveLifeApp.TENT_APPKEY);
        qZoneSsoHandler.addToSocialSDK();
        
        
      //添加新浪SSO授权
    	 SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();    
          // Registering the Sina SSO handler here is what lets onActivityResult find it again by
          // request code.
          mController.getConfig().setSsoHandler(sinaSsoHandler);
		
		setShareContent(title, targetUrl, content, img, type, etLink, imgUrl, groupId);

		mController.getConfig().registerListener(mSnsPostListener);
		
		mController.setShareBoardListener(new SocializeListeners.UMShareBoardListener() {
			
			@Override
			public void onShow() {
				
			}
			
			@Override
			public void onDismiss() {
			}
		});
		// setPlatforms limits the board to these five; setPlatformOrder fixes the order they
		// appear in.
		mController.getConfig().setPlatforms(
				SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE);
		
		// A failure while opening the board is only printed, so the user sees nothing happen.
		try {
			mController.openShare(mContext, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Image choice: a non-empty imgUrl wins, else a non-empty groupId becomes a QR code, e.g.
	 * groupId "12" encodes "groupid:12", else R.drawable.login_icon is used.
	 */
	private void setShareContent(String title, String targetUrl, String content,
			String img, int type, String etLink, String imgUrl, String groupId) {
		UMImage share_picture = new UMImage(mContext, R.drawable.login_icon);
		if (!TextUtils.isEmpty(imgUrl)) {
			share_picture = new UMImage(mContext, imgUrl);
		} else if (groupId != null && !groupId.equals("")) {
			share_picture = new UMImage(mContext, create2DCode("groupid:" + groupId));
		}

		UMVideo video = null;
		// A video is built only when etLink is non-empty; targetUrl and the imgUrl thumbnail are
		// optional, and the video title comes from content, not title.
		if(!TextUtils.isEmpty(etLink)){
			if (!TextUtils.isEmpty(etLink)) {
				video =new UMVideo(etLink);
			}
			if (!TextUtils.isEmpty(targetUrl)) {
				video.setTargetUrl(targetUrl);
			}
			if (!TextUtils.isEmpty(imgUrl)) {
				video.setThumb(imgUrl);
			}
			video.setTitle(content);
		}

		// 设置微信好友分享内容
		WeiXinShareContent weiXinContent = new WeiXinShareContent();
		// 设置分享文字
		weiXinContent.setShareContent(content+targetUrl);

		// 设置点击信息的跳转URL
		weiXinContent.setTargetUrl(targetUrl);
		// 设置分享内容的标题
		weiXinContent.setTitle(title);

		// 设置分享图片
		weiXinContent.setShareImage(share_picture);

		// With a video, the controller gets content+targetUrl as text plus the video; the QQ and
		// QZone branches below later replace that text with targetUrl alone.
		if (video != null) {
			mController.setShareContent(content+targetUrl);
			mController.setShareMedia(video);
		} else {
			mController.setShareMedia(weiXinContent);
		}

		

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content+targetUrl);
		// 设置朋友圈title
		circleMedia.setTitle(title);
		if (video != null) {
			circleMedia.setShareMedia(video);
		}
		circleMedia.setShareImage(share_picture);
		circleMedia.setTargetUrl(targetUrl);
		mController.setShareMedia(circleMedia);
		
		
		

		
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(title);
		// 设置分享文字
		qqShareContent.setShareContent(content+targetUrl);
		// 设置点击消息的跳转URL
		qqShareContent.setTargetUrl(targetUrl);

		if (video != null) {
			qqShareContent.setShareMedia(video);
		}
		qqShareContent.setShareImage(share_picture);
		if (video != null) {
			mController.setShareContent(targetUrl);
			mController.setShareMedia(video);
		} else {
			mController.setShareMedia(qqShareContent);
		}
		
		
		
		
		
		
		
		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享标题
		qzone.setTitle(title);
		// 设置分享内容
		qzone.setShareContent(content+targetUrl);
		// 设置点击消息的跳转URL
		qzone.setTargetUrl(targetUrl);
		if (video != null) {
			qzone.setShareMedia(video);
		}
		qzone.setShareImage(share_picture);
		if (video != null) {
			mController.setShareContent(targetUrl);
			mController.setShareMedia(video);
		} else {
			mController.setShareMedia(qzone);
		}
		
		
		
		SinaShareContent sina = new SinaShareContent();
		//设置分享文字
		sina.setShareContent(content+targetUrl);
		//设置分享图片
		sina.setShareImage(share_picture);
		sina.setTitle(title);
		if (video != null) {
			sina.setShareMedia(video);
		}
		mController.setShareMedia(sina);
	}
	
	


	/**
	 * Ignores results for WEIXIN and for code 40000, and does nothing on 200. Any other code shows
	 * a toast, e.g. code 500 on QQ gives "分享失败[500] ", with an extra suffix only for -101.
	 */
	private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,
				SocializeEntity entity) {
			if(platform != SHARE_MEDIA.WEIXIN && eCode != 40000){
				if (eCode == 200) {
					if (platform == SHARE_MEDIA.QQ
							|| platform == SHARE_MEDIA.SINA) {
					} else if (platform == SHARE_MEDIA.RENREN) {

					}
				} else {
					String showText = "分享失败[" + eCode + "] "
							+ ((eCode == -101) ? ",没有授权" : "");
					new XZToast(mContext, showText);
				}
			}

		}
	};

	/**
	 * Passes the result to the SSO handler registered for this request code; results with no
	 * matching handler are ignored here after the superclass call.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Encodes str as a 400x400 QR code into an ARGB_8888 bitmap, with set modules black and unset
	 * modules white. It returns null if encoding throws WriterException.
	 */
	private Bitmap create2DCode(String str){
		Bitmap bitMap = null;
		try {
			//生成二维矩阵,编码时指定大小
			BitMatrix matrix = new MultiFormatWriter().encode(str,
					BarcodeFormat.QR_CODE, 400, 400);

			//二维矩阵转为一维像素数组,也就是一直横着排了 
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];

			// The matrix is flattened row by row: x=3, y=2, width 400 lands at index 2*400+3 =
			// 803.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000; 
					} else {
						pixels[y * width + x] = 0xffffffff; 
					}
				}
			}

			bitMap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
			bitMap.setPixels(pixels, 0, width, 0, 0, width, height);
		} catch (WriterException e) {
			e.printStackTrace(); 
		}
		return bitMap;
	}

}
