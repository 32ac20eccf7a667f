/*
 * STAND-IN SDK server (see SdkServer): the account endpoints that app.sign.AccountApi calls, with the parameter
 * names AccountApi sends and the data fields the login and user-center screens read.
 */
package com.solmera.stub.server;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(SdkServer server) {
        server.route("/account/checkLogin", (params, state) -> loginData(state.session(params)));
        server.route("/account/login", (params, state) ->
                loginData(onDevice(state.login(params.get("username"), params.get("password")), params)));
        server.route("/account/oneKeyLogin", (params, state) -> {
            ServerState.Account account = state.findByName(params.get("username"));
            if (account != null && !account.token.isEmpty() && account.token.equals(params.get("token"))
                    && account.uid.equals(params.get("uid"))) {
                return loginData(onDevice(state.startSession(account), params));
            }
            return loginData(onDevice(state.login(params.get("username"), params.get("password")), params));
        });
        server.route("/account/reg", (params, state) -> {
            String phone = params.getOrDefault("phone", "");
            if (!phone.isEmpty()) {
                state.checkSms(phone, params.get("code"));
                if (state.findByPhone(phone) != null) {
                    throw new SdkServer.Failure(1, "该手机号已注册");
                }
            }
            String username = params.getOrDefault("username", "");
            if (username.isEmpty()) {
                username = phone.isEmpty() ? state.randomUsername() : phone;
            }
            ServerState.Account account = state.register(username, params.get("password"));
            account.phone = phone;
            return loginData(onDevice(state.startSession(account), params));
        });
        server.route("/account/getRandomLogin", (params, state) ->
                new JSONObject().put("username", state.randomUsername()));
        server.route("/account/getUnameByEquip", (params, state) -> {
            JSONArray names = new JSONArray();
            for (ServerState.Account account : state.findByDevice(params.getOrDefault("did", ""))) {
                names.put(new JSONObject().put("username", account.username));
            }
            if (names.length() == 0) {
                throw new SdkServer.Failure(1, "该设备没有账号");
            }
            return names;
        });
        server.route("/account/checkMobile", (params, state) ->
                new JSONObject().put("state", state.findByPhone(params.getOrDefault("phone", "")) != null ? "1" : "0"));
        server.route("/account/getMobileCode", (params, state) -> {
            state.sendSms(params.get("phone"));
            return new SdkServer.Reply(0, "验证码已发送", "");
        });
        server.route("/account/mobLogin", (params, state) -> {
            String phone = params.getOrDefault("phone", "");
            state.checkSms(phone, params.get("code"));
            ServerState.Account account = state.findByPhone(phone);
            if (account == null) {
                throw new SdkServer.Failure(1, "该手机号未注册");
            }
            return loginData(onDevice(state.startSession(account), params));
        });
        // one path, two requests: without "code" it sends the code, with it it logs in or registers the phone
        server.route("/account/mobLoginReg", (params, state) -> {
            String phone = params.getOrDefault("phone", "");
            if (!params.containsKey("code")) {
                state.sendSms(phone);
                return new SdkServer.Reply(0, "验证码已发送", "");
            }
            state.checkSms(phone, params.get("code"));
            ServerState.Account account = state.findByPhone(phone);
            String actionType = "login";
            if (account == null) {
                account = state.register(phone, params.get("password"));
                account.phone = phone;
                actionType = "reg";
            }
            return loginData(onDevice(state.startSession(account), params)).put("action_type", actionType);
        });
        server.route("/account/checkMobileCode", (params, state) -> {
            state.checkSms(params.getOrDefault("phone", ""), params.get("code"));
            return "";
        });
        // one path, two requests: without "password" it sends the code, with it it sets the new password
        server.route("/account/findPassword", (params, state) -> {
            String phone = params.getOrDefault("phone", "");
            ServerState.Account account = state.findByPhone(phone);
            if (account == null) {
                throw new SdkServer.Failure(1, "该手机号未绑定账号");
            }
            if (!params.containsKey("password")) {
                state.sendSms(phone);
                return new SdkServer.Reply(0, "验证码已发送至" + phone, "");
            }
            state.checkSms(phone, params.get("code"));
            if (params.get("password").isEmpty()) {
                throw new SdkServer.Failure(1, "密码不能为空");
            }
            account.password = params.get("password");
            return loginData(onDevice(state.startSession(account), params));
        });
        server.route("/account/changePassword", (params, state) -> {
            ServerState.Account account = state.session(params);
            if (!account.password.equals(params.get("old_password"))) {
                throw new SdkServer.Failure(1, "原密码错误");
            }
            String password = params.getOrDefault("password", "");
            if (password.isEmpty() || !password.equals(params.get("repassword"))) {
                throw new SdkServer.Failure(1, "两次输入的密码不一致");
            }
            account.password = password;
            return loginData(state.startSession(account));
        });
        server.route("/account/boundMobile", (params, state) -> {
            ServerState.Account account = state.session(params);
            String phone = params.getOrDefault("phone", "");
            if (!params.containsKey("code")) {
                if (state.findByPhone(phone) != null) {
                    throw new SdkServer.Failure(1, "该手机号已绑定其他账号");
                }
                state.sendSms(phone);
                return new SdkServer.Reply(0, "验证码已发送", "");
            }
            state.checkSms(phone, params.get("code"));
            account.phone = phone;
            return loginData(account);
        });
        server.route("/account/bindIDcard", (params, state) -> {
            ServerState.Account account = state.session(params);
            String idCard = params.getOrDefault("id_card", "").toUpperCase();
            String name = params.getOrDefault("real_name", "");
            if (name.isEmpty() || age(idCard) < 0) {
                throw new SdkServer.Failure(1, "身份信息不正确");
            }
            account.realName = name;
            account.idCard = idCard;
            return loginData(account);
        });
        server.route("/account/changeNick", (params, state) -> {
            ServerState.Account account = state.session(params);
            String nick = params.getOrDefault("nick", "").trim();
            if (nick.isEmpty()) {
                throw new SdkServer.Failure(1, "昵称不能为空");
            }
            account.nick = nick;
            return loginData(account);
        });
        server.route("/account/getAccountInfo", (params, state) -> loginData(state.session(params)));
        server.route("/account/logoutAccount", (params, state) -> {
            state.remove(state.session(params));
            return "";
        });
        server.route("/inapi/gamePayInfo", (params, state) -> {
            ServerState.Account account = state.session(params);
            JSONObject data = loginData(account);
            for (Map.Entry<String, String> setting : state.settings.entrySet()) {
                data.put(setting.getKey(), setting.getValue());
            }
            data.put("resource_id", state.resourceId(params.getOrDefault("appid", "")));
            data.put("idcard", account.idCard.isEmpty() ? 0 : 1);
            return data;
        });
        // The agreement and privacy pages the login and account-security screens open.
        String[][] pages = {{"/inapi/protocol", "用户协议"}, {"/inapi/privacy", "隐私政策"},
                {"/inapi/privacySummary", "隐私政策摘要"}, {"/inapi/dataCollection", "个人信息收集清单"},
                {"/inapi/thirdList", "第三方信息共享清单"}};
        for (String[] page : pages) {
            server.route(page[0], (params, state) -> new SdkServer.Reply(
                    "<html><head><title>" + page[1] + "</title></head><body>" + page[1] + "</body></html>"));
        }
        for (String report : new String[] {"/dana/dupgrade", "/dana/login", "/dana/create", "/dana/roleLogin",
                "/dana/gameEventData", "/dana/hotActivation", "/dana/floatBall", "/dana/realNameClose",
                "/dana/sdkClickEvent"}) {
            server.route(report, (params, state) -> {
                state.report(report, params);
                return "";
            });
        }
    }

    private static ServerState.Account onDevice(ServerState.Account account, Map<String, String> params) {
        String device = params.getOrDefault("did", "");
        if (!device.isEmpty()) {
            account.device = device;
        }
        return account;
    }

    /** What the screens read after a login: uid, token, username, phone, nick and the real-name state. */
    static JSONObject loginData(ServerState.Account account) throws Exception {
        int age = age(account.idCard);
        return new JSONObject()
                .put("uid", account.uid)
                .put("token", account.token)
                .put("username", account.username)
                .put("phone", account.phone)
                .put("bundle", account.phone.isEmpty() ? "0" : "1")
                .put("nick", account.nick)
                .put("idcard", account.idCard.isEmpty() ? "" : account.idCard.substring(0, 4) + "**********"
                        + account.idCard.substring(14))
                .put("is_id_card", account.idCard.isEmpty() ? "0" : "1")
                .put("is_adult", age < 0 ? "2" : age >= 18 ? "1" : "0")
                .put("age", age < 0 ? "" : String.valueOf(age));
    }

    /** Age from an 18-digit id number's birth date, or -1 when it is no id number. */
    static int age(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dX]")) {
            return -1;
        }
        int year = Integer.parseInt(idCard.substring(6, 10));
        int month = Integer.parseInt(idCard.substring(10, 12));
        int day = Integer.parseInt(idCard.substring(12, 14));
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12 || day < 1 || day > 31 || year > now.get(Calendar.YEAR)) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - year;
        if (now.get(Calendar.MONTH) + 1 < month || (now.get(Calendar.MONTH) + 1 == month
                && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }
}
