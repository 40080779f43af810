/*
 * Stand-in for PhoneGap 1.x's com.phonegap.api.PluginResult, which no registry here serves: the
 * old name of org.apache.cordova.api.PluginResult.
 */
package com.phonegap.api;

public class PluginResult extends org.apache.cordova.api.PluginResult
{
    public PluginResult(Status status, String message)
    {
        super(status, message);
    }
}
