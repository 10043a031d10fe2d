// Stand-in for the SDK's small ORM library: a database failure.
package com.sankuai.xm.base.tinyorm;

public class DBException extends RuntimeException {
    public DBException(String message) {
        super(message);
    }

    public DBException(Throwable cause) {
        super(cause);
    }
}
