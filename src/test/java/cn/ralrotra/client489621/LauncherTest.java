/*
 * Runs the launcher activity main under Robolectric against the server that AppTestBase keeps in
 * server. The tests check three things: that the section list fills with seven rows, that a tap on
 * a row and each options-menu id start the screen they should, and that a reload with the server
 * gone ends in a toast.
 */
package cn.ralrotra.client489621;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import cn.ralrotra.client489621.api.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class LauncherTest extends AppTestBase
{
    @Test
    public void listsSectionsAndOpensOneOnTap() throws Exception
    {
        final main activity = Robolectric.buildActivity(main.class).setup().get();
        // The counts below are read only after waitFor has seen an adapter set; reading them
        // sooner could meet a null adapter.
        waitFor(() -> activity.getListAdapter() != null);
        assertEquals(7, activity.getListAdapter().getCount());
        assertEquals("新闻", activity.getListAdapter().getItem(0));
        assertNotNull(main.TSID);

        // Row 1 must open CListActivity through a start for result, with UIControl 5 and an
        // ActionItem whose ActionParam is shop. If the row opened nothing, or used a plain start,
        // getNextStartedActivityForResult gives null and this line throws a NullPointerException.
        shadowOf(activity.getListView()).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("UIControl", -1));
        assertEquals("shop",
                ((Model.ActionItem) opened.getSerializableExtra("ActionItem")).ActionParam);
    }

    @Test
    public void optionsMenuOpensTheOtherScreens() throws Exception
    {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        Class<?>[] screens = { LocalSettingsActivity.class, ManageAccountActivity.class,
                LoginActivity.class, RegActivity.class };
        // Menu item id i must start screens[i], so the array keeps the launcher's id order 0 to 3.
        // These screens come from plain starts, read with getNextStartedActivity.
        for (int i = 0; i < screens.length; i++)
        {
            MenuItem item = new RoboMenuItem(i);
            activity.onOptionsItemSelected(item);
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void reloadAsksTheServerAgain() throws Exception
    {
        ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
        final main activity = controller.get();
        waitFor(() -> activity.getListAdapter() != null);
        // With the server stopped, a new intent with RELOAD set must end in a toast.
        // getTextOfLatestToast stays null until some toast is shown.
        server.stop();
        controller.newIntent(new Intent().putExtra("RELOAD", true));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }
}
