// Stand-in for the Shield framework's expose scopes: exposed on its first pixel or when complete.
package com.dianping.shield.entity;

public enum ExposeScope {
    PX, COMPLETE
}
