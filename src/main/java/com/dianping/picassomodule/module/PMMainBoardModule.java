/*
 * Reads a set of named values for a script. On the UI thread each name in "keys" is looked up, and
 * the answers come back as one object keyed by name. The name "cx" is answered by the host agent's
 * fingerPrint, and every other name by the MainBoard singleton.
 */
package com.dianping.picassomodule.module;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.mainboard.MainBoard;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the pcs main board module
 */
@PCSBModule(name = "moduleMainBoard", stringify = true)
public class PMMainBoardModule {

    @PCSBMethod
    public void get(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback){
        ((PCSHostWrapper)host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                JSONObject objResult = new JSONObject();
                try {
                    // A missing "keys" array throws. The catch still replies, with whatever was
                    // read so far.
                    JSONArray keys = jsonObject.getJSONArray("keys");
                    for(int i=0;i<keys.length();i++){
                        String param = keys.optString(i);
                        // The empty-string default survives only for "cx" when there is no agent;
                        // other names take whatever getData returns. For example, keys ["cx","a"]
                        // reply {"cx": fingerprint, "a": board value}.
                        Object value = "";
                        if("cx".equals(param)){
                            // A "cx" key requires the host to be a PicassoModuleHostInterface,
                            // because the cast is made without a type check.
                            HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                            if(holoAgent != null) {
                                value = holoAgent.fingerPrint();
                            }
                        }else {
                            value = MainBoard.getInstance().getData(param);
                        }

                        // A name listed twice yields one entry, holding the value read last.
                        objResult.put(param,value);
                    }
                    callback.sendSuccess(objResult);
                }catch (JSONException e){
                    callback.sendSuccess(objResult);
                }
            }
        });
    }
}
