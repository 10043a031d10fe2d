/*
 * Holds the outcome of one permission request: the permission name, whether it was granted, and
 * whether a rationale should be shown. It is an immutable value object whose equality and hash
 * cover all three fields.
 */
package com.dianping.parrot.kit.permissions;

/**
 * 权限动作
 */
public class Permission {

    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    /**
     * The rationale flag defaults to false.
     */
    public Permission(String name, boolean granted) {
        this(name, granted, false);
    }

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Permission that = (Permission) o;

        // name must be non-null, because both equals and hashCode call methods on it directly.
        return granted == that.granted && shouldShowRequestPermissionRationale == that.shouldShowRequestPermissionRationale && name.equals(that.name);

    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // This is the usual 31-multiplier combination, so a granted permission without a rationale
        // hashes to 961 times the name hash plus 31.
        result = 31 * result + (granted ? 1 : 0);
        result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Permission{" +
                "name='" + name + '\'' +
                ", granted=" + granted +
                ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
                '}';
    }
}
