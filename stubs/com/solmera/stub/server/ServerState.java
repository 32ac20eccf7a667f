/*
 * STAND-IN SDK server state (see SdkServer): the accounts, sessions, SMS codes and reports it holds in memory.
 */
package com.solmera.stub.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class ServerState {

    public static final class Account {
        public final String uid;
        public String username;
        public String password;
        public String phone = "";
        public String nick = "";
        public String token = "";
        public String realName = "";
        public String idCard = "";
        public String device = "";

        Account(String uid) {
            this.uid = uid;
        }
    }

    /** The switches the resource request hands the SDK (gamePayInfo); "status" 1/2 asks for real name. */
    public final Map<String, String> settings = new java.util.concurrent.ConcurrentHashMap<>(Map.of(
            "status", "0", "real_name_pay", "2", "quick_login", "0", "float_open", "0", "kefu_switch", "1",
            "download_mgbox", "1", "download_url", "", "account_reg", "0", "beat_interval", "60",
            "private_version", "1"));
    private final Map<String, String> resourceIds = new HashMap<>();
    private final Map<String, Account> accountsByUid = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    /** Every report the SDK sent (path plus its params), in arrival order. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private final Random random = new Random();
    private int nextUid = 10001;

    public synchronized Account register(String username, String password) throws SdkServer.Failure {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new SdkServer.Failure(1, "账号或密码不能为空");
        }
        if (findByName(username) != null) {
            throw new SdkServer.Failure(1, "账号已存在");
        }
        Account account = new Account(String.valueOf(nextUid++));
        account.username = username;
        account.password = password;
        accountsByUid.put(account.uid, account);
        return account;
    }

    public synchronized Account findByName(String username) {
        for (Account account : accountsByUid.values()) {
            if (account.username.equals(username)) {
                return account;
            }
        }
        return null;
    }

    public synchronized Account findByPhone(String phone) {
        for (Account account : accountsByUid.values()) {
            if (!phone.isEmpty() && account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    public synchronized List<Account> findByDevice(String device) {
        List<Account> found = new ArrayList<>();
        for (Account account : accountsByUid.values()) {
            if (!device.isEmpty() && account.device.equals(device)) {
                found.add(account);
            }
        }
        return found;
    }

    /** Password login by account name or bound phone. */
    public synchronized Account login(String username, String password) throws SdkServer.Failure {
        Account account = findByName(username);
        if (account == null) {
            account = findByPhone(username);
        }
        if (account == null) {
            throw new SdkServer.Failure(1, "账号不存在");
        }
        if (!account.password.equals(password)) {
            throw new SdkServer.Failure(1, "密码错误");
        }
        return startSession(account);
    }

    /** A new token: the old session ends. */
    public synchronized Account startSession(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        return account;
    }

    /** The account of the request's "uid" and "token", or Failure when the session is not valid. */
    public synchronized Account session(Map<String, String> params) throws SdkServer.Failure {
        Account account = accountsByUid.get(params.get("uid"));
        if (account == null || account.token.isEmpty() || !account.token.equals(params.get("token"))) {
            throw new SdkServer.Failure(1, "登录已失效，请重新登录");
        }
        return account;
    }

    public synchronized void remove(Account account) {
        accountsByUid.remove(account.uid);
    }

    public synchronized String randomUsername() {
        String name;
        do {
            name = "mg" + (10000000 + random.nextInt(90000000));
        } while (findByName(name) != null);
        return name;
    }

    /** Makes up a code for the phone and hands it to the SMS gateway (the log). */
    public synchronized String sendSms(String phone) throws SdkServer.Failure {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new SdkServer.Failure(1, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[SMS gateway] to " + phone + ": 您的验证码是" + code + "，5分钟内有效。");
        return code;
    }

    /** The code last sent to the phone, as the phone's owner reads it. */
    public synchronized String lastSms(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void checkSms(String phone, String code) throws SdkServer.Failure {
        if (code == null || code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new SdkServer.Failure(1, "验证码错误");
        }
    }

    /** The pay resource id the server gives each app id. */
    public synchronized String resourceId(String appid) {
        return resourceIds.computeIfAbsent(appid, key -> String.valueOf(3001 + resourceIds.size()));
    }

    public void report(String path, Map<String, String> params) {
        Map<String, String> report = new HashMap<>(params);
        report.put("path", path);
        reports.add(report);
    }
}
