/*
 * Holds string constants naming custom permissions for push message delivery, grouped in a nested
 * permission class, each written as a fully qualified name.
 */
package com.kd8341.microshipping;

public final class Manifest {

    public static final class permission {


        public static final String C2D_MESSAGE = "com.hyphenate.chatuidemo.permission.C2D_MESSAGE";


        public static final String MIPUSH_RECEIVE = "com.hyphenate.chatuidemo.permission.MIPUSH_RECEIVE";


        public static final String JPUSH_MESSAGE = "com.kd8341.microshipping.permission.JPUSH_MESSAGE";
    }
}
