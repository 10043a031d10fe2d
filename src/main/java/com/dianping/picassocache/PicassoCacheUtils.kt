/*
 * Keeps script entries in DPCache under two categories: "picasso" stores, per name, a group
 * holding a list of file entries, and "picasso_group_new" stores, per group name, an array of
 * names. JSFileGroup, JSFileBean and JSGroupNames each build from a DPObject and turn back into
 * one with toDPObject. A write converts an object and puts it, and a read calls getParcelable and
 * rebuilds the object from the result. putSingleJS reads the stored group, replaces its files with
 * the new entry and writes it back. Lookups rebuild the group on every call and either match an
 * entry by hashcode or take the last one.
 */
package com.dianping.picassocache

import android.content.Context
import android.text.TextUtils
import com.dianping.archive.DPObject
import com.dianping.cache.DPCache
import java.io.IOException
import java.io.InputStream

@Deprecated(message = "use PicassoCache instead")
object PicassoCacheUtils {

    fun getJSListByGroup(groupName: String): Array<String>? {
        // When the lookup yields null, this returns null; the names array can still be null if the
        // stored object has no "groupName" array.
        val dpObject = DPCache.getInstance().getParcelable(groupName, "picasso_group_new",
            31539600000L, DPObject.CREATOR)
        return if (dpObject != null) JSGroupNames(dpObject).names else null
    }

    fun putJSListByGroup(groupName: String, file: JSGroupNames) {
        // Uses the same category and duration as getJSListByGroup, so that method can read back
        // what this stores.
        DPCache.getInstance().put(groupName, "picasso_group_new", file.toDPObject(), 31539600000L)
    }

    fun getJSList(name: String): List<JSFileBean> {
        // A new list is returned on each call, so changing it never touches the cached group; with
        // no cached group it is empty.
        val files: MutableList<JSFileBean> = ArrayList()
        val group = getFromCache(name)
        if (group != null) {
            files.addAll(group.jsFiles)
        }
        return files
    }

    /**
     * This is the unit stored under the "picasso" category, and getFromCache and putToCache
     * convert it to and from a DPObject.
     */
    class JSFileGroup {
        var name: String?
        var jsFiles: ArrayList<JSFileBean>

        // Only the most recent file is kept per group
        fun addJSFile(jsFileBean: JSFileBean) {
            // Because of this, getLastJS and the force fallback in getSingleJS both return the
            // entry passed here.
            jsFiles.clear()
            jsFiles.add(jsFileBean)
        }

        constructor(name: String, jsFiles: ArrayList<JSFileBean>) {
            this.name = name
            // Keeps the caller's list itself, not a copy, so a later addJSFile also empties and
            // refills that list.
            this.jsFiles = jsFiles
        }

        constructor(n: String) {
            name = n
            jsFiles = ArrayList()
        }

        constructor(dpObject: DPObject) {
            name = dpObject.getString("name")
            jsFiles = ArrayList()
            val files = dpObject.getArray("jsFiles")
            // A missing or empty "jsFiles" array leaves the group with no files.
            if (files != null && files.isNotEmpty()) {
                for (file in files) {
                    jsFiles.add(JSFileBean(file))
                }
            }
        }

        fun toDPObject(): DPObject {
            val files = ArrayList<DPObject>()
            for (j in jsFiles) {
                files.add(j.toDPObject())
            }
            // The keys "name" and "jsFiles" must match the ones the DPObject constructor reads, or
            // a cached group comes back without its files.
            return DPObject().edit()
                    .putString("name", name)
                    .putArray("jsFiles", files.toTypedArray())
                    .generate()
        }
    }

    fun putSingleJS(name: String, file: JSFileBean) {
        // With no usable cached group, a new empty one is created, so the first put for a name
        // still succeeds.
        val group = getFromCache(name) ?: JSFileGroup(name)
        group.addJSFile(file)
        putToCache(name, group)
    }

    fun getSingleJS(name: String?, hashcode: String?, force: Boolean): String? {
        // Without force a hashcode is required. With force, a missing or unmatched hashcode falls
        // back to the last entry. For example, force=false with hashcode "" gives null, and
        // force=true with hashcode null and one stored entry gives that entry's text.
        if (TextUtils.isEmpty(name)
         || !force && TextUtils.isEmpty(hashcode)) {
            return null
        }
        // The isEmpty check above excludes null, so name!! cannot throw here.
        val group = getFromCache(name!!)
        if (group != null) {
            val files = group.jsFiles
            if (!TextUtils.isEmpty(hashcode)) {
                for (j in files) {
                    if (TextUtils.equals(hashcode, j.hashcode)) {
                        // A match whose content and contentList are both empty gives "" here, not
                        // null.
                        return stringFor64(j.content, j.contentList)
                    }
                }
            }
            if (force && files.size > 0) {
                return stringFor64(files[files.size - 1].content, files[files.size - 1].contentList)
            }
        }
        return null
    }

