/*
 * Singleton that passes a uuid to UUIDHelper.saveToSelf, which ignores a null context or an
 * invalid uuid.
 */
package com.meituan.uuid;

import android.content.Context;

/**
 * Stores the uuid this app uses.
 */
class UUIDSaveManager {
    private static final UUIDSaveManager INSTANCE = new UUIDSaveManager();

    static UUIDSaveManager getInstance() {
        return INSTANCE;
    }

    void saveToCurrentApp(Context context, String uuid) {
        UUIDHelper.saveToSelf(context, uuid);
    }
}
