/* Shop server stand-in: topics (magazines) by date, category, author and favourites, their comments, the shop's special topics, and the topic pages the app's WebView loads (calling window.android as the app expects). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class TopicApi {
    private TopicApi() {
    }

    static void register(Map<String, ShopServer.Handler> m) {
        m.put("topic/magazineList", TopicApi::magazines);
        m.put("topic/magazineCatList", r -> r.store.list("topic_categories"));
        m.put("topic/magazineAuthorList", r -> r.store.list("topic_authors"));
        m.put("topic/favourMagazineStatus", TopicApi::favourStatus);
        m.put("topic/favourMagazine", TopicApi::toggleFavour);
        m.put("comments/chaptcommentlist", TopicApi::comments);
        m.put("comments/addchaptcomment", TopicApi::addComment);
        m.put("comments/chaptcommentdel", TopicApi::deleteComment);
        m.put("goods/shopSpecial", TopicApi::specials);
    }

    /** The topic page: its text and a comment button that opens the app's comment list through the bridge. */
    static String page(JSONObject t) {
        String call = "{\"web_act\":\"10\",\"param\":{\"taid\":\"" + t.getString("topic_id") + "\"}}";
        return "<html><head><meta charset=\"utf-8\"><title>" + t.getString("topic_name") + "</title></head><body><h1>"
                + t.getString("topic_name") + "</h1><p>" + t.getString("content") + "</p><button id=\"comment\" onclick='window.android.goCommentInput("
                + JSONObject.toJSONString(call) + ")'>评论</button></body></html>";
    }

    private static List<JSONObject> newestFirst(Store s) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : s.list("topics")) {
            list.add((JSONObject) o);
        }
        list.sort(Comparator.comparingLong((JSONObject t) -> Store.millis(t.getString("add_time"))).reversed());
        return list;
    }

    private static JSONObject topic(Store s, JSONObject t) {
        JSONObject v = new JSONObject(true);
        v.put("taid", t.get("topic_id"));
        for (String k : new String[]{"topic_name", "cat_id", "author_id", "cover_img", "topic_url"}) {
            v.put(k, t.get(k));
        }
        v.put("access_url", t.get("topic_url"));
        v.put("addtime", t.get("add_time"));
        JSONObject cat = s.find("topic_categories", "cat_id", t.get("cat_id"));
        JSONObject author = s.find("topic_authors", "author_id", t.get("author_id"));
        v.put("cat_name", cat == null ? "" : cat.get("cat_name"));
        v.put("author_name", author == null ? "" : author.get("author_name"));
        return v;
    }

    private static JSONArray favours(JSONObject user) {
        JSONArray f = user.getJSONArray("favour_topics");
        if (f == null) {
            f = new JSONArray();
            user.put("favour_topics", f);
        }
        return f;
    }

    /** Newest first, grouped by day: keys ["yyyy.MM.dd", ...] and infos {day: [topics]}; one filter of cat_id, author_id or my_favour. */
    static Object magazines(Req r) {
        String cat = r.p("cat_id", null), author = r.p("author_id", null);
        JSONArray favoured = cat == null && author == null && r.p("my_favour") != null ? favours(r.user()) : null;
        JSONArray keys = new JSONArray();
        JSONObject infos = new JSONObject(true);
        for (JSONObject t : newestFirst(r.store)) {
            if ((cat != null && !cat.equals(t.getString("cat_id"))) || (author != null && !author.equals(t.getString("author_id")))
                    || (favoured != null && !favoured.contains(t.getString("topic_id")))) {
                continue;
            }
            String day = t.getString("add_time").substring(0, 10).replace('-', '.');
            if (!infos.containsKey(day)) {
                keys.add(day);
                infos.put(day, new JSONArray());
            }
            infos.getJSONArray(day).add(topic(r.store, t));
        }
        JSONObject items = new JSONObject(true);
        items.put("keys", keys);
        items.put("infos", infos);
        return items;
    }

    private static String taid(Req r) {
        String taid = r.need("taid");
        if (r.store.find("topics", "topic_id", taid) == null) {
            throw new ShopServer.Fail(10002, "专题不存在");
        }
        return taid;
    }

    static Object favourStatus(Req r) {
        JSONObject v = new JSONObject();
        v.put("status", favours(r.user()).contains(taid(r)));
        return v;
    }

    /** Favours the topic, or takes the favour back when it was favoured. */
    static Object toggleFavour(Req r) {
        JSONArray f = favours(r.user());
        String taid = taid(r);
        boolean now = !f.remove(taid);
        if (now) {
            f.add(taid);
        }
        JSONObject v = new JSONObject();
        v.put("status", now);
        return v;
    }

    /** Newest first, ten a page. */
    static Object comments(Req r) {
        String chapt = r.need("chapt_id");
        List<JSONObject> out = new ArrayList<>();
        for (Object o : r.store.list("topic_comments")) {
            JSONObject c = (JSONObject) o;
            if (!chapt.equals(c.getString("chapt_id"))) {
                continue;
            }
            JSONObject u = CommunityApi.person(r.store, c.get("user_id"));
            JSONObject v = new JSONObject(true);
            v.put("comment_id", c.get("comment_id"));
            v.put("user_id", c.get("user_id"));
            v.put("nick_name", u.get("nickname"));
            v.put("head_img", CommunityApi.images(u.get("avatar")));
            v.put("add_time", c.get("add_time"));
            v.put("content", c.get("content"));
            v.put("reply", c.containsKey("reply") ? c.getJSONObject("reply").toJSONString() : "[]");
            out.add(v);
        }
        out.sort(Comparator.comparingLong((JSONObject c) -> Store.millis(c.getString("add_time"))).reversed());
        ShopServer.Reply page = SearchApi.page(r, out, 10);
        return new ShopServer.Reply(page.items, out.size(), page.more);
    }

    static Object addComment(Req r) {
        JSONObject user = r.user();
        String chapt = r.need("chapt_id"), content = r.p("content", "").trim();
        if (content.isEmpty()) {
            throw new ShopServer.Fail(10001, "评论内容不能为空");
        }
        int id = 0;
        for (Object o : r.store.list("topic_comments")) {
            id = Math.max(id, ((JSONObject) o).getIntValue("comment_id"));
        }
        JSONObject c = new JSONObject(true);
        c.put("comment_id", id + 1);
        c.put("chapt_id", chapt);
        c.put("user_id", user.get("user_id"));
        c.put("content", content);
        c.put("add_time", Store.time(System.currentTimeMillis()));
        r.store.list("topic_comments").add(c);
        JSONObject v = new JSONObject();
        v.put("message", "评论成功");
        return v;
    }

    static Object deleteComment(Req r) {
        JSONObject user = r.user();
        JSONObject c = r.store.find("topic_comments", "comment_id", r.need("comment_id"));
        if (c == null || !user.getString("user_id").equals(c.getString("user_id"))) {
            throw new ShopServer.Fail(10002, "只能删除自己的评论");
        }
        r.store.list("topic_comments").remove(c);
        JSONObject v = new JSONObject();
        v.put("message", "删除成功");
        return v;
    }

    /** The shop's special topics, newest first, paged. */
    static Object specials(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : newestFirst(r.store)) {
            out.add(topic(r.store, t));
        }
        return SearchApi.page(r, out, 10);
    }
}
