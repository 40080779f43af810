/*
 * Builds the client settings screen in code and keeps each choice in the
 * cn.ralrotra.client489621_preferences file. createPreferenceHierarchy first reads the saved
 * values. It then makes checkboxes for background notification and vibration, and lists for the
 * check interval, start hour and end hour. Each of these gets a change listener that updates its
 * summary, commits the new value and returns true, so the framework accepts the change. The
 * R.string.PushType resource decides the rest: "http" shows the interval list and ties background
 * notification to CheckNewService, while "socket" ties it to TuisongService.
 */
package cn.ralrotra.client489621;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import cn.ralrotra.push.TuisongService;

/**
 * 客户端设置
 */
public class LocalSettingsActivity extends PreferenceActivity
{
    /**
     * Labels shown in the interval list. Each label pairs by index with entryValues, which holds
     * the same periods in milliseconds; for example, index 1 is 1800000 ms, which is 30 minutes.
     */
    final String[] entries = { "每5分钟", "每30分钟", "每小时", "每2小时" };
    final String[] entryValues =
    { "300000", "1800000", "3600000", "7200000" };
    /**
     * Hours offered for the check start, 0 to 12. They serve as both labels and stored values, so
     * the saved string is the bare hour.
     */
    final String[] starttime =
    { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };
    /**
     * Hours offered for the check end, 13 to 24, stored the same way as starttime.
     */
    final String[] endtime =
    { "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24" };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registers the activity with the application object, whose exit is called from PhoneGap's
        // confirm-exit path.
        MyApplication.getInstance().addActivity(this);

        setPreferenceScreen(createPreferenceHierarchy());

