package com.dianping.jscore.model;

/**
 * A model that reads its members from an archived script value.
 */
public interface Decoding {

    void decode(Unarchived unarchived) throws ArchiveException;
}
