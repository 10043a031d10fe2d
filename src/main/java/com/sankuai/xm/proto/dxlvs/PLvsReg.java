/*
 * Registration data for a server: IP, ports, load, a login flag, names, city and internal IP, all
 * under URI 131079. marshall pushes the fields in an order that differs from their declaration,
 * and unmarshall pops them in that same wire order. The wss port, wss domain and internal IP come
 * last on the wire. The accessors store and return values with no validation.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.ProtoPacket;

public class PLvsReg extends ProtoPacket {

    /**
     * ip and ipIntern are plain ints and port, webPort and wssPort are shorts; nothing here
     * converts them to address or port text.
     */
    private int ip;
    private short port;
    private short webPort;
    private int load;
    private boolean canLogin;
    private String idcName;
    private String domainName;
    private int cityId;

    private short wssPort;
    private String wssDomainName;
    private int ipIntern;

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public short getPort() {
        return port;
    }

    public void setPort(short port) {
        this.port = port;
    }

    public short getWebPort() {
        return webPort;
    }

    public void setWebPort(short webPort) {
        this.webPort = webPort;
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public boolean isCanLogin() {
        return canLogin;
    }

    public void setCanLogin(boolean canLogin) {
        this.canLogin = canLogin;
    }

    public String getIdcName() {
        return idcName;
    }

    /**
     * The ipIntern accessors sit among the idcName accessors, but on the wire ipIntern is the last
     * field.
     */
    public int getIpIntern() { return ipIntern; }

    public void setIpIntern(int ipIntern) { this.ipIntern = ipIntern; }

    public void setIdcName(String idcName) {
        this.idcName = idcName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public short getWssPort() {
        return wssPort;
    }

    public void setWssPort(short wssPort) {
        this.wssPort = wssPort;
    }

    public String getWssDomainName() {
        return wssDomainName;
    }

    public void setWssDomainName(String wssDomainName) {
        this.wssDomainName = wssDomainName;
    }

    @Override
    public byte[] marshall()
    {
        setUri(131079);
        pushInt(ip);
        // webPort is pushed after idcName, not next to port, and unmarshall pops it at the same
        // spot. Moving it in only one method shifts every field that follows.
        pushShort(port);
        pushInt(load);
        // canLogin is written with pushBool and read with popBool at the fourth position.
        pushBool(canLogin);
        pushString16(idcName);
        pushShort(webPort);
        pushString16(domainName);
        pushInt(cityId);
        // The wss port, wss domain name and internal IP follow cityId at the end of the packet.
        pushShort(wssPort);
        pushString16(wssDomainName);
        pushInt(ipIntern);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf)
    {
        super.unmarshall(buf);
        ip = popInt();
        // Pops run in wire order: int, short, int, bool, string, short, string, int, short,
        // string, int.
        port = popShort();
        load = popInt();
        canLogin = popBool();
        idcName = popString16();
        webPort = popShort();
        domainName = popString16();
        cityId = popInt();
        wssPort = popShort();
        wssDomainName = popString16();
        ipIntern = popInt();
    }

    @Override 
    public String toString(){
    	StringBuilder sb = new StringBuilder("PLvsReg={");
    	sb.append("ip=").append(ip);
        sb.append(", port=").append(port);
    	sb.append(", webPort=").append(webPort);
    	sb.append(", load=").append(load);
        sb.append(", canLogin=").append(canLogin);
        sb.append(", idcName=").append(idcName);
        sb.append(", domainName=").append(domainName);
        sb.append(", cityId=").append(cityId);
        sb.append(", wssPort=").append(wssPort);
        sb.append(", wssDomainName=").append(wssDomainName);
        sb.append(", ipIntern=").append(ipIntern);
    	sb.append('}');
    	return sb.toString();
    }
}
