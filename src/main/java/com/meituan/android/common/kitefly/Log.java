/*
 * Holds one log record, filled through the nested Builder; build() copies each builder field into
 * the public fields, which KiteFly, LogCacher and LogConvertor read directly.
 */
package com.meituan.android.common.kitefly;

import java.util.Map;

/**
 * One log record: the text (log), its type (tag), creation time (ts), how it is sent (status:
 * 0 cached and batched, 1 cached only, 2 sent at once), the report channel, the reporter's
 * token and optional extra fields.
 */
public class Log {
    public String log;
    public String tag;
    public long ts;
    public int status;
    public String reportChannel;
    public String token;
    public Map<String, Object> option;

    private Log(Builder builder) {
        this.log = builder.log;
        this.tag = builder.tag;
        // A ts of zero or below becomes the current time in milliseconds, and that is the default
        // when ts() is never called, so every built record has a positive creation time; ts(0) and
        // ts(-5) both give System.currentTimeMillis().
        this.ts = builder.ts > 0 ? builder.ts : System.currentTimeMillis();
        this.status = builder.status;
        this.reportChannel = builder.reportChannel;
        this.token = builder.token;
        this.option = builder.option;
    }

    @Override
    public String toString() {
        // The token is left out of this text.
        return "Log{tag=" + tag + ", ts=" + ts + ", status=" + status + ", channel=" + reportChannel
                + ", log=" + log + ", option=" + option + "}";
    }

    public static class Builder {
        private final String log;
        private String tag;
        private long ts;
        private int status;
        private String reportChannel;
        private String token;
        private Map<String, Object> option;

        /**
         * Only the text is fixed here; status stays 0 unless status() is called, and tag, channel,
         * token and option stay null.
         */
        public Builder(String log) {
            this.log = log;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder ts(long ts) {
            this.ts = ts;
            return this;
        }

        public Builder status(int status) {
            this.status = status;
            return this;
        }

        public Builder reportChannel(String reportChannel) {
            this.reportChannel = reportChannel;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder optional(Map<String, Object> option) {
            // The map is stored as given, so later changes to it show in the built record.
            this.option = option;
            return this;
        }

        public Log build() {
            return new Log(this);
        }
    }
}
