// Stand-in for the metrics SDK's cache: crashes are kept in the crash table and sent through Babel at the next start.
package com.meituan.metrics.cache;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.metrics.Environment;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.db.CrashDao;
import com.meituan.metrics.crash.CrashEntity;
import com.meituan.metrics.util.thread.Task;
import com.meituan.metrics.util.thread.ThreadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetricsCacheManager {
    private static final MetricsCacheManager INSTANCE = new MetricsCacheManager();
    private static final int BATCH = 20;

    public static MetricsCacheManager getInstance() {
        return INSTANCE;
    }

    public boolean addCrashToDb(CrashEntity entity) {
        return CrashDao.addCrashData(entity);
    }

    /**
     * Sends the cached crashes and deletes the ones sent.
     */
    public void reportCachedCrashes() {
        ThreadManager.getInstance().post(new Task() {
            @Override
            public void schedule() {
                Environment environment = Metrics.getEnvironment();
                if (environment == null) return;
                List<CrashEntity> crashes = CrashDao.getCrashData(BATCH);
                if (crashes == null || crashes.isEmpty()) return;
                String[] guids = new String[crashes.size()];
                for (int i = 0; i < crashes.size(); i++) {
                    CrashEntity entity = crashes.get(i);
                    guids[i] = entity.getGuid();
                    Map<String, Object> optional = new HashMap<>();
                    optional.put("guid", entity.getGuid());
                    optional.put("c_activity_name", entity.getCrashActivityName());
                    optional.put("crashVersion", entity.getcVersion());
                    optional.put("ch", entity.getCh());
                    optional.put("cityid", entity.getCity());
                    optional.put("net", entity.getNet());
                    optional.put("option", entity.getOption());
                    Babel.log(new Log.Builder(entity.getLog()).tag("crash").ts(entity.getTs())
                            .reportChannel("fe_perf_report").token(environment.getToken()).optional(optional).build());
                }
                CrashDao.deleteCrashData(guids);
            }
        });
    }
}