    /**
     * Unlike getSingleJS, an empty hashcode is not rejected; it only matches an entry whose
     * hashcode equals it.
     */
    fun getSingleJsFileBean(name: String, hashcode: String): JSFileBean? {
        val group = getFromCache(name) ?: return null
        val files = group.jsFiles
        for (j in files) {
            if (TextUtils.equals(hashcode, j.hashcode)) {
                return j
            }
        }
        return null
    }

    fun getLastJS(name: String): JSFileBean? {
        val group = getFromCache(name)
        if (group != null) {
            val files = group.jsFiles
            if (files.size > 0) {
                return files[files.size - 1]
            }
        }
        return null
    }

    private fun getFromCache(name: String): JSFileGroup? {
        val dpObject = DPCache.getInstance().getParcelable(name, "picasso", 31539600000L, DPObject.CREATOR)
        // An object without a non-empty "name" counts as absent, so the getters return null or
        // empty and putSingleJS starts a new group.
        return if (dpObject == null || TextUtils.isEmpty(dpObject.getString("name"))) null else JSFileGroup(dpObject)
    }

    private fun putToCache(name: String, group: JSFileGroup) {
        DPCache.getInstance().put(name, "picasso", group.toDPObject(), 31539600000L)
    }

    /**
     * The single string wins. Only when it is null or empty are the chunks joined in array order.
     * For example, data "" with ["ab","cd"] gives "abcd", and data null with an empty array gives
     * "".
     */
    fun stringFor64(data: String?, dataArray: Array<String>?): String {
        return when {
            !TextUtils.isEmpty(data) -> data!!
            dataArray != null && dataArray.isNotEmpty() -> {
                val sb  = StringBuilder()
                for (dataString in dataArray) {
                    sb.append(dataString)
                }
                sb.toString()
            }
            else -> ""
        }
    }

    class JSFileBean {
        var name: String? = null
        var time: Long = 0
        var content: String? = null
        var contentList: Array<String>? = null


        var hashcode: String? = null
        constructor(name: String, hashcode: String, time: Long, content: String?, contentList: Array<String>?) {
            this.name = name
            this.time = time
            this.content = content
            // contentList is stored only when it has elements; otherwise the field stays null and
            // content alone carries the text.
            if (contentList != null && contentList.isNotEmpty()) {
                this.contentList = contentList
            } else {
                this.content = content
            }
            this.hashcode = hashcode
        }

        constructor(dpObject: DPObject) {
            name = dpObject.getString("name")
            time = dpObject.getLong("time")
            content = dpObject.getString("content")
            contentList = dpObject.getStringArray("contentList")
            // These field keys must match the ones toDPObject writes; getSingleJS and
            // getSingleJsFileBean match against hashcode.
            hashcode = dpObject.getString("hashcode")
        }

        fun toDPObject(): DPObject {
            return DPObject().edit()
                    .putString("name", name)
                    .putLong("time", time)
                    .putString("hashcode", hashcode)
                    .putString("content", content)
                    .putStringArray("contentList", contentList)
                    .generate()
        }
    }

    class JSGroupNames {
        var names: Array<String>? = null

        constructor(names: Array<String>) {
            this.names = names
        }

        constructor(dpObject: DPObject) {
            // Reads the same "groupName" key that toDPObject writes.
            names = dpObject.getStringArray("groupName")
        }

        fun toDPObject(): DPObject {
            return DPObject().edit()
                    .putStringArray("groupName", names)
                    .generate()
        }
    }

    /**
     * Any failure, such as a missing asset, is printed and "" is returned, so callers cannot tell
     * it apart from an empty file.
     */
    fun getFromAssets(context: Context, fileName: String): String {
        var result = ""
        var assetInputStream: InputStream? = null
        try {
            val resources = context.resources
            assetInputStream = resources.assets.open(fileName)
            //将文件中的全部数据读取到字节数组中
            val buffer = assetInputStream.readBytes()
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            result = String(buffer)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                // Closing here in finally releases the stream even when reading throws; close
                // errors are only printed.
                assetInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }

    fun clearCache() {
        // Clears both categories, so stored groups and group name lists are dropped together.
        DPCache.getInstance().clearByCategory("picasso")
        DPCache.getInstance().clearByCategory("picasso_group_new")
    }
}
