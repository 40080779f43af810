/*
 * Stand-in for PhoneGap/Cordova 1.x's PluginResult, which no registry here serves: a plug-in
 * call's status and message.
 */
package org.apache.cordova.api;

public class PluginResult
{
    public enum Status
    {
        /**
         * Only OK here; Cordova's Status also has ERROR, NO_RESULT and others.
         */
        OK
    }

    public final Status status;
    public final String message;

    public PluginResult(Status status, String message)
    {
        this.status = status;
        this.message = message;
    }
}
