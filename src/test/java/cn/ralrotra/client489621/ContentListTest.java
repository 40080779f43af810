/*
 * Exercises CListActivity, the screen a launcher section opens, against sections served by the
 * test server: paging, row layouts and pictures, category levels, row actions, the popup,
 * login-only sections and network failure. Each test opens a section the way a user would, by
 * tapping a launcher row and building the started activity from its intent. Checks then build row
 * views from the adapter, tap views and grid cells, and read started intents, dialogs and toasts.
 */
package cn.ralrotra.client489621;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.ralrotra.client489621.api.Func;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ContentListTest extends AppTestBase
{
    /** Opens the launcher's section as a tap does, and waits for the list's first page. */
    CListActivity open(int section) throws Exception
    {
        final main launcher = Robolectric.buildActivity(main.class).setup().get();
        // The launcher loads its sections on a background thread, so the tap must wait until its
        // adapter is set.
        waitFor(() -> launcher.getListAdapter() != null);
        shadowOf(launcher.getListView()).performItemClick(section);
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        final CListActivity list;
        // the server answers once the screen is laid out, as it does over a real network
        synchronized (server)
        {
            list = Robolectric.buildActivity(CListActivity.class, intent).setup().get();
        }
        // Either outcome ends the wait: a loaded list, or a dialog such as the one a login-only
        // section shows.
        waitFor(() -> loaded(list) || ShadowAlertDialog.getLatestAlertDialog() != null);
        return list;
    }

    static boolean loaded(CListActivity list)
    {
        ListAdapter adapter = list.listView.getAdapter();
        // Loaded means no load is running and the adapter is a CItemAdapter or an LItemAdapter,
        // the two kinds the category test switches between.
        return !list.loading && (adapter instanceof CListActivity.CItemAdapter
                || adapter instanceof CListActivity.LItemAdapter);
    }

    static View row(CListActivity list, int position)
    {
        // Builds a fresh view from the adapter on every call, so a row read after a change shows
        // the new data.
        return list.listView.getAdapter().getView(position, null, list.listView);
    }

    static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void plainRowsPageToTheEnd() throws Exception
    {
        // Set to 3 beforehand, so the drop to 0 shows that opening a list clears it.
        CheckAlarmReceiver.ShowCount = 3;
        final CListActivity list = open(0);
        assertEquals(0, CheckAlarmReceiver.ShowCount);
        assertEquals("新闻", list.getTitle().toString());
        assertEquals(4, list.listView.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("头条新闻", text(first, R.id.title));
        assertEquals(View.VISIBLE, first.findViewById(R.id.summary).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.summary).getVisibility());
        assertEquals("查看更多", text(row(list, 3), R.id.title));

        row(list, 3).performClick();
        // Page two brings the count to 7, six items plus the row that loads more. The last page
        // then puts the seventh item in its place, so the count stays 7 and CurrentPage is 3.
        waitFor(() -> list.listView.getAdapter().getCount() == 7);
        // scrolling to the last row loads the last page, which has no "more" row
        list.listView.setSelection(6);
        waitFor(() -> text(row(list, 6), R.id.title).equals("第七条新闻"));
        assertEquals(3, list.CurrentPage);
        assertEquals(7, list.listView.getAdapter().getCount());

        // a refresh after paging starts again from page one
        popup(list).getChildAt(2).performClick();
        waitFor(() -> loaded(list));
        assertEquals(4, list.listView.getAdapter().getCount());
    }

    static String opened(CListActivity list)
    {
        // Takes the next started intent off the shadow's queue, so each call sees a new one.
        return shadowOf(list).getNextStartedActivity().getComponent().getClassName();
    }

    /** Waits until the image view shows a picture of the given width */
    static void waitForPicture(final View row, final int id, final int width) throws Exception
    {
        // Polls because pictures arrive in the background and only a bitmap of the expected width
        // counts.
        waitFor(() -> {
            Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
        });
    }

    static ViewGroup popup(CListActivity list)
    {
        // Cell 4 of the grid bar opens the popup; its content view has one child per entry, so
        // getChildAt picks an entry by position.
        list.gridview.performItemClick(list.gridview.getChildAt(4), 4, 4);
        return (ViewGroup) shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void shopAndForumRowsShowTheirFieldsAndPictures() throws Exception
    {
        CListActivity shop = open(1);
        View big = row(shop, 0);
        assertEquals("￥59元", text(big, R.id.PromotionPrice));
        assertEquals("￥99", text(big, R.id.OriginalPrice));
        assertEquals("包邮", text(big, R.id.Status));
        // The big shop row's picture is expected at 100 dp in pixels for the test density and the
        // small row's at 50 dp, while source and news icons are 64 px wide.
        waitForPicture(big, R.id.listicon, Func.dip2px(context, 100));
        waitForPicture(big, R.id.Source, 64);
        // a type without its own layout gets a plain row
        assertEquals("礼品卡", text(row(shop, 2), R.id.title));

        View small = row(open(2), 0);
        assertEquals("原价：99元", text(small, R.id.OriginalPrice));
        waitForPicture(small, R.id.listicon, Func.dip2px(context, 50));

        View forum = row(open(3), 0);
        assertEquals("小明", text(forum, R.id.Creator));
        assertEquals("321", text(forum, R.id.PageView));

        View news = row(open(0), 0);
        waitForPicture(news, R.id.listicon, 64);
    }

    @Test
    public void categoryOpensItsSubLevelAndBackReturns() throws Exception
    {
        final CListActivity list = open(4);
        assertEquals("手机", text(row(list, 0), R.id.title));
        // The action button of a category row opens a new CListActivity, while a tap on the row
        // itself loads the sub-level in the same screen.
        row(list, 0).findViewById(R.id.actionbtn).performClick();
        assertEquals(CListActivity.class.getName(), opened(list));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.actionbtn).getVisibility());
        row(list, 0).performClick();
        waitFor(() -> loaded(list) && list.listView.getAdapter() instanceof CListActivity.CItemAdapter);
        assertEquals("新款手机", text(row(list, 0), R.id.title));
        // Grid cell 1 goes back a level; it shows only below the top level and hides again once
        // the top list returns.
        assertEquals(View.VISIBLE, list.gridview.getChildAt(1).getVisibility());

        list.gridview.performItemClick(list.gridview.getChildAt(1), 1, 1);
        waitFor(() -> loaded(list) && list.listView.getAdapter() instanceof CListActivity.LItemAdapter);
        assertEquals("手机", text(row(list, 0), R.id.title));
        assertEquals(View.GONE, list.gridview.getChildAt(1).getVisibility());
    }

    @Test
    public void rowTapActionButtonsAndDeleteCommand() throws Exception
    {
        final CListActivity list = open(0);
        row(list, 0).performClick();
        assertEquals(PhoneGap.class.getName(), opened(list));

        View two = row(list, 1).findViewById(R.id.actionbtn);
        assertEquals(View.VISIBLE, two.getVisibility());
        two.performClick();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // A row with two actions asks which one to run through a two-item dialog, and choosing the
        // second opens a list screen.
        assertEquals(2, chooser.getItems().length);
        chooser.clickOnItem(1);
        assertEquals(CListActivity.class.getName(), opened(list));

        TextView delete = (TextView) row(list, 0).findViewById(R.id.actionbtn);
        assertEquals("删除", delete.getText().toString());
        // The delete button removes the row at once and shows a toast; the next row moves up to
        // position 0 and stays there after a refresh, so the delete reached the server.
        delete.performClick();
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("多个操作的一行", text(row(list, 0), R.id.title));

        popup(list).getChildAt(2).performClick();
        waitFor(() -> loaded(list));
        assertEquals("多个操作的一行", text(row(list, 0), R.id.title));
    }

    @Test
    public void popupOffersListActionsShareAndHome() throws Exception
    {
        CListActivity list = open(0);
        assertEquals(5, popup(list).getChildCount());
        popup(list).getChildAt(0).performClick();
        assertEquals(PhoneGap.class.getName(), opened(list));

        popup(list).getChildAt(3).performClick();
        Intent share = shadowOf(list).getNextStartedActivity();
        // Sharing wraps a text intent in a chooser, and the text is the section title followed by
        // a link.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT).startsWith("新闻 http"));

        popup(list).getChildAt(4).performClick();
        assertTrue(shadowOf(list).getNextStartedActivity().getBooleanExtra("GOHOME", false));

        list.onActivityResult(ActionHandle.REQUEST_ACTION, 1, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void loginOnlySectionOffersLoginAndRetry() throws Exception
    {
        final CListActivity list = open(5);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the three-item refusal starts LoginActivity, and item 1 retries, which without
        // a login brings the refusal back.
        assertEquals(3, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(0);
        assertEquals(LoginActivity.class.getName(), opened(list));

        shadowOf(dialog).clickOnItem(1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && !list.loading);
        // after the refusal is closed, a login's reload opens the list
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Registering as vip logs in, and result code 2 from the action request then reloads the
        // list with the rows the section kept back.
        AccountTest.fill(RegActivity.class, R.id.reg, R.id.regname, "vip", R.id.regpassword, "pw");
        list.onActivityResult(ActionHandle.REQUEST_ACTION, 2, null);
        waitFor(() -> loaded(list));
        assertEquals("会员专享内容", text(row(list, 0), R.id.title));
    }

    @Test
    public void networkFailureOffersRetryAndClose() throws Exception
    {
        CListActivity list = open(0);
        // With the server stopped, a refresh fails with a dialog whose positive button retries and
        // fails again, and whose negative button closes the screen.
        server.stop();
        popup(list).getChildAt(2).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != failed);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(list::isFinishing);
    }
}
