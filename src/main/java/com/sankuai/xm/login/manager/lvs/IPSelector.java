/*
 * Decides the order in which login server addresses are tried. A remote load asks LVSController
 * for addresses, adds configured fallback addresses not already returned, interleaves the two and
 * saves the result with a timestamp in shared preferences, under keys that depend on the
 * environment type. A local load reads that saved list back if it is at most 12 hours old and
 * gives untried entries random ranks. Either path fills MemoryAddressManager, which hands out
 * addresses in list order, marks them used, and feeds connection results into ranks, removing an
 * address that meets Address.isDelete when StateManager.isForeground is true. createInstance must
 * run before getInstance returns anything but null.
 */
package com.sankuai.xm.login.manager.lvs;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.base.IPSelectorStatisticsContext;
import com.sankuai.xm.base.util.net.NetMonitor;
import com.sankuai.xm.login.LoginLog;
import com.sankuai.xm.login.StateManager;
import com.sankuai.xm.login.proto.PAddr;
import com.sankuai.xm.login.setting.EnvType;
import com.sankuai.xm.login.setting.SettingFactory;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class IPSelector {

    /**
     * An underscore and the environment type are appended to both keys, so each environment keeps
     * its own list and timestamp.
     */
    private static final String LOGIN_ADDRESS_TIME = "ELEPHANT_SDK_ADDRESS_TIME";
    private static final String LOGIN_ADDRESS_KEY = "ELEPHANT_SDK_ADDRESS_KEY";

    // 使用保存的地址列表的有效时间
    private static final long LOGIN_ADDRESS_VALID_TIME = 12 * 3600 * 1000;

    /**
     * Replaced on every createInstance call; getInstance returns whichever instance was created
     * last.
     */
    private static IPSelector sInstance;
    private Context mContext;
    private LVSController mLVSController;
    /**
     * The asynchronous load writes this on an I/O thread; volatile makes that write visible to
     * readers on other threads.
     */
    private volatile boolean mIsFallback;

    private MemoryAddressManager mMemoryAddressManager;

    public IPSelectorStatisticsContext mIPSelectorStatisticsContext;

    /**
     * 构造方法
     * @param context 应用上下文
     */
    private IPSelector(Context context) {
        mContext = context;
        mLVSController = new LVSController(context);
        mIsFallback = false;
        mMemoryAddressManager = new MemoryAddressManager();
        //初始化IPSelector类中的IP地址使用情况统计信息
        mIPSelectorStatisticsContext = new IPSelectorStatisticsContext();
    }

    public static IPSelector createInstance(Context context) {
        sInstance = new IPSelector(context);
        return sInstance;
    }

    public static IPSelector getInstance() {
        return sInstance;
    }

    //更新IP地址使用情况统计信息
    public void notifyStateChange(int state) {
        mIPSelectorStatisticsContext.notifyStateChange(state);
    }

    //报告IP地址使用情况统计信息
    public void reportIPSelectorAddress(Address address, boolean fail) {
        mIPSelectorStatisticsContext.reportIPAddress(mContext, address, fail);
    }

    /**
     * 返回通过LVS服务获取的IP是否不可用
     * @return true 不可用，false 可用
     */
    public boolean isFallback() {
        return mIsFallback;
    }

    /**
     * loadRemoteAddressCandidates 通过LvsController请求LVS服务获取远程地址
     * 如果无法获取，则使用fallback的地址
     * @return List<Address> 远程地址
     */
    public List<Address> loadRemoteAddressCandidates() {
        // Every call resets mIsFallback and rebuilds the list from fresh rank-0 addresses, so
        // ranks and histories held by the previous in-memory addresses are replaced.
        List<PAddr> addressList = mLVSController.getAddress();
        List<PAddr> fallbackList = SettingFactory.getSetting().getFallBackIp();

        List<Address> candidates;
        mIsFallback = false;

        // With no LVS result only the configured fallback addresses are used, all marked fallback,
        // and updateLocalRecordWithTimestamp then skips saving, so the stored list and its age
        // stay as they were.
        if (addressList == null || addressList.size() == 0) {
            mIsFallback = true;
            candidates = convert(fallbackList);
            updateFallbackMark(candidates);

        } else {
            final List<Address> lvsCandidates = convert(addressList);
            final List<Address> fallbackCandidates = convert(fallbackList);
            // Fallback entries with the same ip and port as an LVS entry are removed before
            // marking, so the endpoint appears once and keeps its non-fallback status.
            filterFallback(lvsCandidates, fallbackCandidates);
            updateFallbackMark(fallbackCandidates);
            candidates = mergeLvsIPAndFallbackIP(lvsCandidates, fallbackCandidates);
        }

        updateLocalRecordWithTimestamp(candidates);
        setAddressCandidates(candidates);
        return candidates;
    }

    /**
     * 异步加载远程地址
     * @param callback 回调函数
     */
    public void loadRemoteAddressCandidates(final Object param, final Callback callback) {
        // The blocking load runs on an I/O thread and the callback is invoked on that same thread,
        // receiving param unchanged.
        ThreadPoolScheduler.getInstance().runOnIOThread(new Runnable() {
            @Override
            public void run() {
                List<Address> candidates = loadRemoteAddressCandidates();
                if (callback != null) {
                    callback.onIPResult(param, candidates);
                }
            }
        });
    }

    /**
     * 本地加载远程地址，以提高登录时的效率，不依赖远端服务
     * @return 是否加载成功
     */
    public boolean loadLocalAddressCandidates() {
        boolean result = false;

        // 记录网络
        int networkType = NetMonitor.detectNetwork(mContext);

        // 加载候选地址
        List<Address> candidates = loadLocalAddressCandidates(networkType);
        // False when nothing was stored, the stored time is more than 12 hours old, or the JSON
        // gave no entries.
        if (candidates != null && candidates.size() != 0) {

            List<Address> sortLvsIP = new ArrayList<>();
            List<Address> sortFallbackIP = new ArrayList<>();
            groupLvsIPAndFallbackIP(candidates, sortLvsIP, sortFallbackIP);

            // The maximum is taken over both groups and over non-default ranks only, so both
            // groups draw random ranks from the same range.
            int max = getMax(candidates);

            // Giving default-rank entries random ranks before sorting spreads untried addresses
            // among tried ones instead of leaving them in stored order.
            generateRandomRank(sortLvsIP, max);
            sortAddress(sortLvsIP);

            generateRandomRank(sortFallbackIP, max);
            sortAddress(sortFallbackIP);

            List<Address> resultList = mergeLvsIPAndFallbackIP(sortLvsIP, sortFallbackIP);
            if (resultList != null && resultList.size() != 0) {
                setAddressCandidates(resultList);
                result = true;
            }
        }

        return result;
    }

    /**
     * 更新本地存储的地址列表
     * @param list 地址列表
     */
    public void updateLocalRecord(List<Address> list) {
        // A null or empty list is written as an empty string, which the local loader treats as no
        // saved list. The timestamp is not touched here, so saving after a rank change does not
        // extend the 12-hour window.
        final String string = getAddressJson(list);
        final ElephantSharedPreference preference = ElephantSharedPreference.getInstance();
        final EnvType type = SettingFactory.getSetting().getType();
        final SharedPreferences.Editor editor = preference.edit();
        String addressKey = getAddressKey(type);
        editor.putString(addressKey, string);
        ElephantSharedPreference.apply(editor);
    }

    /**
     * 设置地址列表
     * @param list 地址列表
     */
    public void setAddressCandidates(List<Address> list) {
        // Every entry goes in unused, and the Address objects are wrapped, not copied, so rank
        // changes made through the manager also show in lists the caller still holds.
        LoginLog.i("Connector::setAddressCandidates => current list: "+list.toString());
        mMemoryAddressManager.fillAddress(list);
    }

    /**
     * hasAddressCandidates 是否还有地址列表
     * @return true 有
     *         false 无
     */
    public boolean hasAddressCandidates() {
        return mMemoryAddressManager.getAddressCount() > 0;
    }

    /**
     * getAddressCandidatesCount 获取地址列表数量
     * @return 地址列表数量
     */
    public int getAddressCandidatesCount() {
        return mMemoryAddressManager.getAddressCount();
    }

    /**
     * 是否还有未使用过的地址
     * @return true 有
     *          false 无
     */
    public boolean hasUnusedAddressCandidates() {
        return mMemoryAddressManager.getAvailableAddressCount() > 0;
    }

    /**
     * getNextAvailableAddressCandidate 获取可用地址
     * @param mark 是否标记（不可用）
     * @return 地址
     */
    public MarkedAddress getNextAvailableAddressCandidate(boolean mark) {
        // Returns null once every entry is used; with mark false the same address comes back on
        // the next call.
        return mMemoryAddressManager.getNextAvailableAddress(mark);
    }

    //设置当前IP地址为过载状态,将Rank设置为其余地址中最大的Rank减1
    public void setAddressCandidateOverload(Address address) {
        // The failure may be dropped by the 10-second rule or may remove the address; if it is
        // removed, the rank step finds nothing and the save writes the list without it. Example:
        // with others ranked 3 and 1, this one ends at 2; if every other rank is 0 or below it
        // ends at -1. The list is not re-sorted here.
        updateAddressCandidateRank(address, false);
        mMemoryAddressManager.ensureAddressRankBelowMax(address);
        saveAddressCandidates();
    }

    /**
     * updateAddressCandidateRank 根据连接结果更新候选地址的排名
     * @param address 地址
     * @param success 是否成功连接
     * @return 地址是否达到删除条件
     */
    public boolean updateAddressCandidateRank(Address address, boolean success) {
        // Returns false for an address not in the list, which then gets no record at all.
        return mMemoryAddressManager.updateAddress(address, success);
    }

    /**
     * clearAddressCandidates 清空候选地址列表
     */
    public void clearAddressCandidates() {
        mMemoryAddressManager.clearAddress();
    }

    /**
     * clearAddressCandidatesMark 清除所有候选地址的选取状态
     */
    public void clearAddressCandidatesMark() {
        // Makes every address selectable again for another pass in the same order.
        mMemoryAddressManager.resetAddressMark();
    }

    /**
     * 保存当前候选地址列表到SharedPreference
     */
    public void saveAddressCandidates() {
        // Saved in the current in-memory order; the local loader regroups and re-sorts it when
        // reading it back.
        List<Address> lvsIP = mMemoryAddressManager.extractAddress();
        updateLocalRecord(lvsIP);
        LoginLog.i("Connector::saveAddressCandidates => current list: "+lvsIP.toString());
    }

    /**
     * sortAddressCandidates 排序地址列表
     */
    public void sortAddressCandidates() {
        // Refilling through setAddressCandidates also clears every used mark, so addresses already
        // tried become selectable again.
        List<Address> candidates = mMemoryAddressManager.extractAddress();
        List<Address> sortLvsIP = new ArrayList<>();
        List<Address> sortFallbackIP = new ArrayList<>();

        groupLvsIPAndFallbackIP(candidates, sortLvsIP, sortFallbackIP);
        sortAddress(sortLvsIP);
        sortAddress(sortFallbackIP);

        List<Address> resultList = mergeLvsIPAndFallbackIP(sortLvsIP, sortFallbackIP);
        setAddressCandidates(resultList);
        LoginLog.i("Connector::sortAddressCandidates => current list: "+resultList.toString());
    }

    private void updateLocalRecordWithTimestamp(List<Address> candidates) {
        // A load that used only the configured fallback addresses leaves both stored values as
        // they were.
        if (!mIsFallback && candidates != null && candidates.size() > 0) {
            updateLocalRecord(candidates);
            final ElephantSharedPreference preference = ElephantSharedPreference.getInstance();
            final EnvType type = SettingFactory.getSetting().getType();
            final SharedPreferences.Editor editor = preference.edit();
            String timeKey = getTimeKey(type);
            editor.putLong(timeKey, System.currentTimeMillis());
            ElephantSharedPreference.apply(editor);
        }
    }

    private String getAddressKey(EnvType type) {
        return LOGIN_ADDRESS_KEY + "_" + type;
    }

    private String getTimeKey(EnvType type) {
        return LOGIN_ADDRESS_TIME + "_" + type;
    }

    // 序列化"地址"List到JSON
    private String getAddressJson(List<Address> ipList) {
        String result = "";
        if (ipList != null && !ipList.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (Address address : ipList) {
                JSONObject obj = new JSONObject();
                address.serialize(obj);
                jsonArray.put(obj);
            }
            result = jsonArray.toString();
        }
        return result;
    }

    // 反序列化"地址"List从JSON
    private List<Address> getJsonAddress(String ipListJson) {
        // Entries parsed before a malformed one are kept and the exception is logged; ranks and
        // the fallback and default flags come back as saved.
        List<Address> result = new ArrayList<>();
        try{
            JSONArray jsonArray = new JSONArray(ipListJson);
            int count = jsonArray.length();
            for (int cc = 0; cc < count; cc++) {
                JSONObject jsonData = jsonArray.getJSONObject(cc);
                Address address = Address.obtain();
                address.deserialize(jsonData);
                result.add(address);
            }
        }catch (Exception e){
            LoginLog.e(e, "IPSelector::getJsonAddress => exception.");
        }

        return result;
    }

    private List<Address> loadLocalAddressCandidates(int networkType) {
        final EnvType type = SettingFactory.getSetting().getType();
        final ElephantSharedPreference preference = ElephantSharedPreference.getInstance();
        List<Address> result = null;
        String timeKey = getTimeKey(type);
        String addressKey = getAddressKey(type);
        long lastSuccessTime = preference.getLong(timeKey, 0);
        String lastSuccessList = preference.getString(addressKey, "");
        long now = System.currentTimeMillis();
        // A missing timestamp reads as 0, which lies far outside the 12-hour window.
        if (now - lastSuccessTime <= LOGIN_ADDRESS_VALID_TIME
                && !TextUtils.isEmpty(lastSuccessList)) {
            result = getJsonAddress(lastSuccessList);
        }

        return result;
    }

    private int getMax(List<Address> candidates) {
        // Starting at 0 keeps the result from going negative; default ranks are skipped because
        // they do not come from recorded outcomes.
        int max = 0;
        for (Address address : candidates) {
            if (!address.isDefaultRank() && address.getRank() > max) {
                max = address.getRank();
            }
        }
        return max;
    }

    private void generateRandomRank(List<Address> candidates, int max) {
        if (candidates != null && candidates.size() != 0) {
            if (max == 0) {
                max = getMax(candidates);
            }

            Random random = new Random();
            for (Address address : candidates) {
                if (address.isDefaultRank()) {
                    // With max 0, nextInt(1) always gives 0; with max 3, ranks fall from 0 to 5,
                    // so an untried address can land above or below tried ones.
                    int rank = random.nextInt(max == 0 ? (max + 1) : max * 2);
                    address.setRank(rank);
                }
            }
        }
    }

    private void sortAddress(List<Address> list) {
        if (list != null && list.size() > 0) {
            // Collections.sort is stable, so equal ranks keep their incoming order; after a remote
            // load every rank is 0 and the order stays as built.
            Collections.sort(list);
        }
    }

    private List<Address> convert(List<PAddr> list) {
        List<Address> result = new ArrayList<>();
        for (PAddr p : list) {
            // Each new address has rank 0, a default rank and no fallback mark.
            Address ip = Address.obtain(p.ip, p.port);
            result.add(ip);
        }
        return result;
    }

    private void filterFallback(List<Address> lvs, List<Address> fallback) {
        Iterator<Address> iterator = fallback.iterator();
        while (iterator.hasNext()) {
            Address address = iterator.next();
            if (exist(lvs, address)) {
                iterator.remove();
            }
        }
    }

    private boolean exist(List<Address> lvs, Address p) {
        boolean result = false;
        for (Address address : lvs) {
            // Matches on ip and port, the same fields Address.equals uses.
            if (address.getIp() == p.getIp() && address.getPort() == p.getPort()) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void updateFallbackMark(List<Address> candidates) {
        for (Address p : candidates) {
            p.setFallback(true);
        }
    }

    // 合并LVS返回的IP列表和Fallback的IP列表
    private List<Address> mergeLvsIPAndFallbackIP(List<Address> lvsIP, List<Address> fallbackIP) {
        List<Address> result;
        // When one side is empty, the other list itself is returned, not a copy.
        if ((lvsIP == null || lvsIP.size() == 0)) { // LVS返回的IP列表为空
            result = fallbackIP;
        } else if ((fallbackIP == null || fallbackIP.size() == 0)) { // 降级IP列表为空
            result = lvsIP;
        } else {
            result = new ArrayList<>();
            // 合并
            int lvsIPTotal = lvsIP.size();
            int fallbackTotal = fallbackIP.size();
            // Each pair of LVS entries is followed by one fallback entry, and each triple is
            // sorted on its own. Example with five LVS and one fallback: lvsIndexTotal is 2 and
            // min is 1, giving the sorted triple L0 L1 F0, then L2 L3 L4 sorted together. With
            // three of each: the triple L0 L1 F0, then L2 F1 F2 sorted together.
            int lvsIndexTotal = lvsIPTotal / 2;
            int lvsIndexLeft = lvsIPTotal % 2;

            List<Address> sortAddress = new ArrayList<>();

            // 1比2的结构
            int min = lvsIndexTotal > fallbackTotal ? fallbackTotal : lvsIndexTotal;
            for (int ii = 0; ii < min; ii++) {
                sortAddress.add(lvsIP.get(ii * 2));
                sortAddress.add(lvsIP.get(ii * 2 + 1));
                sortAddress.add(fallbackIP.get(ii));
                sortAddress(sortAddress);
                result.addAll(sortAddress);
                sortAddress.clear();
            }

            // lvs剩余的和降级的某些IP结构数组
            if (fallbackTotal < lvsIndexTotal) {
                // Fallbacks ran out first, so the unpaired LVS entries from index min*2 on follow,
                // sorted as one group.
                for (int ii = min * 2; ii < lvsIPTotal; ii++) {
                    sortAddress.add(lvsIP.get(ii));
                }
            } else {
                // Otherwise an odd last LVS entry and the fallbacks from index lvsIndexTotal on
                // follow; when the fallback count equals lvsIndexTotal, only that odd LVS entry is
                // left.
                if (lvsIndexLeft > 0) {
                    sortAddress.add(lvsIP.get(lvsIndexTotal * 2));
                }
                for (int ii = lvsIndexTotal; ii < fallbackTotal; ii++) {
                    sortAddress.add(fallbackIP.get(ii));
                }
            }

            sortAddress(sortAddress);
            result.addAll(sortAddress);
            sortAddress.clear();
        }

        return result;
    }

    // 分类lvsIP和fallbackIP
    private void groupLvsIPAndFallbackIP(List<Address> candidates, List<Address> sortLvsIP, List<Address> sortFallbackIP) {
        // Order within each group follows the input; if any argument is null, both output lists
        // are left untouched.
        if (candidates != null && sortLvsIP != null && sortFallbackIP != null) {
            for (Address address : candidates) {
                if (address.isFallback()) {
                    sortFallbackIP.add(address);
                } else {
                    sortLvsIP.add(address);
                }
            }
        }
    }

    /**
     * 远程加载地址的回调
     */
    public interface Callback {
        void onIPResult(Object param, List<Address> candidates);
    }

    /**
     * 内存地址候选列，维护地址（入队增、选出地址、失败重排）
     */
    private class MemoryAddressManager {

        /**
         * Guarded by synchronizing on the list itself, which every method here does before reading
         * or changing it.
         */
        private List<MarkedAddress> mMarkedAddresses = new ArrayList<>();

        private int getAddressCount() {
            synchronized (mMarkedAddresses) {
                return mMarkedAddresses.size();
            }
        }

        private int getAvailableAddressCount() {
            int ret = 0;
            synchronized (mMarkedAddresses) {
                for (MarkedAddress m : mMarkedAddresses) {
                    if (!m.used) {
                        ret++;
                    }
                }
            }
            return ret;
        }

        private MarkedAddress getNextAvailableAddress(boolean used) {
            MarkedAddress result;
            synchronized (mMarkedAddresses) {
                result = null;
                // 寻找未被使用过的地址
                for (MarkedAddress m : mMarkedAddresses) {
                    if (m.used) {
                        continue;
                    }
                    // The copy shares the Address but has its own flag, so changing the returned
                    // wrapper's used flag does not touch the stored entry.
                    result = new MarkedAddress(m.addr, m.used);
                    if (used) {
                        m.used = true;
                        result.used = true;
                    }
                    break;
                }
            }
            return result;
        }

        private void clearAddress() {
            synchronized (mMarkedAddresses) {
                mMarkedAddresses.clear();
            }
        }

        private void fillAddress(final List<Address> list) {
            synchronized (mMarkedAddresses) {
                mMarkedAddresses.clear();
                for (Address a : list) {
                    mMarkedAddresses.add(new MarkedAddress(a, false));
                }
            }
        }

        private List<Address> extractAddress() {
            List<Address> candidates = new ArrayList<>();
            synchronized (mMarkedAddresses) {
                for (MarkedAddress m : mMarkedAddresses) {
                    candidates.add(m.addr);
                }
            }
            return candidates;
        }

        /**
         * updateAddress 更新地址排名
         * @param address 要更新的地址
         * @param success 是否成功连接
         * @return 是否删除当前地址
         */
        public boolean updateAddress(Address address, boolean success) {
            boolean result = false;
            MarkedAddress fail = null;
            synchronized (mMarkedAddresses) {
                int length = mMarkedAddresses.size();
                LoginLog.i("IPSelector::updateAddress->size:" + length);
                for (int i = 0; i < length; i++) {
                    MarkedAddress addressToCheck = mMarkedAddresses.get(i);
                    if (addressToCheck.addr.equals(address)) {
                        addressToCheck.addr.updateRecord(success);
                        fail = addressToCheck;
                        break;
                    }
                }
            }

            // 删除当前地址
            if (fail != null && fail.addr.isDelete()) {
                result = true;
                // The delete check and the removal run after the lock is released, and
                // removeAddress looks the address up again by ip and port; in the background the
                // address stays although true is returned.
                if (StateManager.isForeground()) {
                    removeAddress(fail.addr);
                }
            }

            return result;
        }

        public void ensureAddressRankBelowMax(final Address address) {
            // Starting at 0 means other addresses with negative ranks cannot push the result below
            // -1.
            int max = 0;
            MarkedAddress fail = null;
            synchronized (mMarkedAddresses) {
                int length = mMarkedAddresses.size();
                for (int i = 0; i < length; i++) {
                    MarkedAddress addressToCheck = mMarkedAddresses.get(i);
                    if (addressToCheck.addr.equals(address)) {
                        fail = addressToCheck;
                    } else if (addressToCheck.addr.getRank() > max) {
                        max = addressToCheck.addr.getRank();
                    }
                }
            }

            // 设置当前地址的Rank为地址列表中最大的Rank减1
            max--;
            if (fail != null) {
                fail.addr.setRank(max);
            }
        }

        private void resetAddressMark() {
            synchronized (mMarkedAddresses) {
                for (MarkedAddress m : mMarkedAddresses) {
                    m.used = false;
                }
            }
        }

        private void removeAddress(Address address) {
            synchronized (mMarkedAddresses) {
                int length = mMarkedAddresses.size();
                for (int i = 0; i < length; i++) {
                    MarkedAddress addressToCheck = mMarkedAddresses.get(i);
                    if (addressToCheck.addr.equals(address)) {
                        // Only the first matching entry is removed.
                        mMarkedAddresses.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Ordered by the wrapped address's rank, highest first; the used flag plays no part in
     * ordering.
     */
    public static class MarkedAddress implements Comparable<MarkedAddress>{

        private Address addr;
        private boolean used;

        public MarkedAddress(Address addr, boolean used) {
            this.addr = addr;
            this.used = used;
        }

        public Address getAddress() {
            return addr;
        }

        public void setAddress(Address address) {
            addr = address;
        }

        public boolean isUsed() {
            return used;
        }

        public void setUsed(boolean used) {
            this.used = used;
        }

        @Override
        public int compareTo(@NonNull MarkedAddress another) {
            return addr.compareTo(another.addr);
        }
    }

}
