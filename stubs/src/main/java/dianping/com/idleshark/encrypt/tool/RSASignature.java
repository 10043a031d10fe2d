// Stand-in for the idle shark signature check: verifies a Base64 SHA1withRSA signature with a Base64 X.509 public key.
package dianping.com.idleshark.encrypt.tool;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RSASignature {

    /**
     * False when the signature does not match or anything cannot be decoded.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(SecureTools.decryptBASE64(publicKey)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(key);
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(SecureTools.decryptBASE64(sign));
        } catch (Exception e) {
            return false;
        }
    }
}
