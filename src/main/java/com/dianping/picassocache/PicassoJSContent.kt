package com.dianping.picassocache

/**
 * Holds one script's name and hashcode, plus its text as a single string or as chunks.
 */
class PicassoJSContent {
    var name: String? = null
    lateinit var hashcode: String
    var content: String? = null
    var contentList: Array<String>? = null
}
