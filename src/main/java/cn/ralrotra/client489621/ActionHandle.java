/*
 * Turns a server-sent ActionItem into what the user sees: a list screen, a web page, another
 * screen of the app, or a command whose answer appears as a toast. GetOpenIntent does the routing
 * and starts each screen with REQUEST_ACTION, so its result comes back to the calling activity.
 * GetActionDialog lets the user pick one of several actions and then routes it the same way.
 * GetShareDialog builds share text from a title and the action's link.
 */
package cn.ralrotra.client489621;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.widget.Toast;

import cn.ralrotra.client489621.api.Content;
import cn.ralrotra.client489621.api.Model;
import cn.ralrotra.client489621.api.URLParam;

import java.util.ArrayList;

/**
 * Opens a server action by its ActionType: 1 a list, 2 a web page, 3 an app screen (ActionParam
 * is its class name), 4 a server command. ActionID 402 is a command whatever its type.
 */
public class ActionHandle
{
    /** The request code whose results CListActivity.onActivityResult handles */
    public static final int REQUEST_ACTION = 60234;

    /**
     * Builds the Intent for the action and starts it for a result. A command builds no Intent: it
     * runs at once on the calling thread and toasts either the server's ReturnCode or the
     * exception's message. An ActionType outside 1 to 4 does nothing.
     */
    public static void GetOpenIntent(Activity activity, Model.ActionItem action)
    {
        Intent intent = null;
        // This test comes first, so ActionID 402 runs as a command even when ActionType is 1, 2 or
        // 3.
        if (action.ActionType == 4 || action.ActionID == 402)
        {
            String text;
            try
            {
                text = Content.Command(activity, action).ReturnCode;
            }
            catch (Exception e)
            {
                text = e.getMessage();
            }
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
        else if (action.ActionType == 1)
        {
            intent = new Intent(activity, CListActivity.class);
            intent.putExtra("ActionItem", action);
            intent.putExtra("UIControl", action.UIControl);
        }
        else if (action.ActionType == 2)
        {
            intent = new Intent(activity, PhoneGap.class);
            intent.putExtra("url", action.ActionParam);
            // The web screen always receives a WebModeInfo; when the server sent none, it gets a
            // default one with all flags false.
            intent.putExtra("WebModeInfo",
                    action.WebMode != null ? action.WebMode : new Model.WebModeInfo());
        }
        else if (action.ActionType == 3)
        {
            // ActionParam is taken relative to the app's package name. With package
            // "cn.ralrotra.client489621" and ActionParam "UserInfoActivity", the class is
            // "cn.ralrotra.client489621.UserInfoActivity".
            intent = new Intent().setClassName(activity,
                    activity.getPackageName() + "." + action.ActionParam);
        }
        if (intent != null)
        {
            activity.startActivityForResult(intent, REQUEST_ACTION);
        }
    }

    /** A chooser of the actions; the picked one is opened */
    public static void GetActionDialog(final Activity activity,
            final ArrayList<Model.ActionItem> actions)
    {
        // names[i] and actions.get(i) share an index, so the clicked position "which" picks the
        // matching action.
        CharSequence[] names = new CharSequence[actions.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = actions.get(i).ActionName;
        }
        new AlertDialog.Builder(activity).setIcon(R.drawable.icon32x32).setTitle("请选择")
                .setItems(names, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        GetOpenIntent(activity, actions.get(which));
                    }
                }).show();
    }

    /** Android's share chooser with the title and the action's link */
    public static void GetShareDialog(Activity activity, String title, Model.ActionItem action)
    {
        // A web page shares its own address, and any other action shares the server's list link.
        // For example, ZID 5 and ActionParam "a b" give server + "list?zid=5&param=a%20b".
        String link = action.ActionType == 2 ? action.ActionParam
                : URLParam.GetServer(activity) + "list?zid=" + action.ZID + "&param="
                        + android.net.Uri.encode(action.ActionParam);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Html.fromHtml drops the title's markup, so "<b>News</b>" is shared as "News".
        send.putExtra(Intent.EXTRA_SUBJECT, Html.fromHtml(title).toString());
        send.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title) + " " + link);
        activity.startActivity(Intent.createChooser(send, "分享"));
    }
}
