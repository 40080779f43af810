/*
 * Sorts a link clicked in a web page by its prefix and acts on it, returning the kind of link and
 * the text after the prefix.
 */
package cn.ralrotra.client489621;

import android.app.Activity;
import android.content.Context;

import cn.ralrotra.client489621.api.Model;
import cn.ralrotra.client489621.api.URLParam;

/**
 * Routes a web page's links: "actiongroup:N" names section N's action group, "actionitems:N"
 * opens its chooser, and any other link loads in the same web view.
 */
public class WebActionHandle
{
    public enum WebActionType
    {
        LINK, ACTIONGROUP, ACTIONITEMS
    }

    public static class WebActionInfo
    {
        public WebActionType webActionType;
        public String PlusParam = "";
    }

    public static WebActionInfo WebLinkAction(Context context, String url)
    {
        WebActionInfo info = new WebActionInfo();
        if (url.startsWith("actiongroup:"))
        {
            info.webActionType = WebActionType.ACTIONGROUP;
            // Only the kind and the section number are filled in; the caller acts on them. For
            // example, "actiongroup:12" gives PlusParam "12".
            info.PlusParam = url.substring("actiongroup:".length());
        }
        else if (url.startsWith("actionitems:"))
        {
            info.webActionType = WebActionType.ACTIONITEMS;
            info.PlusParam = url.substring("actionitems:".length());
            // URLParam.ZIDInfos must already be loaded. Each section whose ZID equals the number
            // opens its chooser, and an unknown number opens none.
            for (Model.ZIDInfo zid : URLParam.ZIDInfos)
            {
                if (String.valueOf(zid.ZID).equals(info.PlusParam))
                    ActionHandle.GetActionDialog((Activity) context, zid.ActionItems);
            }
        }
        else
        {
            // The context must be a PhoneGap screen, since the link loads in its appView.
            info.webActionType = WebActionType.LINK;
            ((PhoneGap) context).appView.loadUrl(url);
        }
        return info;
    }
}
