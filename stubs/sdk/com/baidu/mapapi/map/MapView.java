// Stand-in for the Baidu map SDK: only the members this app calls, not the real SDK.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Four plain children stand for the SDK's own map surface, logo, zoom and scale controls. */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 4; i++) {
            addView(new View(context));
        }
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Empty here; the SDK frees the map's resources.
     */
    public void onDestroy() {
    }
}
