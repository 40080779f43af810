/*
 * Picks a popup action's icon from words in its name, testing refresh, then share, then home, and
 * falling back to the app icon; a name holding two of these words gets the first in that order.
 */
package cn.ralrotra.client489621;

/**
 * The drawable for a popup action, by the words of its name.
 */
public class ActionICON
{
    public static int GetICONRes(int zid, int actionId, String actionName)
    {
        if (actionName.contains("刷新"))
            return R.drawable.button_icon_refresh;
        if (actionName.contains("分享"))
            return R.drawable.button_icon_fenxiang;
        if (actionName.contains("首页"))
            return R.drawable.button_icon_home;
        return R.drawable.icon32x32;
    }
}
