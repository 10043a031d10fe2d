/*
 * Holds the app's badge ("red alert") state. The single instance posts one request when it is
 * created, stores each returned entry by module name in an in-memory map, and broadcasts
 * ACTION_REFRESH_RED_ALERT after changes. Parent entries carry a Depends array of leaf module
 * names. updateDependModuleRedAlert and removeDependModuleRedAlert maintain that array and, for
 * type-4 leaves, a summed count in the parent's Content. When a module is viewed, updateRedAlert
 * copies its entry into DPCache under an MD5 of the account id, and checkRedAlertByModuleName
 * shows a badge only while the remote Version is higher than that cached copy.
 */
package com.dianping.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.cache.DPCache;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.StringUtil;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The class is its own request handler, so both callbacks compare the incoming request with
 * mRedAlertRequest before doing anything.
 */
public class RedAlertManager implements FullRequestHandle<MApiRequest, MApiResponse> {

    public static final String ACTION_REFRESH_RED_ALERT = "com.dianping.merchant.action.RedAlerts";
    // 数字类型的红点
    private static final int RED_VOUCHER_NUMBER = 4;
    /**
     * Holder class: INSTANCE is built when getInstance first touches Inner, and the constructor
     * fires the first network request at that moment.
     */
    private static class Inner{
        private static final RedAlertManager INSTANCE = new RedAlertManager(DPApplication.instance().getApplicationContext());
    }
    private MApiService service;
    private final Context mContext;
    /**
     * Maps a module name to its latest entry, for both leaves and parents. It is cleared and
     * refilled on each successful response, and edited locally in between.
     */
    private HashMap<String, DPObject> remoteRedAlertHash = new HashMap<String, DPObject>();
    /**
     * Cached MD5 of the account id, used as the DPCache group. reloadRedAlertInfo blanks it so
     * that the next getUserIdMD5 call recomputes it.
     */
    private String userId = null;
    /**
     * The request in flight, or null. It is compared by reference in the callbacks, so responses
     * to any other request are ignored.
     */
    private MApiRequest mRedAlertRequest;

    private RedAlertManager(Context context){
        if (service==null){
            service = (MApiService) DPApplication.instance().getService("mapi");
        }
        this.mContext = context;
        // The fetch starts during construction, so the callbacks arrive later on an instance that
        // already exists.
        getRedAlertInfo();
    }

    public static synchronized RedAlertManager getInstance() {
        return Inner.INSTANCE;
    }

    private void getRedAlertInfo() {
        // Any pending request is aborted before a new one is posted, so at most one response is
        // acted on. The POST carries no parameters.
        if (mRedAlertRequest != null) {
            service.abort(mRedAlertRequest,this,true);
        }
        String url = "https://api.shop.example/merchant/index/reddotnew.mp";
        Uri.Builder ub = Uri.parse(url).buildUpon();
        mRedAlertRequest = BasicMApiRequest.mapiPost(ub.toString());
        service.exec(mRedAlertRequest, this);
    }

    @Override
    public void onRequestStart(MApiRequest request) {

    }

    @Override
    public void onRequestProgress(MApiRequest request, int current, int total) {

    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse result) {
        if (request == mRedAlertRequest) {
            if (result.result() instanceof DPObject) {
                DPObject[] redAlertList = ((DPObject) result.result()).getArray("ModuleDotNews");
                // These two leaves are read before clear() and re-linked under their parents once
                // the new list is stored. This keeps them across a refresh, unless the response
                // has no ModuleDotNews list.
                DPObject kehu = remoteRedAlertHash.get("客户沟通");
                DPObject zerenxiaoshou = remoteRedAlertHash.get("联系责任销售");
                remoteRedAlertHash.clear();
                if (redAlertList != null) {
                    for (DPObject redAlertObj : redAlertList) {
                        // An entry named "信封" is not stored under its own name. It becomes leaf
                        // "通知" of parent "消息中心".
                        if ("信封".equals(redAlertObj.getString("ModuleName"))) {
                            updateDependModuleRedAlert("消息中心", "通知", redAlertObj);
                        } else {
                            // String.valueOf turns a null ModuleName into the key "null".
                            remoteRedAlertHash.put(String.valueOf(redAlertObj.getString("ModuleName")), redAlertObj);
                        }
                    }
                    if (kehu != null) {
                        updateDependModuleRedAlert("消息中心", "客户沟通", kehu);
                    }
                    if (zerenxiaoshou != null) {
                        updateDependModuleRedAlert("我的", "联系责任销售", zerenxiaoshou);
                    }
                }
            }
            // The broadcast is sent even when the result is not a DPObject. The field is cleared
            // afterwards, so the next getRedAlertInfo call has nothing to abort.
            refreshAllRedAlerts();
            mRedAlertRequest = null;
        }
    }

