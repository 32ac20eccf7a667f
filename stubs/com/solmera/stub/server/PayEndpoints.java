/*
 * STAND-IN for the billing side of the SDK's backend (see SdkServer): the pay host's endpoints (com.dalvolin.net.ApiEvent).
 * It enables two channels, hands the pay center a signing key it made up, takes the orders the pay center signs with
 * it, and answers an order's status from what it holds. No payment provider stands behind it: an order stays unpaid
 * until a test's own call, markPaid, says that its payment arrived.
 */
package com.solmera.stub.server;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class PayEndpoints {

    static final String PAY_HOST = "http://adapi.payment.example";
    private static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<>();
    private static final Map<String, String> PAID = new ConcurrentHashMap<>();
    private static KeyPair keys;

    static void register(SdkServer server) {
        server.route("/dana/payOrder", (params, state) -> {
            state.report("/dana/payOrder", params);
            return "";
        });
        server.route("/inapi/usePayAction", (params, state) -> {
            state.session(params);
            if (!state.resourceId(params.getOrDefault("appid", "")).equals(params.get("resource_id"))) {
                throw new SdkServer.Failure(1, "未登录或APP_KEY无效");
            }
            if (!params.getOrDefault("amount", "").matches("\\d+(\\.\\d+)?") || Double.parseDouble(params.get("amount")) <= 0) {
                throw new SdkServer.Failure(1, "金额无效");
            }
            JSONObject data = new JSONObject();
            data.put("alipay", 1).put("weixin", 1).put("qq", 0).put("alipay_type", 1).put("weixin_type", 1);
            data.put("alipay_action", "alipaymobile").put("weixin_action", "swiftpassmg").put("qq_action", "");
            data.put("PAY_URL", PAY_HOST).put("XYPAY_OFFICIAL_URL", PAY_HOST + "/pay");
            data.put("PRIVATE", Base64.getEncoder().encodeToString(keys().getPrivate().getEncoded()));
            return data;
        });
        // The channel requests: "/?action=<channel action>" with the signed order.
        server.route("/", (params, state) -> placeOrder(params));
        server.route("/inapi/getOrderStatus", (params, state) -> {
            state.session(params);
            Map<String, String> order = ORDERS.get(params.getOrDefault("order_id", ""));
            if (order == null || !order.get("open_uid").equals(params.get("uid"))) {
                throw new SdkServer.Failure(1, "订单不存在");
            }
            return new JSONObject().put("status", PAID.containsKey(order.get("order_id")) ? "1" : "0");
        });
    }

    /** A test's own call: the payment of the game's order arrived. */
    public static void markPaid(String orderId) {
        PAID.put(orderId, orderId);
    }

    /** The order as the pay center placed it, or null. */
    public static Map<String, String> order(String orderId) {
        return ORDERS.get(orderId);
    }

    private static Object placeOrder(Map<String, String> params) throws Exception {
        String action = params.getOrDefault("action", "");
        if (!action.equals("alipaymobile") && !action.equals("swiftpassmg")) {
            throw new SdkServer.Failure(1, "支付方式未开放");
        }
        TreeMap<String, String> order = new TreeMap<>(params);
        order.remove("action");
        String sign = order.remove("sign");
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : order.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(keys().getPublic());
        verifier.update(content.toString().getBytes("UTF-8"));
        if (sign == null || sign.isEmpty() || !verifier.verify(Base64.getDecoder().decode(sign))) {
            throw new SdkServer.Failure(1, "签名错误");
        }
        if (PAID.containsKey(order.get("order_id"))) {
            throw new SdkServer.Failure(1, "订单已支付");
        }
        order.put("action", action);
        ORDERS.put(order.get("order_id"), order);
        return new JSONObject().put("url", PAY_HOST + "/pay?order_id=" + order.get("order_id"));
    }

    private static synchronized KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        }
        return keys;
    }
}
