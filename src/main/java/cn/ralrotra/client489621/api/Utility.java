/*
 * Appends w and h query parameters to a picture address, joining with "&" when it already has a
 * query: "a.png?x=1" at 80 by 60 becomes "a.png?x=1&w=80&h=60".
 */
package cn.ralrotra.client489621.api;

import android.content.Context;

public class Utility
{
    /** The address of a picture served at the given size */
    public static String GetImageShowURL(Context context, String picture, int width, int height)
    {
        return picture + (picture.contains("?") ? "&" : "?") + "w=" + width + "&h=" + height;
    }
}
