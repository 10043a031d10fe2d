/*
 * Holds three nullable settings: a group name, a single name and an array of names, all null by
 * default.
 */
package com.dianping.picassocache

class PicassoCacheParameters {
    var jsGroup: String? = null
    var jsName: String? = null
    var jsArray: Array<String>? = null
}
