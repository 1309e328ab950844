/*
 * Callback contract for registering a message listener and for receiving a message count.
 */
package com.kd8341.microshipping.interfaces;

public interface MsgListener {
    void setMsgListener(MsgListener listener);
    void getMsgCount(int num);
}
