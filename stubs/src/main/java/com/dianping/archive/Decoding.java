// The binary archive format of the app's business API: a model that reads its members from an archive.
package com.dianping.archive;

/**
 * Implemented by models. decode reads member hashes with {@link Unarchiver#readMemberHash16()}
 * until it returns 0 (the end of the object), reading each known member's value and skipping
 * others with {@link Unarchiver#skipAnyObject()}.
 */
public interface Decoding {

    void decode(Unarchiver unarchiver) throws ArchiveException;
}
