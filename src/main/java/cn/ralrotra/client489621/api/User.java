/*
 * Account calls to the server, each a single uncached Content.Request. login and register return
 * the full LoginStatusInfo so the caller can keep its LoginStr; the change calls return only the
 * Status.
 */
package cn.ralrotra.client489621.api;

import android.content.Context;

public class User
{
    public static Model.LoginStatusInfo login(Context context, String username, String password)
            throws Exception
    {
        // Sent with the current LoginStr like every request; it is empty before any login.
        return Content.Request(context, Model.LoginStatusInfo.class, "login", false, false,
                "username", username, "password", password);
    }

    public static Model.LoginStatusInfo register(Context context, String username,
            String password, String phone, String email) throws Exception
    {
        return Content.Request(context, Model.LoginStatusInfo.class, "register", false, false,
                "username", username, "password", password, "phone", phone, "email", email);
    }

    public static Model.StatusInfo changeUsername(Context context, String newname)
            throws Exception
    {
        return Content.Request(context, Model.LoginStatusInfo.class, "changename", false, false,
                "newname", newname).Status;
    }

    public static Model.StatusInfo changePassword(Context context, String oldpassword,
            String newpassword) throws Exception
    {
        return Content.Request(context, Model.LoginStatusInfo.class, "changepassword", false,
                false, "oldpassword", oldpassword, "newpassword", newpassword).Status;
    }

    public static Model.UserInfo userInfo(Context context) throws Exception
    {
        // Sends no parameters besides LoginStr, so the answer describes whichever login that
        // string holds.
        return Content.Request(context, Model.UserInfo.class, "userinfo", false, false);
    }
}
