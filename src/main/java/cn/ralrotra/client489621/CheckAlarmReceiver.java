/*
 * Runs each time the alarm set by CheckNewService fires. onReceive reads the settings and leaves
 * at once when notifications are off or the hour is outside the window. Otherwise it asks
 * Content.NewContent for items newer than the stored lastID. When there are some, it adds them to
 * ShowCount, posts a notification through ShowNotification and then stores the new LastID, so the
 * same items are not announced twice.
 */
package cn.ralrotra.client489621;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.ralrotra.client489621.api.Content;
import cn.ralrotra.client489621.api.Model;

import java.util.Calendar;

/**
 * The background check: inside the start and end hours, asks the server for content newer than
 * lastID and tells of it in a notification.
 */
public class CheckAlarmReceiver extends BroadcastReceiver
{
    /** New items told of since a list was last opened */
    public static int ShowCount = 0;
    /**
     * Raised before each notify, so every notification gets its own id and none replaces an
     * earlier one; the count restarts at 0 with the process.
     */
    static int notificationId = 0;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SharedPreferences sp = context.getSharedPreferences(
                "cn.ralrotra.client489621_preferences", Context.MODE_PRIVATE);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The window includes starttime and excludes endtime: with the defaults 7 and 20, 19:59 is
        // checked and 20:00 is not. When "bgnotification" was never set, its default is true only
        // if the BackgroundNotification string is "1".
        if (!sp.getBoolean("bgnotification",
                context.getString(R.string.BackgroundNotification).equals("1"))
                || hour < Integer.parseInt(sp.getString("starttime", "7"))
                || hour >= Integer.parseInt(sp.getString("endtime", "20")))
            return;
        try
        {
            Model.NewInfo info = Content.NewContent(context, sp.getString("lastID", "0"));
            if (info.Status.Status && info.Count > 0)
            {
                // Counts add up: 3 new items followed by 2 more show "有5条新内容".
                ShowCount += info.Count;
                ShowNotification(context, "有" + ShowCount + "条新内容：" + info.Title);
                // Stored only after the notification is posted, so a failed request or post leaves
                // lastID unchanged and the next check asks again from the same point.
                sp.edit().putString("lastID", info.LastID).commit();
            }
        }
        catch (Exception e)
        {
        }
    }

    /** Posts a notification whose tap opens the launcher; it vibrates when "vibrate" is on. */
    public static void ShowNotification(Context context, String text)
    {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists changes nothing, so calling this on every
        // notification just keeps the one "news" channel.
        manager.createNotificationChannel(new NotificationChannel("news", "新内容",
                NotificationManager.IMPORTANCE_DEFAULT));
        boolean vibrate = context.getSharedPreferences("cn.ralrotra.client489621_preferences",
                Context.MODE_PRIVATE).getBoolean("vibrate", true);
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, main.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, "news")
                .setSmallIcon(R.drawable.icon32x32)
                .setContentTitle(context.getString(R.string.app_name)).setContentText(text)
                .setContentIntent(open).setAutoCancel(true)
                .setDefaults(vibrate ? Notification.DEFAULT_VIBRATE : 0).build();
        manager.notify(++notificationId, notification);
    }
}
