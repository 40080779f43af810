/*
 * Drives the account screens under Robolectric against the test server from AppTestBase:
 * registering, logging in, changing name and password, viewing user info and logging out. Each
 * check fills EditText fields and clicks a button. It then reads the activity's finishing state
 * and result code, toasts, shared preferences and the server's stored users. A finishing activity
 * with RESULT_OK means the request was accepted, while an activity still open means it was refused
 * or never sent.
 */
package cn.ralrotra.client489621;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralrotra.client489621.api.URLParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase
{
    /**
     * Takes view ids and texts in turn, so the varargs must have an even length: (R.id.username,
     * "lee", R.id.password, "pw1") sets two fields. The activity is created, started and resumed
     * through setup before any field is filled and the button is clicked.
     */
    static <T extends Activity> T fill(Class<T> type, int button, Object... idsAndTexts)
    {
        T activity = Robolectric.buildActivity(type).setup().get();
        for (int i = 0; i < idsAndTexts.length; i += 2)
            ((EditText) activity.findViewById((Integer) idsAndTexts[i]))
                    .setText((String) idsAndTexts[i + 1]);
        activity.findViewById(button).performClick();
        return activity;
    }

    static LoginActivity login(String name, String password)
    {
        return fill(LoginActivity.class, R.id.login, R.id.username, name, R.id.password, password);
    }

    void register()
    {
        // Registers the account lee that every caller relies on, including the phone and mail the
        // user info check looks for.
        RegActivity reg = fill(RegActivity.class, R.id.reg, R.id.regname, "lee",
                R.id.regpassword, "pw1", R.id.regphone, "13800000000", R.id.regmail, "lee@example.org");
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
    }

    @Test
    public void registerLogsInAndLoginSendsTheToken() throws Exception
    {
        register();
        assertEquals(URLParam.LoginStr, context.getSharedPreferences("login",
                Context.MODE_PRIVATE).getString("loginstr", null));
        assertFalse(URLParam.LoginStr.isEmpty());

        // Fixed so the check below can match the token the server stored for lee after the login.
        main.TSID = "device-1";
        LoginActivity ok = login("lee", "pw1");
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertEquals("device-1", server.users.get("lee").token);
    }

    @Test
    public void loginRefusalShowsTheServerTextAndEmptyFieldsDoNothing() throws Exception
    {
        register();
        LoginActivity wrong = login("lee", "nope");
        assertFalse(wrong.isFinishing());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        // Cleared so the null check below proves an empty password raises no toast at all, rather
        // than repeating the last one.
        ShadowToast.reset();
        LoginActivity empty = login("lee", "");
        assertFalse(empty.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountMenuRowsOpenTheirScreens() throws Exception
    {
        ManageAccountActivity menu = Robolectric.buildActivity(ManageAccountActivity.class)
                .setup().get();
        Class<?>[] screens = { ChangeUsernameActivity.class, ChangePasswordActivity.class,
                LoginActivity.class, UserInfoActivity.class };
        // Row i of the account menu must start screens[i], in this order.
        for (int i = 0; i < 4; i++)
        {
            shadowOf(menu.getListView()).performItemClick(i);
            assertEquals(screens[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void changedNameAndPasswordAreWhatTheNextLoginNeeds() throws Exception
    {
        register();
        assertTrue(fill(ChangeUsernameActivity.class, R.id.change, R.id.newusername, "lee2")
                .isFinishing());
        assertEquals("lee2", context.getSharedPreferences("login", Context.MODE_PRIVATE)
                .getString("username", null));

        ChangePasswordActivity refused = fill(ChangePasswordActivity.class, R.id.change,
                R.id.oldpassword, "bad", R.id.newpassword, "pw2");
        assertFalse(refused.isFinishing());
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(fill(ChangePasswordActivity.class, R.id.change, R.id.oldpassword, "pw1",
                R.id.newpassword, "pw2").isFinishing());

        // After both changes, only the new name with the new password logs in.
        assertFalse(login("lee", "pw1").isFinishing());
        assertFalse(login("lee2", "pw1").isFinishing());
        assertTrue(login("lee2", "pw2").isFinishing());
    }

    @Test
    public void userInfoShowsRegistrationAndLogOutClosesTheMenu() throws Exception
    {
        register();
        ManageAccountActivity menu = Robolectric.buildActivity(ManageAccountActivity.class)
                .setup().get();
        shadowOf(menu.getListView()).performItemClick(3);
        // The info screen is started for a result, so its result code can be fed back to the menu
        // below.
        Intent request = shadowOf(menu).getNextStartedActivityForResult().intent;

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, request)
                .setup().get();
        assertTrue(((TextView) info.findViewById(R.id.infophone)).getText().toString()
                .contains("13800000000"));
        assertTrue(((TextView) info.findViewById(R.id.infomail)).getText().toString()
                .contains("lee@example.org"));
        info.findViewById(R.id.logout).performClick();
        assertEquals("", URLParam.LoginStr);
        assertEquals("", context.getSharedPreferences("login", Context.MODE_PRIVATE)
                .getString("loginstr", null));
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(info).getResultCode());

        // Handing RESULT_FIRST_USER back makes the menu finish with the same code, so logging out
        // closes the account screens in a chain.
        shadowOf(menu).receiveResult(request, shadowOf(info).getResultCode(), null);
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(menu).getResultCode());
    }
}
