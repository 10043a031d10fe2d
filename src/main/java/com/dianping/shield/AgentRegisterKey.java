/*
 * Value key for agent registrations: key, extraKey and namespace together identify an entry, and
 * extraKey and namespace may be null and match only null.
 */
package com.dianping.shield;

public class AgentRegisterKey {
    public String key;
    public String extraKey;
    public String namespace;

    public AgentRegisterKey(String key) {
        this.key = key;
    }

    public AgentRegisterKey(String key, String extraKey) {
        this.key = key;
        this.extraKey = extraKey;
    }

    public AgentRegisterKey(String key, String extraKey, String nameSpace) {
        this.key = key;
        this.extraKey = extraKey;
        this.namespace = nameSpace;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AgentRegisterKey that = (AgentRegisterKey) o;
        // Here and in hashCode, key is used without a null check, so key must be non-null; the
        // null-safe checks cover only extraKey and namespace.
        return key.equals(that.key)
                && (extraKey != null ? extraKey.equals(that.extraKey) : that.extraKey == null)
                && (namespace != null ? namespace.equals(that.namespace) : that.namespace == null);
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        // Null parts add 0, so key "a" alone hashes to 97*31*31 = 93217.
        result = 31 * result + (extraKey != null ? extraKey.hashCode() : 0);
        result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
        return result;
    }
}
