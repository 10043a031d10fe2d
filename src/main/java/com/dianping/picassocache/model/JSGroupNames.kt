/*
 * Keeps a list of group names together with a time and appVersion, saved to and read from a
 * DPObject. The names are stored under the key "groupName", which both the constructor and
 * toDPObject use.
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject

class JSGroupNames {
    var names: Array<String>? = null
    var time: Long = 0
    var appVersion: Int = 0

    constructor(dpObject: DPObject) {
        names = dpObject.getStringArray("groupName")
        time = dpObject.getLong("time")
        appVersion = dpObject.getInt("appVersion")
    }

    constructor(names: Array<String>, time: Long, appVersion: Int) {
        this.names = names
        this.time = time
        this.appVersion = appVersion
    }

    fun toDPObject(): DPObject {
        return DPObject().edit()
                .putStringArray("groupName", names)
                .putLong("time", time)
                .putInt("appVersion", appVersion)
                .generate()
    }
}
