/* Shop server stand-in: the logged-in user's gift reminders (list grouped by year, add, edit, delete). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

final class RemindApi {
    private static int lastId;

    private RemindApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("remind/getlist", RemindApi::list);
        m.put("remind/add", r -> save(r, new JSONObject(true)));
        m.put("remind/edit", r -> save(r, remind(r)));
        m.put("remind/del", RemindApi::delete);
    }

    private static JSONArray reminds(JSONObject user) {
        JSONArray a = user.getJSONArray("reminds");
        if (a == null) {
            a = new JSONArray();
            user.put("reminds", a);
        }
        return a;
    }

    private static JSONObject remind(Req r) {
        JSONObject g = Store.find(reminds(r.user()), "id", r.need("remind_id"));
        if (g == null) {
            throw new ShopServer.Fail(10002, "提醒不存在");
        }
        return g;
    }

    /** A looping reminder whose day has passed moves on to its next yearly day. The items map each year to that year's reminders, earliest first; none gives []. */
    static Object list(Req r) {
        JSONArray all = reminds(r.user());
        String today = day(System.currentTimeMillis());
        for (Object o : all) {
            JSONObject g = (JSONObject) o;
            while ("1".equals(g.getString("is_loop")) && g.getString("gift_time").compareTo(today) < 0) {
                for (String k : new String[]{"gift_time", "app_remind_time", "sms_remind_time"}) {
                    if (g.get(k) != null) {
                        g.put(k, nextYear(g.getString(k)));
                    }
                }
            }
        }
        all.sort((a, b) -> ((JSONObject) a).getString("gift_time").compareTo(((JSONObject) b).getString("gift_time")));
        JSONObject years = new JSONObject(true);
        for (Object o : all) {
            String year = ((JSONObject) o).getString("gift_time").substring(0, 4);
            if (!years.containsKey(year)) {
                years.put(year, new JSONArray());
            }
            years.getJSONArray(year).add(o);
        }
        return years.isEmpty() ? new JSONArray() : years;
    }

    private static Object save(Req r, JSONObject g) {
        String contents = r.need("contents"), giftTime = date(r.need("gift_time"));
        String app = r.p("app_remind_time", null), sms = r.p("sms_remind_time", null);
        app = app == null ? null : date(app);
        sms = sms == null ? null : date(sms);
        if (!g.containsKey("id")) {
            g.put("id", ++lastId);
            g.put("add_time", Store.time(System.currentTimeMillis()));
            reminds(r.user()).add(g);
        }
        g.put("contents", contents);
        g.put("gift_time", giftTime);
        g.put("is_loop", "1".equals(r.p("is_loop")) ? "1" : "0");
        g.put("push_uid", r.p("push_uid", ""));
        g.put("app_remind_time", app);
        g.put("sms_remind_time", sms);
        return g;
    }

    static Object delete(Req r) {
        reminds(r.user()).remove(remind(r));
        return null;
    }

    /** yyyy-M-d or yyyy-MM-dd to yyyy-MM-dd. */
    private static String date(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return day(f.parse(text).getTime());
        } catch (ParseException e) {
            throw new ShopServer.Fail(10001, "日期格式错误 " + text);
        }
    }

    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(millis);
    }

    private static String nextYear(String day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Store.millis(day + " 00:00:00"));
        c.add(Calendar.YEAR, 1);
        return day(c.getTimeInMillis());
    }
}
