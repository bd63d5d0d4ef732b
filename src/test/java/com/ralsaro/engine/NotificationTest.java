/*
 * Checks local notifications scheduled through EngineActivity. Each message gets an alarm manager
 * entry, firing that entry posts a notification, and the stored ids let clearing cancel alarms.
 * Robolectric's alarm shadow fires the alarms by hand, and the main looper is idled so the posted
 * work runs before the notification is read.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
	@Test
	public void aFiredAlarmPostsTheMessageWithSoundOnlyWhenAskedAndOpensTheGame()
	{
		EngineActivity activity= Robolectric.buildActivity( EngineActivity.class ).setup().get();
		ShadowAlarmManager alarms= shadowOf( (AlarmManager) activity.getSystemService( Context.ALARM_SERVICE ) );
		NotificationManager nm= (NotificationManager) activity.getSystemService( Context.NOTIFICATION_SERVICE );
		
		// Schedules with sound on; RTC_WAKEUP is asserted, so the alarm wakes the device at a
		// wall-clock time.
		EngineActivity.scheduleNotification( 3600, "Feed me", true, "notification" );
		ScheduledAlarm alarm= alarms.peekNextScheduledAlarm();
		assertEquals( AlarmManager.RTC_WAKEUP, alarm.type );
		alarms.fireAlarm( alarm );
		shadowOf( Looper.getMainLooper() ).idle();
		
		Notification posted= shadowOf( nm ).getAllNotifications().get( 0 );
		// The title is fixed, while the text is the message passed in.
		assertEquals( "Monster Feeder", posted.extras.getString( Notification.EXTRA_TITLE ) );
		assertEquals( "Feed me", posted.extras.getString( Notification.EXTRA_TEXT ) );
		// Sound is set only when the third argument is true; the schedule below passes false and
		// gets null.
		assertNotNull( posted.sound );
		ShadowPendingIntent tap= shadowOf( posted.contentIntent );
		// Tapping the notification must start EngineActivity itself, not a service or a broadcast.
		assertTrue( tap.isActivity() );
		assertEquals( EngineActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName() );
		
		EngineActivity.scheduleNotification( 3600, "Come back", false, "notification" );
		alarms.fireAlarm( alarms.peekNextScheduledAlarm() );
		shadowOf( Looper.getMainLooper() ).idle();
		assertNull( shadowOf( nm ).getAllNotifications().get( 0 ).sound );
	}
	
	@Test
	public void theSameTextKeepsItsAlarmAndClearingCancelsStoredAlarms()
	{
		EngineActivity activity= Robolectric.buildActivity( EngineActivity.class ).setup().get();
		ShadowAlarmManager alarms= shadowOf( (AlarmManager) activity.getSystemService( Context.ALARM_SERVICE ) );
		
		EngineActivity.scheduleNotification( 60, "Feed me", false, "" );
		// The request code of this first alarm is the id stored for "Feed me".
		int id= shadowOf( alarms.peekNextScheduledAlarm().operation ).getRequestCode();
		EngineActivity.scheduleNotification( 120, "Feed me", false, "" );
		EngineActivity.scheduleNotification( 180, "Come back", false, "" );
		EngineActivity.scheduleNotification( 240, "Play again", false, "" );
		// Rescheduled under its stored id, the first alarm was replaced, not doubled
		assertEquals( 3, alarms.getScheduledAlarms().size() );
		// The 60-second alarm gave way to the 120-second one, which is still the earliest and
		// keeps the stored request code.
		assertEquals( id, shadowOf( alarms.peekNextScheduledAlarm().operation ).getRequestCode() );
		
		// Clearing by text cancels only that message's alarm, leaving the 180- and 240-second
		// ones, whose request codes differ.
		EngineActivity.clearNotification( "Feed me" );
		List<ScheduledAlarm> left= alarms.getScheduledAlarms();
		assertEquals( 2, left.size() );
		for( ScheduledAlarm alarm : left )
		{
			assertNotEquals( id, shadowOf( alarm.operation ).getRequestCode() );
		}
		
		EngineActivity.clearAllNotification();
		assertEquals( 0, alarms.getScheduledAlarms().size() );
		// clearAllNotification also empties shared_notification_preferences, so no stored ids are
		// left behind.
		assertTrue( activity.getSharedPreferences( "shared_notification_preferences", Context.MODE_PRIVATE ).getAll().isEmpty() );
	}
}
