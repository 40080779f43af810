/*
 * Checks the background parts: the settings screen, CheckNewService with its repeating alarm, and
 * the socket push service. Preference changes go through each preference's change listener, and
 * the test then reads the summaries, the default preferences file and which services were stopped
 * and started. Alarm firings are sent by hand and the main looper idled, so their work is done
 * before notifications and saved ids are read.
 */
package cn.ralrotra.client489621;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import cn.ralrotra.push.TuisongService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class BackgroundTest extends AppTestBase
{
    SharedPreferences prefs()
    {
        // The default preferences file, package name plus _preferences, which the settings
        // screen's listeners write to.
        return context.getSharedPreferences("cn.ralrotra.client489621_preferences",
                Context.MODE_PRIVATE);
    }

    List<Notification> notifications()
    {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** What the settings screen does when the user changes a preference */
    static boolean change(Preference preference, Object value)
    {
        // Calls the listener directly rather than the preference's own change path, so the saved
        // values checked afterwards show what the listener itself stores.
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void settingsAreSavedAndStartAndStopTheCheck() throws Exception
    {
        PreferenceScreen root = Robolectric.buildActivity(LocalSettingsActivity.class).setup()
                .get().getPreferenceScreen();
        assertEquals(5, root.getPreferenceCount());
        assertEquals("已开启", root.getPreference(0).getSummary());
        assertEquals("每2小时", root.getPreference(2).getSummary());
        assertEquals("20点", root.getPreference(4).getSummary());
        ShadowApplication app = shadowOf((Application) context);

        // Turning the check off stops CheckNewService, and turning it back on starts it again.
        assertTrue(change(root.getPreference(0), false));
        assertEquals(CheckNewService.class.getName(),
                app.getNextStoppedService().getComponent().getClassName());
        change(root.getPreference(0), true);
        assertEquals(CheckNewService.class.getName(),
                app.getNextStartedService().getComponent().getClassName());
        assertTrue(prefs().getBoolean("bgnotification", false));

        Preference interval = root.getPreference(2);
        // A new interval restarts the service: one stop, then one start, in that order.
        change(interval, "300000");
        assertEquals("每5分钟", interval.getSummary());
        assertEquals("300000", prefs().getString("interval", null));
        assertEquals(CheckNewService.class.getName(),
                app.getNextStoppedService().getComponent().getClassName());
        assertEquals(CheckNewService.class.getName(),
                app.getNextStartedService().getComponent().getClassName());

        change(root.getPreference(1), false);
        change(root.getPreference(3), "9");
        assertEquals("9点", root.getPreference(3).getSummary());
        assertEquals("9", prefs().getString("starttime", null));
        assertEquals(false, prefs().getBoolean("vibrate", true));
    }

    @Test
    public void serviceFiresTheCheckWhichTellsOfNewContentOnce() throws Exception
    {
        // Hours 0 to 24 put every firing inside the allowed window, and the 300000 ms interval
        // should give a five-minute alarm.
        prefs().edit().putString("interval", "300000").putString("starttime", "0")
                .putString("endtime", "24").commit();
        ServiceController<CheckNewService> service =
                Robolectric.buildService(CheckNewService.class).create();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(300000, alarm.interval);

        // The first firing finds new content: one notification with vibration, the newest id 3
        // saved as lastID, and ShowCount set to 3.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        assertTrue((notifications().get(0).defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertEquals("3", prefs().getString("lastID", null));
        assertEquals(3, CheckAlarmReceiver.ShowCount);

        // A second firing, with lastID already 3, adds no notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());

        // With endtime 0 the firing leaves lastID at 0, so the window kept the check from running.
        prefs().edit().putString("lastID", "0").putString("endtime", "0").commit();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", prefs().getString("lastID", null));

        service.destroy();
        // Destroying the service cancels its alarm.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void socketPushShowsEachMessage() throws Exception
    {
        ServiceController<TuisongService> service =
                Robolectric.buildService(TuisongService.class).create().startCommand(0, 1);
        // Waits until the service's socket is connected before asking the server to push, so the
        // message has a client to reach.
        waitFor(() -> server.clients.size() == 1);
        // The server's push address sends msg to the connected clients, and the service shows the
        // received line as the notification's text.
        new URL(context.getString(R.string.ServerURL) + "push?msg="
                + URLEncoder.encode("你有新消息", "UTF-8")).openStream().close();
        waitFor(() -> notifications().size() == 1);
        assertEquals("你有新消息",
                notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        service.destroy();
    }
}
