/*
 * Keeps the process-wide set of b2/b2Key pairs, each stamped with a time, plus one current pair
 * that callers read first. addSecureInfo appends a pair and makes it current. The lookups search
 * the current pair first and then the list in insertion order. Removing the current pair makes the
 * next getSecureKeyModel choose the entry with the newest time. Separately, b2Key values are
 * decrypted with the Base64 privateKey field, and their signatures are checked against an embedded
 * public key. All list operations synchronize on the single instance.
 */
package dianping.com.idleshark.encrypt.Encrypt;

import dianping.com.idleshark.encrypt.tool.RSASignature;
import dianping.com.idleshark.encrypt.tool.SecureTools;

import java.util.Iterator;
import java.util.LinkedList;

public class SecureKeyInfo {

    public String privateKey;
    public String tid;

    /**
     * Null until a pair is added, and set to null again when its b2 is removed or when everything
     * is cleared.
     */
    private SecureKeyModel curSecureKeyModel;
    /**
     * The list may hold several entries with the same b2, because adding never checks for
     * duplicates.
     */
    private LinkedList<SecureKeyModel> arrayModel = new LinkedList<SecureKeyModel>();
    private static SecureKeyInfo secureKeyInfo;

    public static class SecureKeyModel {
        public String b2;
        public String b2Key;
        public long timeStamp = -1;

        /**
         * A pair is usable only if both strings are non-empty and the time is positive. The
         * default time of -1 fails this check until it is set.
         */
        public boolean isValid() {
            boolean back = false;
            do {
                if (SecureTools.isEmpty(b2)) {
                    break;
                }

                if (SecureTools.isEmpty(b2Key)) {
                    break;
                }

                if (timeStamp <= 0) {
                    break;
                }
                back = true;
            } while (false);

            return back;
        }
    }

    /**
     * Base64 public key passed to RSASignature in checkB2Key.
     */
    private static String localPubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCWMddA1y8VHiRS8mOmepx+/OPZvMI6jTJ2OcPTCACUsIWGAFuuMQAo3Dv+9TZ8KzIVFzJa84vcakohgsD+qGLg70E7CsuE/xdocCZFo8dyQ5geNn4LvgiYV8qerpcyTnN7VVIolIBLh86sB4hWAF90XcNd2klXeGVAA2d4nCW+EQIDAQAB";

    private SecureKeyInfo() {

    }

    /**
     * Base64-decodes both b2Key and privateKey, decrypts with the private key, and builds a String
     * using the platform default charset. Empty input or any exception returns null. The loop body
     * runs only once.
     */
    public String getB2KeyByPrivateKey(String b2Key) {
        String temp = null;
        do {
            if (SecureTools.isEmpty(b2Key)) {
                break;
            }

            try {
                byte[] tempByte = SecureTools.decryptDataByPrivateKey(SecureTools.decryptBASE64(b2Key)
                        ,SecureTools.decryptBASE64(privateKey));
                temp = new String(tempByte);
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        } while (true);

        return temp;
    }

    /**
     * The new pair becomes current regardless of its time, so a later call with an older time
     * still replaces the current pair.
     */
    public synchronized void addSecureInfo(String b2, String b2Key, long timeStamps) {
        SecureKeyModel model = new SecureKeyModel();
        model.b2 = b2;
        model.b2Key = b2Key;
        model.timeStamp = timeStamps;

        arrayModel.add(model);

        curSecureKeyModel = model;
    }

    /**
     * When there is no current pair, picks the largest time. Because the comparison is strict, a
     * tie keeps the earlier entry. For example, times 5, 9, 9 select the second entry.
     */
    public synchronized SecureKeyModel getSecureKeyModel() {
        if (curSecureKeyModel != null) {
            return curSecureKeyModel;
        }
        if (!arrayModel.isEmpty()) {
            curSecureKeyModel = arrayModel.get(0);
            for (int i = 1; i < arrayModel.size(); i++) {
                SecureKeyModel temp = arrayModel.get(i);
                if (temp.timeStamp > curSecureKeyModel.timeStamp) {
                    curSecureKeyModel = temp;
                }
            }
        }
        return curSecureKeyModel;
    }

    /**
     * Returns the current pair if it matches, otherwise the first match in insertion order. An
     * empty b2 or no match returns null.
     */
    public synchronized SecureKeyModel getSecureKeyModelByB2(String b2) {
        SecureKeyModel model = null;
        do {
            if (SecureTools.isEmpty(b2)) {
                break;
            }

            if (curSecureKeyModel != null && b2.equals(curSecureKeyModel.b2)) {
                model = curSecureKeyModel;
                break;
            }

            if (arrayModel.isEmpty()) {
                break;
            }

            Iterator<SecureKeyModel> iterator = arrayModel.iterator();
            while (iterator.hasNext()) {
                SecureKeyModel item = iterator.next();
                if (b2.equals(item.b2)) {
                    model = item;
                    break;
                }
            }

            break;
        } while (true);

        return model;
    }

    public synchronized void removeSecureKeyModelByB2(String b2) {
        do {
            if (SecureTools.isEmpty(b2)) {
                break;
            }

            if (arrayModel != null) {
                LinkedList<SecureKeyModel> temp = new LinkedList<SecureKeyModel>();
                for (SecureKeyModel item : arrayModel) {
                    if (b2.equals(item.b2)) {
                        temp.add(item);
                    }
                }

                // The matches are gathered into a separate list and removed afterwards, which
                // avoids modifying the list while iterating over it.
                arrayModel.removeAll(temp);
            }

            // Clearing the current pair here makes the next getSecureKeyModel choose again from
            // the remaining list.
            if (curSecureKeyModel != null && b2.equals(curSecureKeyModel.b2)) {
                curSecureKeyModel = null;
            }

            break;
        } while (true);
    }

    public synchronized void removeAllSecureKeyModel() {
        arrayModel.clear();
        curSecureKeyModel = null;
    }

    public synchronized static SecureKeyInfo newInstance() {
        if (secureKeyInfo == null) {
            secureKeyInfo = new SecureKeyInfo();
        }

        return secureKeyInfo;
    }

    /**
     * Returns whatever RSASignature.doCheck reports for sign over b2key, using the embedded public
     * key.
     */
    public boolean checkB2Key(String b2key, String sign){
        return RSASignature.doCheck(b2key,sign,localPubKey);
    }
}
