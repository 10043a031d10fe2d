package com.dianping.monitor;

/**
 * Records one network or business call per pv: time (0 for now), command, network type, tunnel,
 * status code, bytes sent and received, and response time in ms. pv3 adds the server IP and pv4
 * an extra text; the last int of the longer forms is the sampling rate in percent.
 */
public interface MonitorService {

    void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime);

    void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip);

    void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, int samplingRate);

    void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extra);

    void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extra, int samplingRate);

    /**
     * The command a URL is recorded under: host and path, without scheme and query.
     */
    String getCommand(String url);
}
