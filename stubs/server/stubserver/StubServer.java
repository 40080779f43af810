/*
 * Stand-in for the app's server, which cannot be had here: plain Java, HTTP with JSON on
 * loopback. Users are kept in memory; content comes from stubs/data.json ("$SERVER$" there is this
 * server's address), paged for real; the 402 command removes a row from what it serves next;
 * pictures from stubs/img are served at the asked size; a push socket relays each message that
 * "push" is given to the connected apps. Every request's parameters come as a query or a form body.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer
{
    public static class Account
    {
        public String name, password, phone, email, token;
    }

    /** Accounts by user name, and by the login strings handed out */
    public final Map<String, Account> users = new HashMap<String, Account>();
    final Map<String, Account> logins = new HashMap<String, Account>();
    /** The apps connected to the push socket */
    public final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
    final JSONObject data;
    final File images;
    final HttpServer http;
    final ServerSocket push;

    /** Serves dir's data.json and img/ on port, and the push socket on pushPort */
    public StubServer(File dir, int port, int pushPort) throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
                StandardCharsets.UTF_8).replace("$SERVER$", "http://localhost:" + port + "/"));
        images = new File(dir, "img");
        InetAddress loopback = InetAddress.getLoopbackAddress();
        push = new ServerSocket(pushPort, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        Thread accept = new Thread(() -> {
            try
            {
                while (true)
                    clients.add(push.accept());
            }
            catch (IOException e)
            {
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException
    {
        http.stop(0);
        push.close();
        for (Socket client : clients)
            client.close();
    }

    void handle(HttpExchange exchange) throws IOException
    {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        try
        {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
            p.putAll(params(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)));
            if (path.equals("img"))
            {
                type = "image/png";
                body = image(p);
            }
            else if (path.startsWith("page/"))
            {
                type = "text/html; charset=utf-8";
                body = data.getJSONObject("Pages").getString(path.substring(5))
                        .getBytes(StandardCharsets.UTF_8);
            }
            else
            {
                body = answer(path, p).toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        catch (Exception e)
        {
            code = 404;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static Map<String, String> params(String text) throws IOException
    {
        Map<String, String> p = new HashMap<String, String>();
        if (text != null && !text.isEmpty())
        {
            for (String pair : text.split("&"))
            {
                String[] kv = pair.split("=", 2);
                p.put(URLDecoder.decode(kv[0], "UTF-8"),
                        kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return p;
    }

    static JSONObject status(boolean ok, String returnCode) throws Exception
    {
        return new JSONObject().put("Status",
                new JSONObject().put("Status", ok).put("ReturnCode", returnCode));
    }

    synchronized JSONObject answer(String path, Map<String, String> p) throws Exception
    {
        Account user = logins.get(p.getOrDefault("LoginStr", ""));
        String name = p.get("username");
        switch (path)
        {
        case "zidlist":
            return status(true, "").put("ZIDInfos", data.getJSONArray("Sections"));
        case "list":
            return list(p, user);
        case "register":
            if (users.containsKey(name))
                return status(false, "用户名已存在");
            Account account = new Account();
            account.name = name;
            account.password = p.get("password");
            account.phone = p.get("phone");
            account.email = p.get("email");
            users.put(name, account);
            return login(account);
        case "login":
            Account found = users.get(name);
            if (found == null || !found.password.equals(p.get("password")))
                return status(false, "用户名或密码错误");
            return login(found);
        case "new":
            return newContent(Integer.parseInt(p.get("lastid")));
        case "push":
            for (Socket client : clients)
            {
                client.getOutputStream().write((p.get("msg") + "\n").getBytes(StandardCharsets.UTF_8));
                client.getOutputStream().flush();
            }
            return status(true, "已推送");
        case "cmd":
            if (!"402".equals(p.get("id")))
                return status(false, "未知命令");
            remove(p.get("param"));
            return status(true, "已删除");
        }
        if (user == null)
            return status(false, "请先登录");
        switch (path)
        {
        case "token":
            user.token = p.get("tsid");
            return status(true, "");
        case "changename":
            String newname = p.get("newname");
            if (users.containsKey(newname))
                return status(false, "用户名已存在");
            users.remove(user.name);
            user.name = newname;
            users.put(newname, user);
            return status(true, "用户名已更改");
        case "changepassword":
            if (!user.password.equals(p.get("oldpassword")))
                return status(false, "原密码错误");
            user.password = p.get("newpassword");
            return status(true, "密码已更改");
        case "userinfo":
            return status(true, "").put("UserName", user.name).put("Phone", user.phone)
                    .put("Email", user.email);
        }
        throw new IOException("no such path: " + path);
    }

    JSONObject login(Account account) throws Exception
    {
        String loginStr = UUID.randomUUID().toString();
        logins.put(loginStr, account);
        return status(true, "").put("LoginStr", loginStr);
    }

    /** The asked page of a list; a list that NeedLogin answers its Refusal until login */
    JSONObject list(Map<String, String> p, Account user) throws Exception
    {
        JSONObject list = data.getJSONObject("Lists").optJSONObject(p.get("param"));
        if (list == null)
            return status(false, "没有这个栏目");
        if (list.optBoolean("NeedLogin") && user == null)
            return new JSONObject().put("Status", list.getJSONObject("Refusal"));
        JSONObject out = new JSONObject(list.toString());
        String key = list.has("CItems") ? "CItems" : "LItems";
        JSONArray all = list.getJSONArray(key);
        int size = data.getInt("PageSize");
        int pages = Math.max(1, (all.length() + size - 1) / size);
        int page = Math.min(Math.max(1, Integer.parseInt(p.getOrDefault("page", "1"))), pages);
        JSONArray part = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++)
            part.put(all.get(i));
        return out.put(key, part).put("Status", new JSONObject().put("Status", true))
                .put("CurrentPageInfo", new JSONObject().put("CurrentPage", page)
                        .put("TotalPages", pages));
    }

    /** Takes the row with this ID out of every list */
    void remove(String id) throws Exception
    {
        JSONObject lists = data.getJSONObject("Lists");
        for (java.util.Iterator<String> names = lists.keys(); names.hasNext();)
        {
            String name = names.next();
            for (String key : new String[] { "CItems", "LItems" })
            {
                JSONArray rows = lists.getJSONObject(name).optJSONArray(key);
                for (int i = rows == null ? -1 : rows.length() - 1; i >= 0; i--)
                {
                    if (id.equals(rows.getJSONObject(i).optString("ID")))
                        rows.remove(i);
                }
            }
        }
    }

    /** How many items of "New" are newer than lastID, the newest id and its title */
    JSONObject newContent(int lastID) throws Exception
    {
        JSONArray items = data.getJSONArray("New");
        int count = 0, newest = lastID;
        String title = "";
        for (int i = 0; i < items.length(); i++)
        {
            int id = items.getJSONObject(i).getInt("ID");
            if (id > lastID)
                count++;
            if (id > newest)
            {
                newest = id;
                title = items.getJSONObject(i).getString("Title");
            }
        }
        return status(true, "").put("Count", count).put("LastID", String.valueOf(newest))
                .put("Title", title);
    }

    /** A picture of img/, at w x h where they are asked */
    byte[] image(Map<String, String> p) throws IOException
    {
        File file = new File(images, new File(p.get("src")).getName());
        if (!p.containsKey("w"))
            return Files.readAllBytes(file.toPath());
        int w = Integer.parseInt(p.get("w")), h = Integer.parseInt(p.get("h"));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(ImageIO.read(file), 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }
}
