/*
 * Plain holder for four public device description strings.
 */
package dianping.com.idleshark.encrypt.Encrypt;

public class DeviceInfo {
    public String model;
    public String display;
    public String os;
    public String bundleId;

}
