// Stand-in for the Umeng update SDK interface com.umeng.update.UmengUpdateListener.
// Kind: plain callback interface.
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
