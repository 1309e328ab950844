// Stand-in for the Umeng update SDK class com.umeng.update.UpdateResponse.
// Kind: plain value class; the app only passes it on, and with no update server none is ever made.
package com.umeng.update;

public class UpdateResponse {

    public UpdateResponse() {
    }
}
