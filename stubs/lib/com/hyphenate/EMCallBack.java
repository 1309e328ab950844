// Stand-in for the EaseMob (Hyphenate) IM SDK interface com.hyphenate.EMCallBack.
// Kind: plain callback interface of the sign-in/messaging service stand-in (EMClient).
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