    private void refreshAllRedAlerts() {
        Intent intent = new Intent(ACTION_REFRESH_RED_ALERT);
        this.mContext.sendBroadcast(intent);
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse result) {
        // A failure sends no broadcast, so the map keeps whatever it held before.
        if (request==mRedAlertRequest){
            mRedAlertRequest = null;
        }
    }

    /**
     * Empty titles and null objects are ignored. A put replaces any earlier entry under the same
     * title.
     */
    public void setModuleDpObject(String title, DPObject dpObject) {
        if (!TextUtils.isEmpty(title) && dpObject != null && remoteRedAlertHash != null) {
            remoteRedAlertHash.put(title, dpObject);
        }
    }

    /**
     * Detaches a leaf from its parent's Depends, then drops the leaf from both the map and
     * DPCache. Nothing happens unless both names are in the map. Example: Depends {A,B,C} minus B
     * gives {A,C}. If B was numeric and A and C are numeric leaves with Content 1 and 2, the
     * parent gets Content "3" and Type 4. If the sum is 0, Content is emptied and Type is copied
     * from the first remaining leaf.
     */
    public void removeDependModuleRedAlert(String moduleName,String moduleLeafName){
        DPObject leafDpObject = remoteRedAlertHash.get(moduleLeafName);
        if (leafDpObject != null && remoteRedAlertHash.get(moduleName) != null){
            DPObject dpObject = remoteRedAlertHash.get(moduleName);
            String[] originDepends = dpObject.getStringArray("Depends");
            String[] nowDepends = new String[originDepends.length-1];//因为要移除一个，所以减一
            for (int i=0,j=0;i<originDepends.length && j<nowDepends.length;i++){//i<origin.... && j<nowD..是为了防止原有数组中存在2个一样的Leaf，导致数组越界的问题
                if (!originDepends[i].equals(moduleLeafName)){
                    nowDepends[j++] = originDepends[i];
                }
            }
            //如果删除这个叶子模块国，现在还存在其他的叶子模块，那么将改变dpObject对象的Depends的数据
            if (nowDepends != null && nowDepends.length > 0){
                // Depends is rewritten for every leaf type. Content and Type are recomputed only
                // when the removed leaf was numeric.
                dpObject = dpObject.edit().putStringArray("Depends", nowDepends).generate();
                if (leafDpObject.getInt("Type") == RED_VOUCHER_NUMBER) {
                    // The removed leaf is still in the map here but no longer in nowDepends, so
                    // its count is excluded from the sum.
                    int depends_sum = getDependsNum(nowDepends);
                    if(depends_sum > 0) {
                        dpObject = dpObject.edit().putStringArray("Depends", nowDepends).putString("Content", String.valueOf(depends_sum)).putInt("Type", RED_VOUCHER_NUMBER).generate();
                    } else {
                        dpObject = dpObject.edit().putStringArray("Depends", nowDepends).putString("Content", "").putInt("Type", remoteRedAlertHash.get(nowDepends[0]).getInt("Type")).generate();
                    }
                }
                setModuleDpObject(moduleName, dpObject);
            } else {
                //如果删除这个叶子模块国，现在没有其他的叶子，那么将删除这个dpObject对象，连带删除子/父数据存储
                remoteRedAlertHash.remove(moduleName);
                DPCache.getInstance().remove(getUserIdMD5(),moduleName);//删除缓存
            }
            //不管是否已经有这个叶子模块了，都需要移除缓存和模块数组信息
            remoteRedAlertHash.remove(moduleLeafName);
            DPCache.getInstance().remove(getUserIdMD5(), moduleLeafName);
            refreshAllRedAlerts();
        }
    }

