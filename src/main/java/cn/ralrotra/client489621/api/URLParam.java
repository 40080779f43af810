/*
 * Holds the state every request shares: the login string, the loaded sections and the server
 * address.
 */
package cn.ralrotra.client489621.api;

import android.content.Context;

import cn.ralrotra.client489621.R;

import java.util.ArrayList;

public class URLParam
{
    /** The login string the server handed out; every request carries it */
    public static String LoginStr = "";
    /** The app's sections, loaded once by the launcher */
    public static ArrayList<Model.ZIDInfo> ZIDInfos;

    /** The server's address, from the ServerURL setting */
    public static String GetServer(Context context)
    {
        // This value is joined directly with paths such as "list", so the ServerURL string must
        // end with its own separator.
        return context.getString(R.string.ServerURL);
    }
}
