/*
 * Drives DailyNotifyReceiver through the alarm that JungleRunner schedules, then checks the
 * notifications it posted and the JungleRunnerSysnc preferences it left. pending seeds a stored
 * task list and a last-sync time, syncWithServer runs PushServer for one alarm, and pendingTids
 * reads the stored list back. AsyncTask work runs inline, so each alarm completes before the
 * assertions. Items whose time is "0" or a past yyyyMMddHHmmss stamp are due and are posted under
 * their tid as notification id. An item stamped 2099 stays pending.
 */
package com.elvario.junglerunner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.elvario.junglerunner.net.PushResult;
import com.elvario.junglerunner.yyh.JungleRunner;
import com.elvario.junglerunner.yyh.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class DailyNotifyReceiverTest {

	private Context app;
	private SharedPreferences prefs;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("JungleRunnerSysnc", Context.MODE_PRIVATE);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Runs AsyncTask bodies on the calling thread, so the receiver's background sync finishes
		// inside send() and idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Fires the alarm while the push server stand-in serves stubs/server/tasks.json (101 due now, 102 in 2099). */
	private void syncWithServer(String nexttime, String result) throws Exception {
		// Listens on the port of the same resource NetService.init reads, so the device's POST
		// reaches this server.
		int port = Uri.parse(app.getString(R.string.push_server_url)).getPort();
		HttpServer server = PushServer.start(port, "stubs/server/tasks.json", nexttime, result);
		try {
			fireAlarm();
		} finally {
			// Stopped in finally so the port is free again for the next test, even when an
			// assertion fails.
			server.stop(0);
		}
	}

	/** Starts JungleRunner and fires the alarm it schedules, as the system would. */
	private void fireAlarm() throws Exception {
		Robolectric.buildActivity(JungleRunner.class).create();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// onCreate registered exactly this repeating alarm; sending its PendingIntent delivers the
		// broadcast as the system would.
		shadowOf(am).getNextScheduledAlarm().operation.send();
		// Drains the main looper so the broadcast and any posted results run before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String item(String tid, String time) {
		return "{\"tid\":\"" + tid + "\",\"type\":\"7\",\"title\":\"T" + tid + "\",\"content\":\"C" + tid
				+ "\",\"lcontent\":\"L" + tid + "\",\"time\":\"" + time + "\",\"times\":\"1\"}";
	}

	/**
	 * Key "1" marks a stored list as present. The stored nexttime is 14400, and every item passed
	 * in is stored in order inside one data array.
	 */
	private void pending(String lastTime, String... items) {
		prefs.edit().putString("JungleRunnerSysncKey", "1").putString("JungleRunnerSysncLastTime", lastTime)
				.putString("JungleRunnerSysncData", "{\"result\":\"0\",\"message\":\"\",\"nexttime\":\"14400\",\"data\":["
						+ String.join(",", items) + "]}").commit();
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private List<String> pendingTids() throws Exception {
		// A reset list (key "0", data "0") fails here, before the parse is attempted.
		assertEquals("1", prefs.getString("JungleRunnerSysncKey", null));
		PushResult result = new PushResult();
		result.fromJSONString(prefs.getString("JungleRunnerSysncData", null));
		List<String> tids = new ArrayList<String>();
		for (PushResult.PushData d : result.getList()) {
			tids.add(d.getTid());
		}
		return tids;
	}

	private Notification notification(int id) {
		return notifications.getNotification(id);
	}

	@Test
	public void syncNotifiesDueTasksAndKeepsTheRestPending() throws Exception {
		syncWithServer("7200", "0");
		assertEquals("Your daily bonus is waiting in the jungle.",
				notification(101).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertNull(notification(102));
		assertEquals(List.of("102"), pendingTids());
		// The server's nexttime is kept under JungleRunnerSysncTime.
		assertEquals("7200", prefs.getString("JungleRunnerSysncTime", null));
		long lastRun = new SimpleDateFormat("yyyyMMddHHmmss").parse(prefs.getString("JungleRunnerSysncLastTime", null)).getTime();
		// The last-sync stamp is the receiver's current time, so it must lie within a minute of
		// now.
		assertTrue(Math.abs(System.currentTimeMillis() - lastRun) < 60000);
	}

	@Test
	public void nexttimeZeroClosesTheSyncForLaterAlarms() throws Exception {
		syncWithServer("0", "0");
		// Answering nexttime "0" sets JungleRunnerSysncClose to "1". The next alarm then posts
		// nothing, even though item 301 is due.
		assertEquals("1", prefs.getString("JungleRunnerSysncClose", null));
		pending("20100101010101", item("301", "0"));
		fireAlarm();
		assertEquals(0, notifications.size());
	}

	@Test
	public void unreachableServerOrFailedResultDeliversTheStoredListLocally() throws Exception {
		// No server runs here, yet the due stored item is still posted. Emptying the list resets
		// the key to "0".
		pending("20100101010101", item("301", "0"));
		fireAlarm();
		assertNotNull(notification(301));
		assertEquals("0", prefs.getString("JungleRunnerSysncKey", null));

		pending("20100101010101", item("302", "0"));
		// Result "1" makes the server's list unused (101 is not posted), but its nexttime is still
		// stored.
		syncWithServer("7200", "1");
		assertNotNull(notification(302));
		assertNull(notification(101));
		assertEquals("7200", prefs.getString("JungleRunnerSysncTime", null));
	}

	@Test
	public void beforeTheIntervalDueItemsAreDeliveredAndAnEmptiedListResets() throws Exception {
		// One item from 2000 and one with time "0": both are due, so the list empties and key and
		// data both reset to "0".
		pending(now(), item("401", "20000101000000"), item("402", "0"));
		fireAlarm();
		assertNotNull(notification(401));
		assertNotNull(notification(402));
		assertEquals("0", prefs.getString("JungleRunnerSysncKey", null));
		assertEquals("0", prefs.getString("JungleRunnerSysncData", null));
	}

	@Test
	public void tenDueItemsAreDeliveredWithinTheBroadcastTimeLimit() throws Exception {
		String[] items = new String[10];
		for (int i = 0; i < items.length; i++) {
			items[i] = item(String.valueOf(410 + i), "0");
		}
		pending(now(), items);
		long start = System.currentTimeMillis();
		// Calls onReceive directly on the test thread; the 10-second bound covers posting all ten
		// items.
		new DailyNotifyReceiver().onReceive(app, new Intent("ELVARIO_DAYLY_SYNC_STATUS_CLOCK"));
		assertTrue(System.currentTimeMillis() - start < 10000);
		assertEquals(10, notifications.size());
	}

	@Test
	public void belowSdk16TheWakeLockIsReleasedOnceTheNotificationIsPosted() throws Exception {
		pending(now(), item("701", "0"));
		int sdk = Build.VERSION.SDK_INT;
		// Forces SDK level 15 through reflection. The finally block restores it so later tests see
		// the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
		try {
			new DailyNotifyReceiver().onReceive(app, new Intent("ELVARIO_DAYLY_SYNC_STATUS_CLOCK"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertNotNull(notification(701));
		// The receiver's wake lock must already be released once onReceive returns.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pendingListIsMergedWithTheServersList() throws Exception {
		pending("20100101010101", item("201", "20991231000000"));
		syncWithServer("7200", "0");
		assertNotNull(notification(101));
		// The merged list keeps the stored item first, then the server's items that are not yet
		// due; the server's due item 101 is posted.
		assertEquals(List.of("201", "102"), pendingTids());
	}

	@Test
	public void otherActionsAreIgnored() throws Exception {
		pending("20100101010101", item("601", "0"));
		// An unknown action posts nothing and leaves the stored list unchanged.
		new DailyNotifyReceiver().onReceive(app, new Intent("OTHER_ACTION"));
		assertEquals(0, notifications.size());
		assertEquals(List.of("601"), pendingTids());
	}

	@Test
	public void tappingTheNotificationOpensTheGameWithTheTask() throws Exception {
		pending(now(), item("501", "0"));
		fireAlarm();
		notification(501).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(JungleRunner.class.getName(), started.getComponent().getClassName());
		// Masking checks that SINGLE_TOP is set, whatever other flags are present.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The started intent carries the item's type "7" and its tid as extras.
		assertEquals("7", started.getStringExtra("jungleRunnerFlag"));
		assertEquals("501", started.getStringExtra("jungleRunnerTaskId"));
	}
}
