/*
 * Holds one plain class per kind of server answer, plus fill, which builds these classes from JSON
 * by reflection. Content.Request passes the top-level class, and fill walks its public fields,
 * recursing into nested objects and lists. A new field therefore only needs its JSON key as its
 * name and one of the handled types. The classes that travel between screens in Intents are
 * Serializable.
 */
package cn.ralrotra.client489621.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;

/**
 * What the server answers. Each class is one JSON object whose keys are its field names; a key
 * that is absent leaves the field's default.
 */
public class Model
{
    public static class ActionItem implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public int ZID;
        public int ActionID;
        public String ActionName = "";
        public String IMG = "";
        /** A list's parameter, a web page's address, an app screen's name or a command's argument */
        public String ActionParam = "";
        /** 1 list, 2 web page, 3 app screen, 4 server command */
        public int ActionType;
        /**
         * Passed on to the list screen as its own "UIControl" extra.
         */
        public int UIControl;
        public boolean DefaultAction;
        public WebModeInfo WebMode;
    }

    public static class WebModeInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public boolean FullScreen;
        public boolean FixLanscape;
        public boolean FixPortrait;
    }

    public static class StatusInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public boolean Status;
        public String ReturnCode = "";
        public boolean NoRetry;
        public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
    }

    public static class CItem implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public String Title = "";
        public String Summary = "";
        public String AddDate = "";
        public String IMG = "";
        public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
        public CObject cObject;
    }

    /** CType 0 plain, 1 shop goods (taobao), 3 forum thread (forum) */
    public static class CObject implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public int CType;
        public Taobao taobao;
        public Forum forum;
    }

    public static class Taobao implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public String Name = "";
        public String Picture = "";
        public String OriginalPrice = "";
        public String PromotionPrice = "";
        public int DealNumber;
        public int PromotionType;
        public String Status = "";
        public String Source = "";
    }

    public static class Forum implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public String Title = "";
        public String Picture = "";
        public String Creator = "";
        public String CreateTime = "";
        public int PageView;
        public int ReplyNumber;
    }

    public static class LItem implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public String CataName = "";
        public String ActionParam = "";
        public String IMG = "";
        public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
    }

    public static class PageInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * Both start at 1, so an answer without page data reads as a single page.
         */
        public int CurrentPage = 1;
        public int TotalPages = 1;
    }

    public static class ListInfo
    {
        /**
         * Each answer starts with a fresh StatusInfo whose Status is false, so an answer missing
         * Status reads as a failure.
         */
        public StatusInfo Status = new StatusInfo();
        public String Title = "";
        public String Comment = "";
        public String BackParam = "";
        public boolean HasBack;
        public PageInfo CurrentPageInfo = new PageInfo();
        public ArrayList<CItem> CItems = new ArrayList<CItem>();
        public ArrayList<LItem> LItems = new ArrayList<LItem>();
        public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
    }

    /** A section of the app, as the launcher lists it */
    public static class ZIDInfo implements Serializable
    {
        private static final long serialVersionUID = 1L;
        public int ZID;
        public String Title = "";
        public ArrayList<ActionItem> ActionItems = new ArrayList<ActionItem>();
    }

    public static class ZIDListInfo
    {
        public StatusInfo Status = new StatusInfo();
        /**
         * Each ZIDInfo carries the action list that WebActionHandle opens for "actionitems:N".
         */
        public ArrayList<ZIDInfo> ZIDInfos = new ArrayList<ZIDInfo>();
    }

    public static class LoginStatusInfo
    {
        public StatusInfo Status = new StatusInfo();
        /**
         * Filled by the login and register paths; the other paths that use this class read only
         * Status.
         */
        public String LoginStr = "";
    }

    public static class UserInfo
    {
        public StatusInfo Status = new StatusInfo();
        public String UserName = "";
        public String Phone = "";
        public String Email = "";
    }

    /** Content newer than the asked id: how much, the newest id and the newest title */
    public static class NewInfo
    {
        public StatusInfo Status = new StatusInfo();
        public int Count;
        public String LastID = "";
        public String Title = "";
    }

    /** Fills a new object of the given class from a JSON object of the same shape. */
    static <T> T fill(Class<T> type, JSONObject json) throws Exception
    {
        // Needs a no-argument constructor, which every class here has by default.
        T t = type.getDeclaredConstructor().newInstance();
        // getFields returns only public fields, so the private serialVersionUID is never looked up
        // in the JSON.
        for (Field f : type.getFields())
        {
            String name = f.getName();
            // An absent or null key keeps the default the class set, such as "" for strings or an
            // empty list.
            if (!json.has(name) || json.isNull(name))
                continue;
            // Any field type not handled below is read as a nested object of that class. For
            // example, {"Status":{"Status":true},"Count":2} gives a NewInfo with Status.Status
            // true, Count 2 and LastID "".
            Class<?> ft = f.getType();
            // org.json converts where it can, so the string "5" fills an int field and the number
            // 5 fills a String field as "5".
            if (ft == String.class)
                f.set(t, json.getString(name));
            else if (ft == int.class)
                f.setInt(t, json.getInt(name));
            else if (ft == boolean.class)
                f.setBoolean(t, json.getBoolean(name));
            else if (ft == ArrayList.class)
            {
                // The element class comes from the field's generic type; ArrayList<ActionItem>,
                // for example, gives ActionItem. Every array entry must be a JSON object.
                Class<?> element = (Class<?>) ((ParameterizedType) f.getGenericType())
                        .getActualTypeArguments()[0];
                JSONArray array = json.getJSONArray(name);
                ArrayList<Object> list = new ArrayList<Object>();
                for (int i = 0; i < array.length(); i++)
                    list.add(fill(element, array.getJSONObject(i)));
                f.set(t, list);
            }
            else
                f.set(t, fill(ft, json.getJSONObject(name)));
        }
        return t;
    }
}
