/*
 * Stand-in for PhoneGap/Cordova 1.x's DroidGap, which no registry here serves: only the members
 * this app calls. An Activity whose init() puts a real WebView on screen; every link the page
 * follows goes to the registered plug-ins' onOverrideUrlLoading, and the page loads it only when
 * none of them returns true.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.phonegap.api.Plugin;

import java.util.LinkedHashMap;

public class DroidGap extends Activity
{
    public WebView appView;
    public PluginManager pluginManager;

    public class PluginManager
    {
        final LinkedHashMap<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

        public void addService(String name, String className)
        {
            try
            {
                Plugin plugin = (Plugin) Class.forName(className).getDeclaredConstructor()
                        .newInstance();
                plugin.ctx = DroidGap.this;
                plugins.put(name, plugin);
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalArgumentException(className, e);
            }
        }
    }

    public void init()
    {
        appView = new WebView(this);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Unlike Cordova's client, this stub opens no tel:, mailto:, sms: or geo: links
                // itself and checks no whitelist; only plug-ins, in the order added, can claim a
                // link.
                for (Plugin plugin : pluginManager.plugins.values())
                {
                    if (plugin.onOverrideUrlLoading(url))
                        return true;
                }
                return false;
            }
        });
        pluginManager = new PluginManager();
        setContentView(appView);
    }

    public void loadUrl(String url)
    {
        appView.loadUrl(url);
    }

    public Context getContext()
    {
        return this;
    }
}
