/*
 * Signs a string with an RSA private key using SHA1WithRSA and returns the signature as Base64
 * text. The key arrives as Base64 of PKCS8 key bytes and is decoded with Base64Codec before the
 * key spec is built.
 */
package app.codec;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 使用 Base64 编码的 PKCS8 私钥对内容做 SHA1WithRSA 签名
 */

public class OrderSigner  {

	public static String signSha1WithRsa(String content, String private_key) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
				Base64Codec.decode(private_key) );
			KeyFactory keyf;
			PrivateKey priKey;
			try{
				keyf = KeyFactory.getInstance("RSA");
				priKey = keyf.generatePrivate(priPKCS8);
			}catch(Exception e){
				// If the default provider cannot build the key, the BC provider is tried instead;
				// a failure there falls through to the outer catch.
				keyf = KeyFactory.getInstance("RSA", "BC");
				priKey = keyf.generatePrivate(priPKCS8);
			}

		    Signature signature = Signature.getInstance("SHA1WithRSA");

		    signature.initSign(priKey);
		    // UTF-8 is named so that the signed bytes do not depend on the platform's default
		    // charset.
		    signature.update( content.getBytes("UTF-8") );

		    byte[] signed = signature.sign();

		    return Base64Codec.encode(signed);
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any exception along the way, including from a key that does not decode, prints its
			// stack trace and yields null.
			return null ;
		}
	}
}
