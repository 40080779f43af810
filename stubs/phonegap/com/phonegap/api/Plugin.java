/*
 * Stand-in for PhoneGap 1.x's Plugin, which no registry here serves: ctx is the DroidGap that
 * registered it; onOverrideUrlLoading sees every link its page follows.
 */
package com.phonegap.api;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public abstract class Plugin
{
    public DroidGap ctx;

    /** True when the plug-in has handled the link and the page is not to load it */
    public boolean onOverrideUrlLoading(String url)
    {
        return false;
    }

    public abstract PluginResult execute(String action, JSONArray data, String callbackId);
}
