// Stand-in for the EaseUI class com.hyphenate.easeui.EaseConstant.
// Kind: plain constants holder. The app's im/Constant.java only extends it and reads none of its
// constants, so it is empty.
package com.hyphenate.easeui;

public class EaseConstant {

    public EaseConstant() {
    }
}
