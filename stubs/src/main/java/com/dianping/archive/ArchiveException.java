// The binary archive format of the app's business API: the checked failure for a broken or truncated archive.
package com.dianping.archive;

/**
 * Raised when archive bytes end too early or hold a value of an unexpected type.
 */
public class ArchiveException extends Exception {

    public ArchiveException(String message) {
        super(message);
    }
}
