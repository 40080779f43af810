/*
 * Starts the app by restoring or creating a lasting device id and the saved login string. It then
 * fetches the section list on a background thread and shows the titles once the result is posted
 * back to the UI thread. The fetched list is kept in URLParam.ZIDInfos, and a tap on a row hands
 * that section's first action item to ActionHandle. An intent carrying RELOAD forces a fresh
 * fetch, and the options menu opens the settings and account screens.
 */
package cn.ralrotra.client489621;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.ralrotra.client489621.api.Content;
import cn.ralrotra.client489621.api.Func;
import cn.ralrotra.client489621.api.Model;
import cn.ralrotra.client489621.api.URLParam;

import java.util.UUID;

/**
 * The launcher: lists the app's sections; a tap opens one.
 */
public class main extends ListActivity
{
    /** This device's id, sent by login with Content.SendToken */
    public static String TSID;

    /**
     * SCREENS and SCREEN_NAMES match by index, and each menu item's id is that index, so both
     * arrays must keep the same length and order.
     */
    static final Class<?>[] SCREENS =
    { LocalSettingsActivity.class, ManageAccountActivity.class, LoginActivity.class,
            RegActivity.class };
    static final String[] SCREEN_NAMES = { "本地设置", "账户管理", "登录", "注册" };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        SharedPreferences login = getSharedPreferences("login", MODE_PRIVATE);
        TSID = login.getString("tsid", null);
        // A random UUID is made only on first run and committed at once, so the id stays the same
        // across launches.
        if (TSID == null)
        {
            TSID = UUID.randomUUID().toString();
            login.edit().putString("tsid", TSID).commit();
        }
        URLParam.LoginStr = login.getString("loginstr", "");
        getListView().setBackgroundColor(getResources().getColor(R.color.contentbg));
        load(false);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("RELOAD", false))
            load(true);
    }

    void load(final boolean forceRefresh)
    {
        new Thread()
        {
            public void run()
            {
                try
                {
                    final Model.ZIDListInfo info = Content.ZIDList(main.this, 0,
                            Func.GetScreenWidth(main.this), forceRefresh);
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // Set on the UI thread before the adapter, so by the time a row can be
                            // tapped, onListItemClick can index ZIDInfos by the row's position.
                            URLParam.ZIDInfos = info.ZIDInfos;
                            String[] titles = new String[info.ZIDInfos.size()];
                            for (int i = 0; i < titles.length; i++)
                                titles[i] = info.ZIDInfos.get(i).Title;
                            setListAdapter(new ArrayAdapter<String>(main.this,
                                    android.R.layout.simple_list_item_1, titles));
                        }
                    });
                }
                catch (final Exception e)
                {
                    // Any failure from the fetch is shown as a long toast with the exception's
                    // message, and the list keeps whatever it showed before.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            Toast.makeText(main.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Expects every section to have at least one action item; only the first is used.
        ActionHandle.GetOpenIntent(this, URLParam.ZIDInfos.get(position).ActionItems.get(0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        for (int i = 0; i < SCREENS.length; i++)
            menu.add(0, i, i, SCREEN_NAMES[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        startActivity(new Intent(this, SCREENS[item.getItemId()]));
        return true;
    }
}
