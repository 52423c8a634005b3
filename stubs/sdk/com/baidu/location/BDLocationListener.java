// Stand-in for the Baidu location SDK: only the members this app calls, not the real SDK.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
