/*
 * Groups script beans under a name and stores the group as a DPObject whose "jsFiles" array holds
 * each bean's own DPObject. The DPObject constructor reads that array back into beans and
 * toDPObject writes it, so the two mirror each other.
 */
package com.dianping.picassocache.model

import com.dianping.archive.DPObject

class JSFileGroup {
    var name: String? = null
    var jsFiles: ArrayList<JSFileBean> = arrayListOf()

    constructor(dpObject: DPObject) {
        name = dpObject.getString("name")
        jsFiles = ArrayList()
        val files = dpObject.getArray("jsFiles")
        // A missing or empty array leaves jsFiles empty.
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                jsFiles.add(JSFileBean(file))
            }
        }
    }

    constructor(name: String, jsFiles: ArrayList<JSFileBean>) {
        this.name = name
        // The caller's list is kept as is, so later changes to it show up in this group.
        this.jsFiles = jsFiles
    }

    constructor(n: String) {
        this.name = n
        this.jsFiles = ArrayList()
    }

    /**
     * Clears the list first, so after this call the group holds only the given bean.
     */
    fun addJSFile(jsFileBean: JSFileBean) {
        this.jsFiles.clear()
        jsFiles.add(jsFileBean)
    }

    fun toDPObject(): DPObject {
        val files = ArrayList<DPObject>()
        for (jsFileBean in jsFiles) {
            files.add(jsFileBean.toDPObject())
        }
        return DPObject().edit()
                .putString("name", name)
                .putArray("jsFiles", files.toTypedArray())
                .generate()
    }
}
