package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Umeng share SDK's SocializeConfig: a share service's platforms, sign-in
 * handlers and share listeners.
 */
public class SocializeConfig {

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));
	private final List<UMSsoHandler> ssoHandlers = new ArrayList<UMSsoHandler>();
	private final Set<SocializeListeners.SnsPostListener> listeners = new LinkedHashSet<SocializeListeners.SnsPostListener>();

	public void setPlatforms(SHARE_MEDIA... medias) {
		platforms.clear();
		platforms.addAll(Arrays.asList(medias));
	}

	/** The board shows the platforms in the order given to setPlatforms, so this only reorders them. */
	public void setPlatformOrder(SHARE_MEDIA... medias) {
		List<SHARE_MEDIA> ordered = new ArrayList<SHARE_MEDIA>();
		for (SHARE_MEDIA media : medias) {
			if (platforms.contains(media)) {
				ordered.add(media);
			}
		}
		for (SHARE_MEDIA media : platforms) {
			if (!ordered.contains(media)) {
				ordered.add(media);
			}
		}
		platforms.clear();
		platforms.addAll(ordered);
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.add(handler);
	}

	/**
	 * The handler waiting for a sign-in answer with requestCode. A handler waits only after it has
	 * started a sign-in, which never happens here (no platform app), so this is null.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}

	/** Registering the same listener again changes nothing. */
	public void registerListener(SocializeListeners.SnsPostListener listener) {
		listeners.add(listener);
	}

	public Set<SocializeListeners.SnsPostListener> getListeners() {
		return listeners;
	}
}
