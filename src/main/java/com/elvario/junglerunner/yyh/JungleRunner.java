package com.elvario.junglerunner.yyh;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvario.junglerunner.function.JungleRunnerJNI;
import com.elvario.junglerunner.service.DailyNotifyReceiver;

import org.cocos2dx.lib.Cocos2dxActivity;

import billing.Billing;
import duomeng.DuoMeng;

public class JungleRunner extends Cocos2dxActivity {

	/** Sent to the push server with each daily sync. */
	public static String arena = "0";

	private static JungleRunner instance;

	static {
		// The game's native library, which JungleRunnerJNI's natives are bound to.
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Wakes DailyNotifyReceiver every hour, from now on, for the daily sync and local delivery.
		Intent intent = new Intent(this, DailyNotifyReceiver.class);
		intent.setAction("ELVARIO_DAYLY_SYNC_STATUS_CLOCK");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, sender);
	}

	public static void DoBilling(int payCode) {
		JungleRunnerJNI.functioncallBack(Billing.pay(payCode));
	}

	public static void ExitGame(int code) {
		instance.finish();
	}

	public static void duoMengEvent(int eventCode) {
		DuoMeng.onEvent(eventCode);
	}
}
