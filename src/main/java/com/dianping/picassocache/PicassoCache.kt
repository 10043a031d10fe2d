/*
 * Caches named JS sources and group-to-file-name lists in DPCache and falls back to copies bundled
 * in the app's assets when the cached entry predates the bundled package. Reads go through
 * getJsModel and getJsNameArrayForGroup, which compare each cached entry's app version and
 * timestamp against the asset time record and the asset hash and group indexes, then write the
 * chosen asset copy back to the cache. headerForParam reports the hash held for each requested
 * name, and getJSMapFromJSArray stores the returned contents and fills any gaps from the cache.
 * Asset indexes, build time and app version are loaded lazily once into object fields, so init
 * must run first. Binary resources live separately in the GPCache JS_RESOURCE bucket.
 */
package com.dianping.picassocache

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.dianping.archive.DPObject
import com.dianping.cache.DPCache
import com.dianping.gryphon.GPCache
import com.dianping.gryphon.GPCacheBucket
import com.dianping.gryphon.GPCacheWrapper
import com.dianping.picassocache.model.JSFileBean
import com.dianping.picassocache.model.JSFileGroup
import com.dianping.picassocache.model.JSGroupNames
import com.dianping.util.FileUtils
import java.io.IOException
import java.io.InputStream
import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object PicassoCache {

    /**
     * Category for single JS entries in DPCache; the same string is also the request header key.
     */
    private const val JS_FILE_CATEGORY = "picasso"
    private const val JS_GROUP_CATEGORY = "picasso_group_new"

    private const val TIME_RECORD_FILE = "time_record.txt"
    private const val HASH_TO_JS_FILE = "hashtojs.txt"
    private const val GROUP_INDEX_FILE = "groupindex.txt"

    /**
     * Holds only the application context set by init; while it is null, asset reads return null
     * and the app version stays unresolved.
     */
    var context: Context? = null

    /**
     * Lazily filled from the hash asset: JS name to bundled hashcode.
     */
    private var buildInNameVersionMap: MutableMap<String, String>? = null
    private var buildInGroupFilesMapping: MutableMap<String, Set<String>>? = null
    /**
     * -1 means not yet read; after the first read it holds the asset time or 0.
     */
    private var buildInTime = -1L
    private var appVersion = -1

    /**
     * DPCache and GPCacheWrapper are initialised around storing the context, and every other call
     * here relies on this having run.
     */
    fun init(context: Context) {
        DPCache.init(context)
        PicassoCache.context = context.applicationContext
        GPCacheWrapper.init(PicassoCache.context)
    }

    /**
     * 根据传入的params生成请求的header
     * @param params jsGroup不为空时按分组生成，否则jsName不为空时按单个js生成，否则按jsArray生成
     * @return 请求的header，key为picasso，值的格式为name1:hashcode1|name2:hashcode2|...，按分组生成时末尾追加;jsGroup
     */
    fun headerForParam(params: PicassoCacheParameters): HashMap<String, String> {
        // Empty or null jsArray together with empty group and name returns early, so the later
        // branches always have at least one name to format.
        if (TextUtils.isEmpty(params.jsGroup) && TextUtils.isEmpty(params.jsName) && (params.jsArray == null || params.jsArray!!.isEmpty())) {
            Log.e("PicassoCache", "params error")
            return HashMap()
        }

        val sb = StringBuilder()
        // Group mode example: group g with cached a (hash h1) and uncached b gives "a:h1|b:0;g"; a
        // group with no known names gives ";g".
        if (!TextUtils.isEmpty(params.jsGroup)) {
            getJsNameArrayForGroup(params.jsGroup)?.takeIf { it.isNotEmpty() }?.let { names ->
                names.forEach {
                    val jsFileBean = getJsModel(it)
                    sb.append(it).append(":").append(jsFileBean?.hashCode ?: "0").append("|")
                }
                // Drops the trailing "|"; takeIf guarantees at least one name was appended.
                sb.deleteCharAt(sb.length - 1)
            }
            sb.append(";" + params.jsGroup)
        } else {
            // A non-empty jsName takes priority over jsArray, giving a one-element list.
            val jsArray: Array<String>? = if (!TextUtils.isEmpty(params.jsName)) {
                arrayOf(params.jsName!!)
            } else {
                params.jsArray
            }
            if (jsArray == null) {
                throw NullPointerException()
            }

            // Names with no cached or bundled model are sent with hash 0.
            for (jsName in jsArray) {
                sb.append(jsName).append(":")
                val jsModel = getJsModel(jsName)
                if (jsModel != null) {
                    sb.append(jsModel.hashCode)
                } else {
                    sb.append("0")
                }
                sb.append("|")
            }
            sb.deleteCharAt(sb.length - 1)
        }

        val headers = HashMap<String, String>()
        headers[JS_FILE_CATEGORY] = sb.toString()
        return headers
    }

    /**
     * @param params <code>jsGroup</code>不为空，则忽略<code>jsName</code>和<code>jsArray</code>； <code>jsGroup</code>为空，<code>jsName</code>不为空，则忽略<code>jsArray</code>；
     *               <code>jsGroup</code>为空，<code>jsName</code>为空，<code>jsArray</code>不为空，则按<code>jsArray</code>的内容处理。
     * @param js js内容
     * @param deleteGroupFiles 为true时不沿用缓存中该分组已有的文件名
     * @return key为js名称，value为js内容
     */
    fun getJSMapFromJSArray(params: PicassoCacheParameters, js: Array<PicassoJSContent>?, deleteGroupFiles: Boolean = false): HashMap<String, String> {
        if (TextUtils.isEmpty(params.jsGroup) && TextUtils.isEmpty(params.jsName) && (params.jsArray == null || params.jsArray!!.isEmpty())) {
            Log.e("PicassoCache", "params error")
            return HashMap()
        }

        val jsMap = HashMap<String, String>()

        // nameList collects the group's file names to persist; jsArrayList holds requested names
        // not yet received, so leftovers are later read from the cache.
        val nameList = ArrayList<String>()
        val jsArrayList = ArrayList<String>()
        if (!TextUtils.isEmpty(params.jsGroup)) {
            // With deleteGroupFiles set, the stored group list is replaced by only the names
            // received now rather than merged with the old ones.
            if (!deleteGroupFiles) getJsNameArrayForGroup(params.jsGroup)?.takeIf { it.isNotEmpty() }?.also { nameList.addAll(it) }
        } else if (!TextUtils.isEmpty(params.jsName)) {
            jsArrayList.add(params.jsName!!)
        } else {
            // Duplicate names in jsArray are collapsed.
            params.jsArray?.forEach {
                if (!jsArrayList.contains(it)) {
                    jsArrayList.add(it)
                }
            }
        }
        if (js != null) {
            js.forEach { jsContent ->
                if (!TextUtils.isEmpty(jsContent.name) && (!TextUtils.isEmpty(params.jsGroup) || jsArrayList.contains(jsContent.name!!))) {
                    val name = jsContent.name!!
                    val hashcode = jsContent.hashcode
                    // Content may arrive whole or split into chunks, which are joined in order.
                    val content = stringFor64(jsContent.content, jsContent.contentList)
                    // Non-empty content is stored and returned; empty content falls back to
                    // whatever getJsModel resolves for that name, and the name is still counted as
                    // received.
                    if (!TextUtils.isEmpty(content)) {
                        PicassoJsModel().also {
                            it.name = name
                            it.hashCode = hashcode
                            it.content = content
                            // updateJsModel stores nothing if the hashcode is empty, though the
                            // content is still returned in jsMap.
                            updateJsModel(it)
                        }
                        jsMap[name] = content
                    } else {
                        getJsModel(name)?.also { jsMap[name] = it.content!! }
                    }
                    if (!nameList.contains(name)) {
                        nameList.add(name)
                    }
                    jsArrayList.remove(name)
                }
            }
            // 将分组对应的文件名写入缓存
            if (!TextUtils.isEmpty(params.jsGroup)) updateGroupCache(params.jsGroup!!, nameList.toTypedArray())
        } else if (!TextUtils.isEmpty(params.jsGroup)) {
            // Without received content, group mode returns every group file that resolves through
            // getJsModel.
            getJsNameArrayForGroup(params.jsGroup!!)?.forEach {
                getJsModel(it)?.also { jsModel ->
                    jsMap[jsModel.name!!] = jsModel.content!!
                }
            }
        }

        // Requested names that were not received are served from the cache; names with no cached
        // or bundled copy are absent from the result.
        jsArrayList.forEach {
            getJsModel(it)?.also { jsModel ->
                jsMap[jsModel.name!!] = jsModel.content!!
            }
        }

        return jsMap
    }

    public fun getJsModel(name: String?): PicassoJsModel? {
        if (name == null) return null
        // The asset copy wins when nothing is cached, or when the cached entry is from another app
        // version or not newer than the build time, the name is in the hash index, and the cached
        // hash differs from the bundled one.
        val newestVersionJsFileBean = getJsModelFromDPCache(name)
        return if (newestVersionJsFileBean == null || (newestVersionJsFileBean.appVersion != getAppVersion() || newestVersionJsFileBean.time <= getBuildInTime()) &&
                getBuildInJsInfoMap().contains(name) && !TextUtils.equals(newestVersionJsFileBean.hashcode, getBuildInJsInfoMap()[name])) {
                // 若DPCache中数据为预置包更新前的，需要优先从assert查询
                val buildInJsModel = (getJsModelFromAsserts(name) ?: return null)
                // The asset copy is written back, stamped with the current time and app version,
                // before it is returned.
                PicassoJsModel().also {
                    it.name = buildInJsModel.name
                    it.hashCode = buildInJsModel.hashcode
                    it.content = buildInJsModel.content
                    PicassoCache.updateJsModel(it)
                }
            } else {
                PicassoJsModel().also {
                    it.name = newestVersionJsFileBean.name
                    it.hashCode = newestVersionJsFileBean.hashcode
                    it.content = newestVersionJsFileBean.content
                }
            }
    }

    public fun updateJsModel(jsModel: PicassoJsModel?) {
        jsModel ?: return
        if (TextUtils.isEmpty(jsModel.name) || TextUtils.isEmpty(jsModel.hashCode) || TextUtils.isEmpty(jsModel.content)) return
        // Each write replaces the whole entry with a single-file group, so getJsModelFromDPCache
        // reads back just this version.
        val array = JSFileGroup(jsModel.name!!, arrayListOf(JSFileBean(jsModel.name!!, jsModel.hashCode!!, System.currentTimeMillis(), jsModel.content!!, getAppVersion())))
        DPCache.getInstance().put(jsModel.name, JS_FILE_CATEGORY, array.toDPObject(), 31539600000L, false)
    }

    public fun deleteJsModel(name: String?, hashcode: String?) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(hashcode)) return
        // Only removes the entry when its resolved hash equals the given hash; getJsModel may
        // first rewrite it from assets.
        val js = getJsModel(name) ?: return
        if (TextUtils.equals(hashcode, js.hashCode)) {
            DPCache.getInstance().remove(js.name, JS_FILE_CATEGORY, 31539600000L)
        }
    }

    public fun getJsNameArrayForGroup(groupName: String?): Array<String>? {
        if (groupName == null) return null
        val jsGroup = getGroupMappingFromDPCache(groupName)
        // 缓存storage中，并且该数据是本版本更新后的获取该版本的数据，或者是是版本更新前，但是预置包中找不到该group对应的缓存数据，返回当前数据
        return if (jsGroup != null && ((jsGroup.appVersion == getAppVersion() && jsGroup.time > getBuildInTime()) || !getBuildInGroupMapping().contains(groupName)
                        // 若版本更新前的，但是预置包中有对应group的数据且与当前缓存数据一致，则返回当前数据
                        || jsGroup.names.contentEquals((getBuildInGroupMapping()[groupName] ?: mutableSetOf()).toTypedArray()))) {
            jsGroup.names
        } else {
            // 本地storage查询不到缓存，查询预置包的缓存（此时预置包的缓存与storage中的缓存数据不一致，版本更新前应优先读取assert中的数据）
            // 同时更新storage
            (getGroupMappingFromAssert(groupName) ?: return null).also { PicassoCache.updateGroupCache(groupName, it.names) }.names
        }
    }

    /**
     * 更新js文件分组对应关系
     */
    public fun updateGroupCache(groupName: String?, names: Array<String>?) {
        // Empty lists are ignored, so a group entry can never be cleared through this method.
        if (TextUtils.isEmpty(groupName) || names == null || names.isEmpty()) return
        DPCache.getInstance().put(groupName, JS_GROUP_CATEGORY, JSGroupNames(names, System.currentTimeMillis(), getAppVersion()).toDPObject(), 31539600000L, false)
    }

    public fun deleteGroup(groupName: String) {
        DPCache.getInstance().remove(groupName, JS_GROUP_CATEGORY, 31539600000L)
    }

    /**
     * 记录预置包中的js对应的hashCode
     */
    fun getBuildInJsInfoMap(): Map<String, String> {
        if (buildInNameVersionMap == null) {
            // The map is assigned before parsing, so the asset is read at most once, and a missing
            // file leaves it permanently empty.
            buildInNameVersionMap = LinkedHashMap()
            val hashToJs = getFromAssets(HASH_TO_JS_FILE)
            if (hashToJs != null) {
                val hash2JSJson = JSONObject(hashToJs)
                val keyIt = hash2JSJson.keys()
                while (keyIt.hasNext()) {
                    val key = keyIt.next()
                    val tempValue = hash2JSJson.optString(key)
                    buildInNameVersionMap!![key] = tempValue
                }
            }
        }
        return buildInNameVersionMap!!
    }

    /**
     * 预置包中的js对应的所有分组关系
     */
    fun getBuildInGroupMapping(): Map<String, Set<String>> {
        if (buildInGroupFilesMapping == null) {
            // Bundled group names keep their JSON order in a LinkedHashSet, which the ordered
            // comparison in getJsNameArrayForGroup depends on.
            buildInGroupFilesMapping = LinkedHashMap()
            val groupIndexInfo = getFromAssets(GROUP_INDEX_FILE)
            if (groupIndexInfo != null) {
                val groupIndexJson = JSONObject(groupIndexInfo)
                val groupNameIt = groupIndexJson.keys()
                while (groupNameIt.hasNext()) {
                    val groupName = groupNameIt.next()
                    val jsArray: JSONArray = groupIndexJson.optJSONArray(groupName)
                    val names = mutableSetOf<String>()
                    for (i in 0 until jsArray.length()) {
                        names.add(jsArray.optString(i))
                    }
                    buildInGroupFilesMapping!![groupName] = names
                }
            }
        }
        return buildInGroupFilesMapping!!
    }

    fun getAllJSNames(): ArrayList<String> {
        return getCacheNames(JS_FILE_CATEGORY, "name")
    }

    fun getAllGroupNames(): ArrayList<String> {
        return getCacheNames(JS_GROUP_CATEGORY, "names")
    }

    /**
     * Decodes every file in the category and collects the string under key, skipping files where
     * it is null.
     */
    private fun getCacheNames(category: String, key: String): ArrayList<String> {
        val arr = ArrayList<String>()
        DPCache.getInstance().getFilesByCategory(category, 31539600000L)?.forEach { dpFile ->
            (FileUtils.getParcelable(dpFile, DPObject.CREATOR).getString(key))?.also { arr.add(it) }
        }
        return arr
    }

    /**
     * 获取预置包中记录的生成时间
     */
    private fun getBuildInTime(): Long {
        if (buildInTime < 0) {
            val timeRecord = getFromAssets(TIME_RECORD_FILE)
            // Set to 0 before parsing so a missing or non-numeric record ("abc" gives 0) is not
            // re-read; "12345" gives 12345.
            buildInTime = 0
            if (timeRecord != null && !TextUtils.isEmpty(timeRecord)) {
                buildInTime = try {
                    timeRecord.toLong()
                } catch (ex: NumberFormatException) {
                    0
                }
            }
        }
        return buildInTime
    }

    private fun getAppVersion(): Int {
        if (appVersion == -1) {
            // Stays -1 while context is null, so the lookup is retried on the next call.
            appVersion = context?.let { it.packageManager?.getPackageInfo(it.packageName, 0)?.versionCode } ?: -1
        }
        return appVersion
    }

    /**
     * 从dp缓存中获取的js所在的最新版本的数据
     */
    private fun getJsModelFromDPCache(name: String): JSFileBean? {
        val dpObject = DPCache.getInstance().getParcelable(name, JS_FILE_CATEGORY, 31539600000L, false, DPObject.CREATOR) ?: return null
        if (TextUtils.isEmpty(dpObject.getString("name"))) {
            // 缓存中的数据缺少name时视为无效
            return null
        }
        val jsFileGroup = JSFileGroup(dpObject)
        // The last bean in the stored list is taken as the newest version.
        return if (jsFileGroup.jsFiles.isNotEmpty()) {
            jsFileGroup.jsFiles.last()
        } else null
    }

    /**
     * 从Assert目录中获取js对应的数据
     */
    private fun getJsModelFromAsserts(name: String): JSFileBean? {
        // Needs both a hash entry and an asset file named exactly as the JS name; the copy gets
        // the build time and current app version.
        val version = getBuildInJsInfoMap()[name] ?: return null
        val content = getFromAssets(name) ?: return null
        return JSFileBean(name, version, getBuildInTime(), content, getAppVersion())
    }

    /**
     * 根据group在DPCache中获取对应的js名称数组
     */
    private fun getGroupMappingFromDPCache(groupName: String): JSGroupNames? {
        return DPCache.getInstance().getParcelable(groupName, JS_GROUP_CATEGORY, 31539600000L, false, DPObject.CREATOR)?.let {
            JSGroupNames(it)
        }
    }

    /**
     * 根据group从assert目录中获取js名称数组
     */
    private fun getGroupMappingFromAssert(groupName: String): JSGroupNames? {
        val nameSet = getBuildInGroupMapping()[groupName] ?: return null
        val names = nameSet.toTypedArray()
        val buildInTime = getBuildInTime()
        val appVersion = getAppVersion()
        return JSGroupNames(names, buildInTime, appVersion)
    }

    /**
     * 从Asserts中获取文件内容
     */
    public fun getFromAssets(fileName: String): String? {
        var result: String? = null
        // Returns null when there is no context or the file cannot be opened or read; bytes are
        // decoded as UTF-8.
        context?.let { context ->
            var inputStream: InputStream? = null
            try {
                inputStream = context.assets.open(fileName)
                val buffer = inputStream.readBytes()
                result = String(buffer, Charsets.UTF_8)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }

    /**
     * Clears both JS and group categories but not the GPCache resources.
     */
    fun clearCache() {
        DPCache.getInstance().clearByCategory(JS_FILE_CATEGORY)
        DPCache.getInstance().clearByCategory(JS_GROUP_CATEGORY)
    }

    fun stringFor64(data: String?, dataArray: Array<String>?): String {
        // A non-empty data string wins; otherwise chunks are joined, e.g. null with ["ab","cd"]
        // gives "abcd".
        return when {
            !TextUtils.isEmpty(data) -> data!!
            dataArray.isNullOrEmpty() -> ""
            else -> {
                val sBuilder = StringBuilder()
                dataArray?.forEach {
                    sBuilder.append(it)
                }
                sBuilder.toString()
            }
        }
    }

    fun clearResource() {
        jsResourceCache().clearAll()
    }

    fun updateResourceData(key: String?, bs: ByteArray?) {
        // Empty keys and null bytes are ignored; an empty byte array is still stored.
        if (key == null || key == "" || bs == null) {
            return
        }
        jsResourceCache().setDataForKey(bs, key)
    }

    fun isResourceExists(key: String?): Boolean {
        if (key == null || key == "") {
            return false
        }
        return jsResourceCache().existsWithKey(key)
    }

    private fun jsResourceCache(): GPCache {
        return GPCacheWrapper.getInstance(GPCacheBucket.JS_RESOURCE)
    }
}