    /**
     * Stores the leaf, then creates or updates its parent. A new parent copies the leaf's Content
     * and Type and gets Depends {leaf}. An existing parent gets the leaf appended unless it is
     * already listed. When the leaf is numeric, the parent's Content becomes the sum over its
     * numeric leaves and its Type becomes 4. Example: parent {A}, with A holding "2", plus numeric
     * leaf B holding "3" gives Depends {A,B} and Content "5".
     */
    public void updateDependModuleRedAlert(String moduleName, String moduleLeafName, DPObject dpObject) {
        setModuleDpObject(moduleLeafName,dpObject);
        if (remoteRedAlertHash.get(moduleName) == null){
            DPObject dp = new DPObject();
            String[] depends = new String[1];
            depends[0] = moduleLeafName;
            dp = dp.edit().putStringArray("Depends", depends).putString("Content",dpObject.getString("Content")).putInt("Type", dpObject.getInt("Type")).generate();
            setModuleDpObject(moduleName,dp);
        } else {
            DPObject dp = remoteRedAlertHash.get(moduleName);
            String[] depends = dp.getStringArray("Depends");
            if (depends == null) {
                depends = new String[1];
                depends[0] = moduleLeafName;
            } else {//说明已经存在依赖项目，那么我们先跟新依赖数组，然后对Type进行判断，如果是Type=4,我们对数字进行累加，其他类型不需要处理，具体数字我们在使用的时候自己取
                String[] originDepends = depends;
                boolean existFlag = false;
                String[] newDepends = new String[originDepends.length + 1];//因为要增加一个，所以加一
                for (int i = 0; i < originDepends.length; i++){
                    newDepends[i] = originDepends[i];
                    if (originDepends[i].equals(moduleLeafName)) {
                        existFlag = true;
                    }
                }
                // When the leaf is already listed, newDepends is dropped and the original array is
                // kept, so no duplicate is added.
                if (existFlag != true) {
                    newDepends[originDepends.length] = moduleLeafName;
                    depends = newDepends;
                }
            }
            dp = dp.edit().putStringArray("Depends",depends).generate();
            if (dpObject.getInt("Type") == RED_VOUCHER_NUMBER){
                // The sum runs after the leaf was stored at the top of the method, so its new
                // Content is included.
                int depends_sum = getDependsNum(depends);
                dp = dp.edit().putString("Content", String.valueOf(depends_sum)).putInt("Type",RED_VOUCHER_NUMBER).generate();
            }
            setModuleDpObject(moduleName,dp);
        }
        refreshAllRedAlerts();
    }

    /**
     * Names missing from the hash are skipped, and every numeric Content must parse as an int.
     * For example, numeric leaves with "2" and "3" give 5.
     */
    private int getDependsNum(String[] depends) {
        int sum = 0;
        if (depends != null && depends.length != 0) {
            for (int i = 0; i < depends.length; i++) {
                DPObject leaf = remoteRedAlertHash.get(depends[i]);
                if (leaf != null && leaf.getInt("Type") == RED_VOUCHER_NUMBER) {
                    sum = sum + Integer.valueOf(leaf.getString("Content"));
                }
            }
        }
        return sum;
    }
    public void updateRedAlert(DPObject dpObject) {
        if (dpObject != null){
            updateRedAlert(dpObject.getString("ModuleName"));
        }
    }
    /**
     * Saves the current entry for clickTitle to DPCache. From then on, checkRedAlertByModuleName
     * hides the badge until a response brings a higher Version. Empty or unknown titles do
     * nothing.
     */
    public void updateRedAlert(String clickTitle) {
        if (!TextUtils.isEmpty(clickTitle) && remoteRedAlertHash.get(clickTitle) != null){
            saveRedAlertInPermanent(clickTitle, remoteRedAlertHash.get(clickTitle));
            refreshAllRedAlerts();
        }
    }

