/*
 * Holds one popup entry's data. QuickAction reads these package-visible fields directly when it
 * builds rows, and the tag lets a caller attach its own object to tell entries apart.
 */
package cn.ralrotra.client489621.component.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of the QuickAction popup: a title, an icon (or the address of a remote one) and a tag.
 */
public class QuickActionItem
{
    String title;
    Drawable icon;
    String iconURL = "";
    Object tag;

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public void setIconURL(String iconURL)
    {
        this.iconURL = iconURL;
    }

    public void setTag(Object tag)
    {
        this.tag = tag;
    }

    public Object getTag()
    {
        return tag;
    }
}
