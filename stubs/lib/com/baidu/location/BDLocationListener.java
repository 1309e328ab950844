// Stand-in for the Baidu location SDK interface com.baidu.location.BDLocationListener.
// Kind: plain callback interface (the single callback the app implements).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
