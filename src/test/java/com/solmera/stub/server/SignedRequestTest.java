package com.solmera.stub.server;

import static org.junit.Assert.assertEquals;

import app.sign.BaseSigner;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The envelope every account request is sent in (app.sign.BaseSigner): only "t" and "o", where "o" is the
 * sorted k=v query, XXTEA-encrypted with a key made from t and hex-encoded. The stand-in server reads it back.
 */
public class SignedRequestTest {

    @Test
    public void signedRequestCarriesTheSortedQueryUnderAKeyMadeFromT() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", "player01");
        params.put("password", "密码a1");
        params.put("appid", "1001");

        Map<String, String> signed = new BaseSigner() { }.buildSignedParams(params);

        assertEquals(2, signed.size());
        String t = signed.get("t");
        assertEquals(System.currentTimeMillis() / 1000L, Long.parseLong(t), 5);
        assertEquals("appid=1001&password=密码a1&username=player01", SdkServer.decrypt(signed.get("o"), t));
    }
}
