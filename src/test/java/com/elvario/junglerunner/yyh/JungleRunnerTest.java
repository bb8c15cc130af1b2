/*
 * Checks JungleRunner's Android hooks: onCreate schedules the hourly broadcast to
 * DailyNotifyReceiver, and the JungleRunnerJNI entry points reach billing, activity finishing and
 * event recording. Shared static state in Billing, DuoMeng and the recording shadow is reset or
 * read by position, so test order does not matter.
 */
package com.elvario.junglerunner.yyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elvario.junglerunner.function.JungleRunnerJNI;
import com.elvario.junglerunner.service.DailyNotifyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import billing.Billing;
import duomeng.DuoMeng;

@RunWith(RobolectricTestRunner.class)
public class JungleRunnerTest {

	@Implements(JungleRunnerJNI.class)
	public static class ShadowJungleRunnerJNI {
		static final List<Integer> statuses = new ArrayList<Integer>();

		@Implementation
		protected static void functioncallBack(int status) {
			statuses.add(status);
		}
	}

	/** Also the start: creates JungleRunner and fires its alarm once, against the push server if one runs. */
	@Test
	public void createSchedulesTheDailySyncAlarm() throws Exception {
		Robolectric.buildActivity(JungleRunner.class).create();
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		PendingIntent operation = shadowOf(am).getNextScheduledAlarm().operation;
		Intent sent = shadowOf(operation).getSavedIntent();
		assertEquals("ELVARIO_DAYLY_SYNC_STATUS_CLOCK", sent.getAction());
		// The first receiver registered for the saved intent must be DailyNotifyReceiver, so the
		// action is routed there.
		assertTrue(shadowOf(app).getReceiversForIntent(sent).get(0) instanceof DailyNotifyReceiver);
		// Passes the arena value before the sync, which sends JungleRunner.arena to the push
		// server.
		JungleRunnerJNI.setArena(JungleRunner.arena);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// No assertion follows. The sync runs once against whatever server listens, and the test
		// fails only if an exception escapes.
		operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(shadows = ShadowJungleRunnerJNI.class)
	public void doBillingSendsTheStandInsStatusToTheGame() {
		// The list is static, so clearing it keeps earlier runs out of the comparison.
		ShadowJungleRunnerJNI.statuses.clear();
		JungleRunnerJNI.DoBilling(3);
		Billing.setPaid(true);
		JungleRunnerJNI.DoBilling(3);
		// Billing's paid flag is static; resetting it to false keeps UNPAID for later tests.
		// Expected order: the first call gets UNPAID, the second PAID.
		Billing.setPaid(false);
		assertEquals(List.of(Billing.UNPAID, Billing.PAID), ShadowJungleRunnerJNI.statuses);
	}

	@Test
	public void exitGameFinishesJungleRunner() {
		JungleRunner activity = Robolectric.buildActivity(JungleRunner.class).create().get();
		// ExitGame finishes the static instance, which onCreate set to the activity created just
		// above.
		JungleRunnerJNI.ExitGame(0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void duoMengEventReachesTheAdStandIn() {
		JungleRunnerJNI.duoMengEvent(42);
		// DuoMeng.events is static and shared, so only the last recorded code is compared.
		assertEquals(Integer.valueOf(42), DuoMeng.events.get(DuoMeng.events.size() - 1));
	}
}
