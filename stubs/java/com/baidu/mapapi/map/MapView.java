package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Baidu map SDK's MapView. It draws no map: a plain FrameLayout that holds its
 * BaiduMap (the overlays added, the map status) and shows an InfoWindow's view as its child. The
 * map counts as loaded once the view is attached to a window.
 */
public class MapView extends FrameLayout {

	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		// A view not yet attached runs this when it is attached.
		post(new Runnable() {

			@Override
			public void run() {
				map.onLoaded();
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.destroy();
	}
}
