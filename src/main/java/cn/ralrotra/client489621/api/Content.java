/*
 * The app's single route to the server. Each public method names a path and its parameters and
 * calls Request. Request POSTs them form-encoded together with the current LoginStr, reads the
 * JSON answer and fills a Model class from it through Model.fill. Only list and section answers go
 * through the cache, and only successful ones are kept. Callers get either the filled object or an
 * exception whose message can be shown as it is.
 */
package cn.ralrotra.client489621.api;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

public class Content
{
    /** Answers of lists and sections by request; forceRefresh asks the server again */
    static ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();

    public static Model.ZIDListInfo ZIDList(Context context, int zid, int width,
            boolean forceRefresh) throws Exception
    {
        // cached is true here and in List, so a repeated request is answered from memory unless
        // forceRefresh is set.
        return Request(context, Model.ZIDListInfo.class, "zidlist", true, forceRefresh,
                "zid", zid, "w", width);
    }

    public static Model.ListInfo List(Context context, Model.ActionItem action, int page,
            int iconWidth, boolean forceRefresh) throws Exception
    {
        return Request(context, Model.ListInfo.class, "list", true, forceRefresh,
                "zid", action.ZID, "param", action.ActionParam, "page", page, "w", iconWidth);
    }

    public static Model.StatusInfo SendToken(Context context, String tsid) throws Exception
    {
        return Request(context, Model.LoginStatusInfo.class, "token", false, false,
                "tsid", tsid).Status;
    }

    /** Content newer than lastID, for the background check */
    public static Model.NewInfo NewContent(Context context, String lastID) throws Exception
    {
        return Request(context, Model.NewInfo.class, "new", false, false, "lastid", lastID);
    }

    /** Runs a server command (ActionType 4, or ActionID 402) */
    public static Model.StatusInfo Command(Context context, Model.ActionItem action)
            throws Exception
    {
        return Request(context, Model.LoginStatusInfo.class, "cmd", false, false,
                "zid", action.ZID, "id", action.ActionID, "param", action.ActionParam).Status;
    }

    /**
     * Posts the parameters, with LoginStr, to the server's path and reads the JSON answer into the
     * type. A network failure throws with a message for the user. An answer that carries only a
     * Status is read as a LoginStatusInfo without LoginStr.
     */
    static <T> T Request(Context context, Class<T> type, String path, boolean cached,
            boolean forceRefresh, Object... params) throws Exception
    {
        // params come as name/value pairs: ("zid", 5, "w", 720) appends "&zid=5&w=720". An odd
        // count throws ArrayIndexOutOfBoundsException.
        StringBuilder body = new StringBuilder("LoginStr=" + URLEncoder.encode(URLParam.LoginStr, "UTF-8"));
        for (int i = 0; i < params.length; i += 2)
        {
            body.append('&').append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        // The key holds the whole body, LoginStr included, so a different login or page never
        // reuses another request's answer.
        String key = path + "?" + body;
        // forceRefresh skips the lookup, but the fresh answer is still stored below and replaces
        // the old one.
        String text = cached && !forceRefresh ? cache.get(key) : null;
        if (text == null)
        {
            try
            {
                HttpURLConnection conn = (HttpURLConnection) new URL(
                        URLParam.GetServer(context) + path).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(20000);
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
                // A failing HTTP status makes getInputStream throw an IOException, which the catch
                // turns into the user-facing message.
                text = new String(ReadAll(conn.getInputStream()), "UTF-8");
            }
            catch (IOException e)
            {
                throw new Exception("网络连接失败，请稍后重试（" + e.getMessage() + "）", e);
            }
        }
        // JSON errors are not wrapped; they reach the caller as they are.
        JSONObject json = new JSONObject(text);
        // Only answers whose Status.Status is true are kept, so a failed answer is requested again
        // next time. A cached answer without a Status object throws here.
        if (cached && json.getJSONObject("Status").getBoolean("Status"))
        {
            cache.put(key, text);
        }
        return Model.fill(type, json);
    }

    static byte[] ReadAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read reports no more bytes, then closes the stream.
        for (int n; (n = in.read(buffer)) > 0;)
        {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
