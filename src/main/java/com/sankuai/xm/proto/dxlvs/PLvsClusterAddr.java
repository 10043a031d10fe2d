/*
 * Describes a cluster address: an int IP, a short port and a domain name, plus an int
 * clusterIPIntern. Only IP, port and domain name go on the wire, under URI 131083, and only those
 * three count in equals and hashCode. clusterIPIntern is changed only by its setter and is shown
 * in toString.
 */
package com.sankuai.xm.proto.dxlvs;

import com.sankuai.xm.protobase.ProtoPacket;

public class PLvsClusterAddr extends ProtoPacket {
    int clusterIP;
    short clusterPort;
    String clusterDomainName;
    int clusterIPIntern;
    
    /**
     * The default sets the domain name to "" rather than null, so equals on a default object
     * compares strings instead of calling equals on null.
     */
    public PLvsClusterAddr() {
        super();
        clusterIP = 0;
        clusterPort = 0;
        clusterDomainName = "";
        clusterIPIntern = 0;
    }
    
    /**
     * Sets IP, port and domain name as given; clusterIPIntern keeps its default of 0.
     */
    public PLvsClusterAddr(int IP, short Port, String DomainName) {
        this.clusterIP = IP;
        this.clusterPort = Port;
        this.clusterDomainName = DomainName;
        this.clusterIPIntern = clusterIPIntern;
    }
    
    public int getClusterIP() {
        return clusterIP;
    }
    public void setClusterIP(int clusterIP) {
        this.clusterIP = clusterIP;
    }
    public short getClusterPort() {
        return clusterPort;
    }
    public void setClusterPort(short clusterPort) {
        this.clusterPort = clusterPort;
    }
    
    public String getClusterDomainName() {
        return clusterDomainName;
    }
    
    public void setClusterDomainName(String clusterDomainName) {
        this.clusterDomainName = clusterDomainName;
    }
    
    public int getClusterIPIntern() {
        return clusterIPIntern;
    }

    public void setClusterIPIntern(int clusterIPIntern) {
        this.clusterIPIntern = clusterIPIntern;
    }

    @Override
    public boolean equals(Object arg0) {
        if (!(arg0 instanceof PLvsClusterAddr)) {
            return false;
        }
        PLvsClusterAddr oth = (PLvsClusterAddr)arg0;
        // Two addresses are equal when IP, port and domain name match. clusterIPIntern is ignored,
        // so addresses that differ only there are equal.
        return this.clusterIP == oth.clusterIP && this.clusterPort == oth.clusterPort && this.clusterDomainName.equals(oth.clusterDomainName);
    }

    @Override
    public int hashCode() {
        // The hash is built from the same three fields as equals, so equal objects hash alike. For
        // example, IP 1, port 2 and a null name give 31*1+2 = 33, then 33*31+0 = 1023.
        int result = clusterIP;
        result = 31 * result + clusterPort;
        result = 31 * result + (clusterDomainName == null ? 0 : clusterDomainName.hashCode());
        return result;
    }

    @Override
    public byte[] marshall() {
        // clusterIPIntern is not pushed, so unmarshall leaves it at whatever value the object
        // already had.
        setUri(131083);
        pushInt(clusterIP);
        pushShort(clusterPort);
        pushString16(clusterDomainName);
        return super.marshall();
    }

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        clusterIP=popInt();
        clusterPort=popShort();
        clusterDomainName=popString16();
    }
    
    @Override 
    public String toString(){
    	StringBuilder sb = new StringBuilder("PLvsClusterAddr={");
    	sb.append("clusterIP=").append(clusterIP);
    	sb.append(", clusterPort=").append(clusterPort);
    	sb.append(", clusterDomainName=").append(clusterDomainName);
    	sb.append(", clusterIPIntern=").append(clusterIPIntern);
    	sb.append('}');
    	return sb.toString();
    }
}
