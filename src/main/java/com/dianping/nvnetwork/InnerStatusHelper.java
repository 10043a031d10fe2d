/*
 * Builds a per-request trace string, kept in a static concurrent map keyed by request id. status()
 * returns the existing InnerStatus for an id or creates one, and free() drops it. Entries stay in
 * the map until free() is called for that id. Each InnerStatus method appends one short tagged
 * token ending in "|": event tokens get an "mm:ss:SSS" timestamp, coded tokens get the int.
 * getString() returns everything appended so far.
 */
package com.dianping.nvnetwork;

import com.dianping.nvnetwork.tunnel2.SharkTunnelConnection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class InnerStatusHelper {

	private static ConcurrentHashMap<String, InnerStatus> inner = new ConcurrentHashMap<String, InnerStatus>();

	/**
	 * The class lock makes check-then-put atomic, so two threads asking for a new id at the same
	 * moment get the same instance.
	 */
	public synchronized static InnerStatus status(String reqId) {

		if (!inner.containsKey(reqId) || inner.get(reqId) == null) {
			inner.put(reqId, new InnerStatus(reqId));
		}
		return inner.get(reqId);
	}

	/**
	 * Not synchronized. A status() call for the same id after this starts a fresh, empty trace.
	 */
	public static void free(String reqId) {
		inner.remove(reqId);
	}

	public static class InnerStatus {

		/**
		 * Only minutes, seconds and milliseconds are kept, so stamps repeat every hour; for
		 * example 10:12:05.042 is written as "12:05:042".
		 */
		private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss:SSS");

		/**
		 * Every method returns this, so calls can be chained and each token lands in call order.
		 */
		private StringBuffer buffer = new StringBuffer();

		private final String regId;

		public InnerStatus(String regId) {
			super();
			this.regId = regId;
		}

		/**
		 * Writes the key followed by the current time, e.g. cipSend() at 12:05.042 adds
		 * "cs12:05:042|".
		 */
		private void append(String key) {
			String time = time();
			try {
				buffer.append(key).append(time).append("|");
			} catch (Throwable e) {
			}
		}

		/**
		 * Writes the key followed by the number instead of a time, e.g. errorCode(-151) adds
		 * "ec-151|".
		 */
		private void append(String key, int code) {
			try {
				buffer.append(key).append(code).append("|");
			} catch (Throwable e) {
			}
		}

		public InnerStatus cipSend() {
			append("cs");
			return this;
		}

		public InnerStatus tcpWrite() {
			append("tw");
			return this;
		}

		public InnerStatus tcpSend() {
			append("ts");
			return this;
		}

		/**
		 * Records the IP exactly as passed, with no timestamp and no exception guard.
		 */
		public InnerStatus ipCon(String ip) {
			buffer.append("cn");
			buffer.append(ip);
			buffer.append("|");
			return this;
		}

		public InnerStatus ack(boolean arrived) {
			append(arrived ? "td" : "tu");
			return this;
		}

		public InnerStatus tcpFin() {
			append("tf");
			return this;
		}

		public InnerStatus httpSend() {
			append("hs");
			return this;
		}

		public InnerStatus httpFin() {
			append("hf");
			return this;
		}

		public InnerStatus errorCode(int code) {
			append("ec", code);
			return this;
		}

		public InnerStatus statusCode(int code) {
			append("sc", code);
			return this;
		}

		public InnerStatus ackCode(int code) {
			// A code of 1 is skipped, so only other ack codes show up as "ac" tokens.
			if (code != 1) {
				append("ac", code);
			}
			return this;
		}

		public InnerStatus retry(int code) {
			append("ft", code);
			return this;
		}

		/**
		 * Produces one token listing every connection as "*ip_score", e.g. "iv*a_3*b_5|" for two
		 * connections. If anything throws, the text written so far stays and the closing "|" may
		 * be missing.
		 */
		public InnerStatus iv(List<SharkTunnelConnection> list) {
			try {
				buffer.append("iv");
				// Locks on the list itself while iterating, so other code that changes it under
				// the same lock cannot interleave.
				synchronized (list) {
					for (SharkTunnelConnection connection : list) {
						buffer.append("*").append(connection.getAddressIp())
								.append("_").append(connection.score());
					}
				}
				buffer.append("|");
			} catch (Throwable e) {
			}
			return this;

		}

		public InnerStatus subTunnel(int tunnel) {
			append("st", tunnel);
			return this;
		}

		public String getString() {
			return buffer.toString();
		}

		public String time() {
			return formatter.format(new Date());
		}
	}

}
