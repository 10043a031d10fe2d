/*
 * A plain mutable holder of the parameters each request sends: the app key and secret, the utm
 * fields, the source and part types, the service phone, a sub-brand key pair, and the device
 * fingerprint and uuid. The fields start as null or 0 and change only through the setters, which
 * store what they get without checks. toString prints a subset of the fields for logs.
 */
package com.meituan.epassport.constants;

/**
 * The app's sign-in parameters, built once from EPassportSDK.IRequiredParams, plus the
 * fingerprint and uuid each request fetches. They are the public params every call carries.
 */
public class BizInitParams {
    private String appKey;
    private String appSecret;
    private String utmMedium;
    private String utmTerm;
    /**
     * bgSource and partType are plain ints and read 0 until they are set.
     */
    private int bgSource;
    private int partType;
    private String bizServicePhone;
    private String subBrandWaimaiAppKey;
    private String subBrandWaimaiAppSecret;
    /**
     * fingerPrint and uuid are not derived in this class; they read null until a caller sets them.
     */
    private String fingerPrint;
    private String uuid;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getUtmMedium() {
        return utmMedium;
    }

    public void setUtmMedium(String utmMedium) {
        this.utmMedium = utmMedium;
    }

    public String getUtmTerm() {
        return utmTerm;
    }

    public void setUtmTerm(String utmTerm) {
        this.utmTerm = utmTerm;
    }

    public int getBgSource() {
        return bgSource;
    }

    public void setBgSource(int bgSource) {
        this.bgSource = bgSource;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public String getBizServicePhone() {
        return bizServicePhone;
    }

    public void setBizServicePhone(String bizServicePhone) {
        this.bizServicePhone = bizServicePhone;
    }

    public String getSubBrandWaimaiAppKey() {
        return subBrandWaimaiAppKey;
    }

    public void setSubBrandWaimaiAppKey(String subBrandWaimaiAppKey) {
        this.subBrandWaimaiAppKey = subBrandWaimaiAppKey;
    }

    public String getSubBrandWaimaiAppSecret() {
        return subBrandWaimaiAppSecret;
    }

    public void setSubBrandWaimaiAppSecret(String subBrandWaimaiAppSecret) {
        this.subBrandWaimaiAppSecret = subBrandWaimaiAppSecret;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Only appKey, utmMedium, utmTerm, bgSource, partType and bizServicePhone are printed. The
        // app secret, the sub-brand pair, fingerPrint and uuid are left out of the string.
        return "BizInitParams{appKey='" + appKey + "', utmMedium='" + utmMedium + "', utmTerm='" + utmTerm
                + "', bgSource=" + bgSource + ", partType=" + partType + ", bizServicePhone='" + bizServicePhone + "'}";
    }
}
