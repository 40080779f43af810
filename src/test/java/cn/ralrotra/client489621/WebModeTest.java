/*
 * Opens the launcher's web row as a PhoneGap page under Robolectric and checks how that page
 * treats links and the back key. Links are driven through the WebViewClient the page registered,
 * since Robolectric's WebView loads nothing by itself. Each back press is followed by idling the
 * main looper, so posted dialogs and loads have run before the asserts. The quit path is tested by
 * trapping System.exit with a security manager.
 */
package cn.ralrotra.client489621;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

public class WebModeTest extends AppTestBase
{
    /**
     * Kept from open() so the first test can check, at its end, that quitting the page also
     * finishes the launcher.
     */
    main launcher;

    /** Opens the launcher's web section as a tap does */
    PhoneGap open() throws Exception
    {
        launcher = Robolectric.buildActivity(main.class).setup().get();
        waitFor(() -> launcher.getListAdapter() != null);
        // Row 6 is the web section. The page is built from the very intent the launcher started,
        // so it sees the same extras.
        shadowOf(launcher.getListView()).performItemClick(6);
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PhoneGap.class, intent).setup().get();
    }

    /**
     * Returns what onKeyDown answered for a back press, true when the page used the key itself.
     * The looper is idled afterwards so anything the press posted has run before the caller looks.
     */
    static boolean back(PhoneGap page)
    {
        boolean handled = page.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void pageLinksLoadInPlaceAndBackWalksThenAsksToQuit() throws Exception
    {
        PhoneGap page = open();
        // The page must lock itself to portrait and run full screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertTrue((page.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        String first = shadowOf(page.appView).getLastLoadedUrl();
        assertTrue(first.endsWith("/page/index.html"));
        // Robolectric's WebView keeps only the history it is given, as a real one would keep it
        shadowOf(page.appView).pushEntryToHistory(first);

        String second = first.replace("index", "second");
        WebViewClient client = shadowOf(page.appView).getWebViewClient();
        // A link to another page must be claimed, returning true, and yet loaded into the same
        // WebView by the app, so the last loaded URL becomes second.
        assertTrue(client.shouldOverrideUrlLoading(page.appView, second));
        assertEquals(second, shadowOf(page.appView).getLastLoadedUrl());
        shadowOf(page.appView).pushEntryToHistory(second);
        // With two history entries, the page uses the first back press to go back. That leaves
        // only the first entry, so canGoBack turns false.
        assertTrue(back(page));
        assertFalse(page.appView.canGoBack());

        // With no history left, the page does not use the key and returns false, and a quit dialog
        // is expected. Its negative button must leave the page running.
        assertFalse(back(page));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());

        // A third back press brings the dialog up again, this time for the positive button.
        back(page);
        SecurityManager previous = System.getSecurityManager();
        // Lets every permission pass, so restoring the previous manager later is allowed. It turns
        // System.exit into a SecurityException, so the JVM running the tests is not ended.
        // System.setSecurityManager needs a JVM that still allows it; from Java 18 that takes
        // -Djava.security.manager=allow.
        System.setSecurityManager(new SecurityManager()
        {
            public void checkPermission(Permission permission)
            {
            }

            public void checkExit(int status)
            {
                throw new SecurityException("exit");
            }
        });
        try
        {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)
                    .performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // fail throws an AssertionError, which the catch below does not take. So the test
            // fails if the positive button never called exit.
            fail("the process was to end");
        }
        catch (SecurityException expected)
        {
        }
        finally
        {
            // Restored in finally so the tests after this one run without the trap.
            System.setSecurityManager(previous);
        }
        // By the time exit was called, the launcher had to be finishing as well.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void actionGroupLinkOpensTheGroupsChooser() throws Exception
    {
        PhoneGap page = open();
        // An actiongroup: link must be claimed by the page, not loaded, and must show a chooser
        // with two entries. Picking the second entry must start CListActivity with a plain start.
        assertTrue(shadowOf(page.appView).getWebViewClient()
                .shouldOverrideUrlLoading(page.appView, "actiongroup:7"));
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, chooser.getItems().length);
        chooser.clickOnItem(1);
        assertEquals(CListActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