        // The transparent background is replaced two lines down by the contentbg color. The
        // transparent cache color hint keeps the list from painting a solid color behind rows
        // while scrolling.
        getListView().setBackgroundColor(Color.TRANSPARENT);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setBackgroundColor(getResources().getColor(R.color.contentbg));
    }

    private PreferenceScreen createPreferenceHierarchy()
    {
        // Root
        PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this);

        // Saved values come from this named file. When a key was never written, the fallbacks
        // apply: an interval of 7200000 ms (every 2 hours), start hour 7 and end hour 20.
        SharedPreferences sp =
                getSharedPreferences("cn.ralrotra.client489621_preferences",
                        Context.MODE_PRIVATE);
        boolean vibrate = sp.getBoolean("vibrate", false);
        final String interval = sp.getString("interval", "7200000");
        final String starthour = sp.getString("starttime", "7");
        final String endhour = sp.getString("endtime", "20");
        // The default for background notification comes from a string resource and is on only when
        // that string is exactly "1". The value stored under bgnotification, read through the
        // preference manager, then overrides it.
        Boolean bgnotification = getString(R.string.BackgroundNotification).equals("1");
        final CheckBoxPreference bgnotificationCK =
                new CheckBoxPreference(this);
        bgnotificationCK.setTitle("启用后台通知");
        bgnotificationCK.setKey("bgnotification");
        bgnotificationCK.setDefaultValue(bgnotification);
        bgnotification =
                getPreferenceManager().getSharedPreferences().getBoolean("bgnotification",
                        bgnotification);
        bgnotificationCK.setSummary((bgnotification) ? "已开启" : "已关闭");
        bgnotificationCK.setChecked(bgnotification);

        final CheckBoxPreference VibrateCK = new CheckBoxPreference(this);
        VibrateCK.setTitle("通知时振动");
        VibrateCK.setKey("vibrate");
        VibrateCK.setDefaultValue(true);
        // The vibrate value read earlier from the named file is replaced here by the preference
        // manager's value, which defaults to true.
        vibrate =
                getPreferenceManager().getSharedPreferences().getBoolean("vibrate",
                        true);
        VibrateCK.setSummary((vibrate) ? "已开启" : "已关闭");
        VibrateCK.setChecked(vibrate);

        final ListPreference checkNewContent = new ListPreference(this);
        // The interval list is configured, and later added to the screen, only when PushType is
        // http.
        if (getString(R.string.PushType).equals("http"))
        {
            checkNewContent.setTitle("检查新内容");
            checkNewContent.setKey("checknewcontent");
            checkNewContent.setEntries(entries);
            checkNewContent.setEntryValues(entryValues);
            checkNewContent.setValue(interval);
            checkNewContent.setSummary(checkNewContent.getEntry());
            checkNewContent.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
            {
                public boolean onPreferenceChange(Preference preference,
                        Object newValue)
                {
                    // Finds the label for the new value by comparing only the first three values.
                    // When none of them matches, the loop leaves i at 3, so 7200000 maps to the
                    // last label without being compared. Example: "3600000" stops at i = 2 and
                    // shows 每小时.
                    int i = 0;
                    for (i = 0; i < 3; i++)
                    {
                        if (entryValues[i].equals(newValue)) break;
                    }
                    checkNewContent.setSummary(entries[i]);
                    SharedPreferences.Editor editor =
                            getSharedPreferences("cn.ralrotra.client489621_preferences",
                                    Context.MODE_PRIVATE).edit();
                    // Stored under interval rather than under this preference's own key
                    // checknewcontent, because interval is the key the screen reads back when it
                    // opens.
                    editor.putString("interval", (String) newValue);
                    editor.commit();
                    if (getString(R.string.PushType).equals("http"))
                    {
                        // Stops and then starts CheckNewService after the commit, so the service
                        // starts fresh once the new interval is saved.
                        stopService(new Intent(LocalSettingsActivity.this, CheckNewService.class));
                        startService(new Intent(LocalSettingsActivity.this, CheckNewService.class));
                    }
                    return true;
                }
            });
        }
        final ListPreference starthourList = new ListPreference(this);
        starthourList.setTitle("检测开始时间");
        starthourList.setKey("starttime");
        starthourList.setEntries(starttime);
        starthourList.setEntryValues(starttime);
        starthourList.setValue(starthour);
        starthourList.setSummary(starthour + "点");
        starthourList.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference preference,
                    Object newValue)
            {
                // The summary is the hour followed by 点; choosing "8" shows "8点". The value is
                // saved under starttime, the key read back when the screen opens.
                starthourList.setSummary(newValue + "点");
                SharedPreferences.Editor editor =
                        getSharedPreferences("cn.ralrotra.client489621_preferences",
                                Context.MODE_PRIVATE).edit();
                editor.putString("starttime", (String) newValue);
                editor.commit();
                return true;
            }
        });
        final ListPreference endhourList = new ListPreference(this);
        endhourList.setTitle("检测结束时间");
        endhourList.setKey("endtime");
        endhourList.setEntries(endtime);
        endhourList.setEntryValues(endtime);
        endhourList.setValue(endhour);
        endhourList.setSummary(endhour + "点");
        endhourList.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference preference,
                    Object newValue)
            {
                // Same as the start hour: choosing "22" shows "22点", and the value is saved under
                // endtime.
                endhourList.setSummary(newValue + "点");
                SharedPreferences.Editor editor =
                        getSharedPreferences("cn.ralrotra.client489621_preferences",
                                Context.MODE_PRIVATE).edit();
                editor.putString("endtime", (String) newValue);
                editor.commit();
                return true;
            }
        });
        bgnotificationCK.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference preference,
                    Object newValue)
            {
                SharedPreferences.Editor editor =
                        getSharedPreferences("cn.ralrotra.client489621_preferences",
                                Context.MODE_PRIVATE).edit();
                // A checked box starts the background service that matches PushType, and an
                // unchecked box stops it. With a PushType other than http or socket, only the
                // summary and the stored flag change.
                if ((Boolean) newValue)
                {
                    if (getString(R.string.PushType).equals("http"))
                    {
                        startService(new Intent(LocalSettingsActivity.this, CheckNewService.class));
                    }
                    if (getString(R.string.PushType).equals("socket"))
                    {
                        startService(new Intent(LocalSettingsActivity.this, TuisongService.class));
                    }
                    bgnotificationCK.setSummary("已启用");
                    editor.putBoolean("bgnotification", true);
                    editor.commit();
                }
                else
                {
                    if (getString(R.string.PushType).equals("http"))
                    {
                        stopService(new Intent(LocalSettingsActivity.this, CheckNewService.class));
                    }
                    if (getString(R.string.PushType).equals("socket"))
                    {
                        stopService(new Intent(LocalSettingsActivity.this, TuisongService.class));
                    }

                    bgnotificationCK.setSummary("已关闭");
                    editor.putBoolean("bgnotification", false);
                    editor.commit();
                }
                return true;
            }
        });
        VibrateCK.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference preference,
                    Object newValue)
            {
                // Unlike the background checkbox, the summary here is recomputed from the new
                // value, and that value is committed under vibrate.
                VibrateCK.setSummary(((Boolean) newValue) ? "已开启" : "已关闭");
                SharedPreferences.Editor editor =
                        getSharedPreferences("cn.ralrotra.client489621_preferences",
                                Context.MODE_PRIVATE).edit();
                editor.putBoolean("vibrate", (Boolean) newValue);
                editor.commit();
                return true;
            }
        });
        // The order of these calls sets the order of rows on the screen.
        root.addPreference(bgnotificationCK);// 启用后台通知
        root.addPreference(VibrateCK);// 振动
        if (getString(R.string.PushType).equals("http"))
        {
            root.addPreference(checkNewContent);// 检查新内容间隔
        }
        root.addPreference(starthourList);// 从几点开始检查新内容
        root.addPreference(endhourList);// 从几点检查新内容结束

        return root;
    }
}
