// Stand-in for the Cocos2d-x game's native side of JavaInterface (see CocosEngine), as a
// Robolectric shadow of its native methods.
package com.ellevan.stubs;

import org.brironor.lib.JavaInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JavaInterface.class)
public class ShadowJavaInterface {
    @Implementation
    protected static void CloseAppInGivenTime() {
        CocosEngine.record("CloseAppInGivenTime");
    }

    @Implementation
    protected static void BackToMainHome() {
        CocosEngine.record("BackToMainHome");
    }

    @Implementation
    protected static void GameContinue(int idx, boolean isGameContinue) {
        CocosEngine.record("GameContinue", idx, isGameContinue);
    }

    @Implementation
    protected static void SetIsAddLifeOneCent(boolean isBuy, int num) {
        CocosEngine.record("SetIsAddLifeOneCent", isBuy, num);
    }

    @Implementation
    protected static void SetPriceData(int idx, float point, int gold) {
        CocosEngine.record("SetPriceData", idx, point, gold);
    }

    @Implementation
    protected static void SetLockLevelDefault(boolean islock) {
        CocosEngine.record("SetLockLevelDefault", islock);
    }

    @Implementation
    protected static void exitApp() {
        CocosEngine.record("exitApp");
    }

    @Implementation
    protected static String GetTimeFromXmlFile() {
        return CocosEngine.loginDate;
    }

    @Implementation
    protected static int GetLogicFromFile() {
        return CocosEngine.loginDays;
    }

    @Implementation
    protected static void SetTimeToXmlFile(String time) {
        CocosEngine.loginDate = time;
    }

    @Implementation
    protected static void SetLogicToFile(int loginDays) {
        CocosEngine.loginDays = loginDays;
    }

    @Implementation
    protected static void SetDialogLabelText(int tip, String tipTxt) {
        CocosEngine.record("SetDialogLabelText", tip, tipTxt);
    }

    @Implementation
    protected static void SetIsShowGoldDlg(boolean bshow) {
        CocosEngine.record("SetIsShowGoldDlg", bshow);
    }

    @Implementation
    protected static void SetIsOneCentGiftInGame(boolean bshow) {
        CocosEngine.record("SetIsOneCentGiftInGame", bshow);
    }

    @Implementation
    protected static void SetPayMoneyCount(int payMoneyCount) {
        CocosEngine.payMoneyCount = payMoneyCount;
    }

    @Implementation
    protected static int GetPayMoneyCount() {
        return CocosEngine.payMoneyCount;
    }
}
