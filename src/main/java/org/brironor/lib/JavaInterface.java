/*
 * Bridges Java to native code: most members are native methods implemented outside Java, and the
 * two Java methods adjust their arguments before calling private native counterparts.
 */
package org.brironor.lib;

import android.util.Log;

public class JavaInterface {
	
	public static void SetDialogLabelText(String tipTxt, int tip)
	{
		// Full-width quotes, comma, full stop and question mark become ASCII, so “好，” becomes
		// "好,"; all other characters pass unchanged.
		String labelText = tipTxt.replace('“', '\"');
		labelText = labelText.replace('”', '\"');
		labelText = labelText.replace('，', ',');
		labelText = labelText.replace('。', '.');
		labelText = labelText.replace('？', '?');
	
		Log.i("Label Text",labelText);
		// Swapped argument order selects the private native overload, so this is not recursion.
		SetDialogLabelText(tip, labelText);
	}
	
	public static void SetOneCentGiftInGameShow(int index, boolean show)
	{
		// Any index other than 1 sends false, whatever show is.
		if(index == 1)
		{
			SetIsOneCentGiftInGame(show);
		}
		else
		{
			SetIsOneCentGiftInGame(false);
		}
		
	}
	
	// close app in the given time
	public static native void CloseAppInGivenTime();	
	
	// Back to game home(start)
	public static native void BackToMainHome();
	
	public static native void GameContinue(int idx, boolean isGameContinue);
	
	// buy life
	public static native void SetIsAddLifeOneCent(boolean isBuy, int num);
	
	public static native void SetPriceData(int idx, float point, int gold);
		
	public static native void SetLockLevelDefault(boolean islock);
	
	public static native void exitApp();	// Exit game
	
    /**
     * CppInterface.GetSystemDate treats the returned string "null" as no stored date, meaning a
     * first login.
     */
    public static native String GetTimeFromXmlFile();
    
    public static native int GetLogicFromFile();
    
    public static native void SetTimeToXmlFile(String time);
    
    public static native void SetLogicToFile(int loginDays);
	
    private static native void SetDialogLabelText(int tip, String tipTxt);
    
    public static native void SetIsShowGoldDlg(boolean bshow);
    
    private static native void SetIsOneCentGiftInGame(boolean bshow);
    
    public static native void SetPayMoneyCount(int payMoneyCount);
    
    public static native int GetPayMoneyCount();

}
