/*
 * Holds one cached script entry (name, time, content, hashcode, appVersion) and converts it to and
 * from a DPObject archive. The DPObject constructor and toDPObject use the same five keys, so a
 * bean written by toDPObject can be rebuilt by that constructor.
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject

class JSFileBean {
    var name: String? = null
    var time: Long = 0
    var content: String? = null
    var hashcode: String? = null
    var appVersion: Int = 0

    constructor(dpObject: DPObject) {
        name = dpObject.getString("name")
        time = dpObject.getLong("time")
        content = dpObject.getString("content")
        hashcode = dpObject.getString("hashcode")
        appVersion = dpObject.getInt("appVersion")
    }

    constructor(name: String, hashcode: String, time: Long, content: String?, appVersion: Int) {
        this.name = name
        this.time = time
        this.content = content
        this.hashcode = hashcode
        this.appVersion = appVersion
    }

    /**
     * Keys are written in a different order than they are read, but only the key names have to
     * match.
     */
    fun toDPObject(): DPObject {
        return DPObject().edit()
                .putString("name", name)
                .putLong("time", time)
                .putString("hashcode", hashcode)
                .putString("content", content)
                .putInt("appVersion", appVersion)
                .generate()
    }
}
