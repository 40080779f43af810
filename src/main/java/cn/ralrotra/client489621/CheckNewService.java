/*
 * Keeps the background check going. On creation it schedules a repeating wake-up alarm that
 * broadcasts to CheckAlarmReceiver, and on destruction it cancels that same PendingIntent.
 */
package cn.ralrotra.client489621;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Fires CheckAlarmReceiver every "interval" ms while it runs (PushType "http").
 */
public class CheckNewService extends Service
{
    PendingIntent check;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // "interval" is a string of milliseconds; the default 7200000 is two hours, and a
        // non-numeric value throws here. The first check comes one interval after start, not at
        // once.
        long interval = Long.parseLong(getSharedPreferences(
                "cn.ralrotra.client489621_preferences", Context.MODE_PRIVATE)
                .getString("interval", "7200000"));
        check = PendingIntent.getBroadcast(this, 0, new Intent(this, CheckAlarmReceiver.class),
                PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + interval, interval, check);
    }

    @Override
    public void onDestroy()
    {
        ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
