/*
 * Holds one lazily created service as a process-wide singleton. initService must run before
 * submitTTSTask, or getService throws NullPointerException.
 */
package com.dianping.tts;

import com.dianping.resservice.ResService;
import com.dianping.resservice.impl.BaseResService;

public class DPTTSTaskService extends BaseResService<DPTTSTask> {

    private static DPTTSTaskService dpttsTaskService;

    /**
     * Synchronized so concurrent first calls build only one instance. Later calls ignore their
     * type and coreNum.
     */
    public synchronized static void initService(ResService.ResServiceType type, int coreNum) {
        if (dpttsTaskService == null) {
            dpttsTaskService = new DPTTSTaskService(type, coreNum);
        }
    }

    private static BaseResService getService() {
        if (dpttsTaskService == null) {
            throw new NullPointerException("The service has not been inited!");
        }
        return dpttsTaskService;
    }

    private DPTTSTaskService(ResService.ResServiceType type, int coreNum) {
        super(type, coreNum);
    }

    public static void submitTTSTask(DPTTSTask task) {
        getService().submitTask(task);
    }

}
