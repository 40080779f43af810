/*
 * Cordova plugin that takes over link loading in the web view and hands each URL to
 * WebActionHandle.WebLinkAction.
 */
package cn.ralrotra.client489621;

import com.phonegap.api.Plugin;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class PhoneGapZhuiPlugin extends Plugin
{
    static String TAG = "PhoneGapZhuiPlugin";
    @Override
    public boolean onOverrideUrlLoading(String url)
    {
        // For an action group, PlusParam is parsed as an int and run again as an actionitems link,
        // so "4" becomes "actionitems:4". A non-numeric PlusParam makes parseInt throw.
        WebActionHandle.WebActionInfo wai = WebActionHandle.WebLinkAction(ctx.getContext(), url);
        if(wai.webActionType == WebActionHandle.WebActionType.ACTIONGROUP)
        {
            int i = Integer.parseInt(wai.PlusParam);
            WebActionHandle.WebLinkAction(ctx.getContext(), "actionitems:" + i);
        }
        // Returning true tells Cordova the URL is handled, so the web view does not load it
        // itself.
        return true;
    }

    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId)
    {
        // Every action called from JavaScript gets OK with an empty message.
        return new com.phonegap.api.PluginResult(PluginResult.Status.OK, "");
    }
}
