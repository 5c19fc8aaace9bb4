// Stand-in for the Cocos2d-x game's native side of IAPControlCC (see CocosEngine), as a
// Robolectric shadow of its native methods.
package com.ellevan.stubs;

import com.ellevan.pay.IAPControlCC;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IAPControlCC.class)
public class ShadowIAPControlCC {
    @Implementation
    protected void payFinished(String productID, boolean success) {
        CocosEngine.record("payFinished", productID, success);
    }

    @Implementation
    protected void setPriceInfo(String id, String info) {
        CocosEngine.record("setPriceInfo", id, info);
    }

    @Implementation
    protected void exitUI() {
        CocosEngine.record("exitUI");
    }

    @Implementation
    protected void exit() {
        CocosEngine.record("exit");
    }
}
