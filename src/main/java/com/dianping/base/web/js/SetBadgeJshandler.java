/*
 * Maps a page badge name to a module label and updates that entry's red alert under "团购/闪惠" with
 * the given count. Unknown names return without a callback.
 */
package com.dianping.base.web.js;

import com.dianping.archive.DPObject;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.RedAlertManager;

import java.util.Calendar;

public class SetBadgeJshandler extends BaseJsHandler{

    @Override
    public void exec() {
        // With no args, name becomes "" and count 0; the empty name matches no case below, so the
        // handler returns.
        String name = jsBean().argsJson == null ? "" : jsBean().argsJson.optString("name");
        int count = jsBean().argsJson == null ? 0 : jsBean().argsJson.optInt("count");
        if("tuanverify".equalsIgnoreCase(name)){
            name = "验";
        }else if("shanhui".equalsIgnoreCase(name)){
            name = "闪惠收银";
        }else if("tuandata".equalsIgnoreCase(name)){
            name = "消费统计";
        }else if("tuancheck".equalsIgnoreCase(name)){
            name = "团单管理";
        }else{
            return;
        }

        // Type is fixed at 4, and the count is stored as text in Content. Version is the current
        // time in milliseconds, so each update carries a new version string.
        DPObject dpObject = new DPObject();
        dpObject = dpObject.edit()
        .putInt("Type", 4)
        .putString("Content", count + "")
        .putString("Message", "")
        .putString("Version", Calendar.getInstance().getTimeInMillis()+"").generate();
        RedAlertManager.getInstance().updateDependModuleRedAlert("团购/闪惠", name, dpObject);
        jsCallback();
    }

}