    private void saveRedAlertInPermanent(String key,DPObject dpObject) {
        if (!TextUtils.isEmpty(key) && dpObject != null) {
            // Entries are grouped by the hashed account id, so each account keeps its own seen
            // state. The lifetime is the same one getLocalInfo reads with.
            DPCache.getInstance().put(getUserIdMD5(),key,dpObject,31539600000L);
        }
    }

    private String getUserIdMD5() {
        // The hash is computed once and cached. An empty hash becomes "0".
        if(TextUtils.isEmpty(userId)) {
            String id = md5(String.valueOf(DPApplication.instance().accountService().id()));
            userId = TextUtils.isEmpty(id) ? "0" : id;
        }
        return userId;
    }

    public void reloadRedAlertInfo() {
        // The id is blanked first so the cache group follows an account change, and then the
        // badges are refetched.
        userId = "";
        getRedAlertInfo();
    }

    /**
     * Returns the entry to show for a module, or null when nothing is new. A module without
     * Depends shows when it has no cached copy or its cached Version is lower. A numeric parent
     * returns a copy whose Content is the sum of its unseen numeric leaves, or null when that sum
     * is 0. Example: leaf A with Content 2 and Version 5 (cached 5) and leaf B with Content 3 and
     * Version 7 (cached 6) give "3". Any other parent shows when any of its leaves in the map is
     * unseen.
     */
    public DPObject checkRedAlertByModuleName(String moduleName) {
        DPObject target = null;
        if (!TextUtils.isEmpty(moduleName) && remoteRedAlertHash != null && remoteRedAlertHash.get(moduleName) != null){
            target = remoteRedAlertHash.get(moduleName);
            DPObject localTarget = getLocalInfo(moduleName);
            String[] array = target.getStringArray("Depends");
            if (array != null && array.length > 0) {
                if(target.getInt("Type") == RED_VOUCHER_NUMBER) {
                    int depends_sum = 0;
                    for (int i = 0; i < array.length ; i++ ) {
                        DPObject localLeaf = getLocalInfo(String.valueOf(array[i]));
                        DPObject remoteDPObject = remoteRedAlertHash.get(String.valueOf(array[i]));
                        if (remoteDPObject == null) {
                            continue;
                        }
                        if(remoteDPObject.getInt("Type") != RED_VOUCHER_NUMBER) {
                            continue;
                        }
                        // getVersion turns missing or non-numeric versions into 0. A cached leaf
                        // whose two versions are both unparsable therefore counts as seen.
                        if (localLeaf == null || (getVersion(localLeaf.getString("Version")) < getVersion(remoteDPObject.getString("Version")))){
                            String sum = remoteDPObject.getString("Content");
                            try {
                                // Content that does not parse is logged and adds nothing.
                                depends_sum = depends_sum + Integer.valueOf(sum);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    if (target != null && depends_sum > 0) {
                        // The returned copy is not stored back, so the map keeps the server's
                        // Content.
                        target = target.edit().putString("Content", String.valueOf(depends_sum)).generate();
                        return target;
                    }
                } else {
                    boolean isRedDotAppeared = false;
                    for (int i = 0; i < array.length ; i++) {
                        DPObject localLeaf = getLocalInfo(String.valueOf(array[i]));
                        DPObject remoteDPObject = remoteRedAlertHash.get(String.valueOf(array[i]));
                        if (null == remoteDPObject) {
                            continue;
                        }
                        if (localLeaf == null || (getVersion(localLeaf.getString("Version")) < getVersion(remoteDPObject.getString("Version")))) {
                            isRedDotAppeared = true;
                        }
                    }
                    if(isRedDotAppeared) {
                        return target;
                    }
                }
            } else {
                if (localTarget == null || getVersion(localTarget.getString("Version")) < getVersion(target.getString("Version"))) {
                    return target;
                }
            }
            // Reaching this point means nothing is unseen, so null is returned.
            target = null;
        }
        return target;
    }

    private DPObject getLocalInfo(String key) {
        // Reads the copy written by saveRedAlertInPermanent, using the same account group and
        // lifetime.
        if (TextUtils.isEmpty(key)) return null;
        return DPCache.getInstance().getParcelable(getUserIdMD5(),key, 31539600000L,DPObject.CREATOR);
    }

    public static String md5(String data) {
        // Returns the hex form of the MD5 digest of the UTF-8 bytes. If hashing throws, including
        // on null data, it returns "def".
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(data.getBytes("UTF-8"));
            return StringUtil.byteArrayToHexString(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "def";
    }
    public long getVersion(String version){
        // Null or non-numeric text yields 0.
        long newLong = 0;
        try {
            newLong = Long.valueOf(version);
        } catch (Exception e){ }
        return newLong;
    }

    /**
     * 扣减红点中已点击的数量
     * @param key
     * @param num:点击的红包数量
     */
    public void uploadDbRemoteRedAlertHashAndRefresh(String key, int num) {
        // Only numeric entries change. Content drops by num, so "5" minus 2 gives "3", and a
        // result of 0 or below removes the key. No broadcast is sent here.
        DPObject objOri = remoteRedAlertHash.get(key);
        if(objOri == null) {
            return;
        }
        int type = objOri.getInt("Type");
        if(type == RED_VOUCHER_NUMBER) {
            int sum = Integer.parseInt(objOri.getString("Content"));
            sum -= num;
            DPObject newObj = objOri.edit().putString("Content", ""+sum).generate();
            if (sum <= 0) {
                remoteRedAlertHash.remove(key);
            } else {
                setModuleDpObject(key, newObj);
            }
        }
    }

    /**
     * 设置DPObject对象
     * @param key:执行任务的模块名字
     * @param type：当前模块的类型
     * @param num：当前模块需要增加的数量
     * @param stringsDepends：新增加的依赖模块的名字
     */
    public void setDbRemoteRedAlertAndRefresh(String key, int type, int num, String[] stringsDepends) {
        // A missing key gets a new entry and a broadcast. For an existing key, num is added to its
        // Content (or used alone if Content does not parse) and Type is overwritten. The new
        // Depends names go in front of the old ones, so new {X} plus old {A,B} gives {X,A,B}
        // without removing duplicates. This path sends no broadcast.
        if(remoteRedAlertHash == null || remoteRedAlertHash.get(key) == null) {
            getInstance().setModuleDpObject(key, new DPObject().edit().putInt("Type",type).
                    putString("Content", "" + num).putStringArray("Depends", stringsDepends)
                    .generate());
            refreshAllRedAlerts();
            return;
        }
        DPObject objOri = remoteRedAlertHash.get(key);
        int numInt;
        try {
            numInt = Integer.parseInt(objOri.getString("Content")) + num;
        } catch (Exception e) {
            numInt = num;
        }
        String[] stringsDependsOri = objOri.getStringArray("Depends");
        if(stringsDepends != null && stringsDepends.length > 0) {
            if(stringsDependsOri != null && stringsDependsOri.length > 0) {
                stringsDepends = Arrays.copyOf(stringsDepends, stringsDepends.length + stringsDependsOri.length);
                System.arraycopy(stringsDependsOri, 0, stringsDepends, stringsDepends.length - stringsDependsOri.length, stringsDependsOri.length);
            }
        } else {
            stringsDepends = stringsDependsOri;
        }
        setModuleDpObject(key, objOri.edit().putInt("Type", type).
                putString("Content", "" + numInt).putStringArray("Depends", stringsDepends)
                .generate());
    }

    /**
     * 清除remoteRedAlertHash数据
     */
    public void resetDbRemoteRedAlertHash(){
        remoteRedAlertHash.clear();
    }

    /**
     * 删除remoteRedAlertHash中一项
     */
    public void removeRedAlertHashByKey(String key) {
        if(remoteRedAlertHash != null && remoteRedAlertHash.size() > 0) {
            remoteRedAlertHash.remove(key);
        }
    }
}
