/*
 * Stops music playback through the shared media player manager, then calls back to the script.
 */
package com.dianping.base.web.js;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.utils.DSLog;
import com.dianping.utils.MediaPlayerManager;

public class StopMusicJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        // Any failure is only logged, and the callback below is still sent.
        try {
            MediaPlayerManager.getInstance().stopPLay();
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }

        jsCallback();

    }

}
