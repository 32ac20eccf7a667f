/*
 * STAND-IN SDK server (see SdkServer): the user-center endpoints besides the account ones — the float ball's forum
 * and its web pages (/float/*), the gift packs (/cdk/*) and the server time (/time) — answered from the accounts and
 * gifts it holds.
 */
package com.solmera.stub.server;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class UserCenterEndpoints {

    /** A gift pack of the game: how many codes are left and who has claimed one. */
    static final class Gift {
        final String cid;
        final String name;
        final String txt;
        final String desc;
        int left;
        final Set<String> claimedBy = new HashSet<>();

        Gift(String cid, String name, String txt, String desc, int left) {
            this.cid = cid;
            this.name = name;
            this.txt = txt;
            this.desc = desc;
            this.left = left;
        }
    }

    /** The gift packs the server holds, by cid. */
    static final Map<String, Gift> GIFTS = new LinkedHashMap<>();

    static {
        GIFTS.put("1", new Gift("1", "新手礼包", "金币x1000", "新手专属，每个账号限领一次", 100));
        GIFTS.put("2", new Gift("2", "每周礼包", "体力x50", "每个账号限领一次", 20));
        GIFTS.put("3", new Gift("3", "公测礼包", "钻石x100", "已全部领完", 0));
    }

    private UserCenterEndpoints() {
    }

    static void register(SdkServer server) {
        server.route("/float/forum", (params, state) ->
                new JSONObject().put("url", "http://adapi.sdk.example/float/forumPage?uid=" + state.session(params).uid));
        // The web pages of the float ball (forum, welfare, customer service, game center, pay log).
        String[][] pages = {{"/float/forumPage", "论坛"}, {"/float/welfare", "福利"}, {"/float/service", "客服"},
                {"/float/games", "游戏中心"}, {"/float/payLog", "充值记录"}};
        for (String[] page : pages) {
            server.route(page[0], (params, state) -> new SdkServer.Reply(
                    "<html><head><title>" + page[1] + "</title></head><body>" + page[1] + "</body></html>"));
        }
        // auth 1 puts a red dot on the real-name row: the account has no real name yet.
        server.route("/float/getForumStatus", (params, state) ->
                new JSONObject().put("auth", state.session(params).idCard.isEmpty() ? 1 : 0));
        server.route("/time", (params, state) ->
                new SdkServer.Reply(new JSONObject().put("time", System.currentTimeMillis() / 1000).toString()));
        server.route("/cdk/gift", (params, state) -> {
            ServerState.Account account = state.session(params);
            JSONArray list = new JSONArray();
            synchronized (GIFTS) {
                for (Gift gift : GIFTS.values()) {
                    long now = System.currentTimeMillis() / 1000;
                    list.put(new JSONObject().put("cid", gift.cid).put("gid", gift.cid).put("name", gift.name)
                            .put("title", gift.name).put("txt", gift.txt).put("desc", gift.desc)
                            .put("left", String.valueOf(gift.left)).put("max", "1")
                            .put("can_get", gift.claimedBy.contains(account.uid) ? "0" : "1")
                            .put("stime", String.valueOf(now - 86400)).put("etime", String.valueOf(now + 30 * 86400)));
                }
            }
            return new JSONObject().put("cdk_list", list);
        });
        server.route("/cdk/giftGet", (params, state) -> {
            ServerState.Account account = state.session(params);
            synchronized (GIFTS) {
                Gift gift = GIFTS.get(params.getOrDefault("cid", ""));
                if (gift == null) {
                    throw new SdkServer.Failure(1, "礼包不存在");
                }
                if (gift.claimedBy.contains(account.uid)) {
                    throw new SdkServer.Failure(1, "您已领取过该礼包");
                }
                if (gift.left <= 0) {
                    throw new SdkServer.Failure(1, "礼包已领完");
                }
                gift.left--;
                gift.claimedBy.add(account.uid);
                return new JSONObject().put("can_get", "0").put("left", String.valueOf(gift.left));
            }
        });
    }
}
