package com.elvario.junglerunner.function;

import android.os.Bundle;

import com.elvario.junglerunner.yyh.JungleRunner;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JungleRunnerJNI extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
	}
	
	/**
	 * Each static method only forwards its argument to the same-named static method on
	 * JungleRunner.
	 */
	public static void DoBilling(int payCode){
		JungleRunner.DoBilling(payCode);
	}
	
	public static void ExitGame(int code){
		JungleRunner.ExitGame(code);
	}
	
	public static void duoMengEvent(int eventCode){
		JungleRunner.duoMengEvent(eventCode);
	}
 
	
	/**
	 * These are bound to the app's native library, so calling one before that library is loaded
	 * throws UnsatisfiedLinkError.
	 */
	public static native void getIMEI(String imei);
	public static native void getServiceID(String serviceid,String ios);
    public static native void functioncallBack(int status);
    public static native void handleOnWindowFocusChanged(boolean hasFocus);
    public static native void setOperatorId(int status);
    public static native void setStartLayer(boolean status);
    public static native void setSign(boolean status);
    public static native void setArena(String status);
    public static native void setFirmName(String firmName);
    public static native void JniTest(JungleRunner o,int length);
}
