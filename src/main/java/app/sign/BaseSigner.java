/*
 * Produces the signed fields for a request: a new map holding only the current timestamp under "t"
 * and SignUtils' signature of the params plus that timestamp under "o".
 */
package app.sign;

import com.ralvinex.utils.sign.SignUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSigner {
    /**
     * 签名
     */
    public Map<String, String> buildSignedParams(Map<String, String> params) {
        String timestamp = SignUtils.currentTimestamp();
        String signed = SignUtils.sign(params, timestamp);
        Map<String, String> signedParams = new HashMap<String, String>();
        signedParams.put("t", timestamp);
        signedParams.put("o", signed);
        return signedParams;
    }
}
