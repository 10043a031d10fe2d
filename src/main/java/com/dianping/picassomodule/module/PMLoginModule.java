/*
 * Makes sure the user is logged in before replying to a script. On the UI thread it replies at
 * once if the agent already reports a login. Otherwise it asks the host to open the login flow and
 * registers a whiteboard handler for "qm_login". That handler turns the first Boolean message into
 * a success or failure reply and then removes itself. Hosts that are not
 * PicassoModuleHostInterface, or that have no agent, get no reply.
 */
package com.dianping.picassomodule.module;

import android.os.Handler;
import android.text.TextUtils;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;

import org.json.JSONObject;

@PCSBModule(name = "moduleLogin", stringify = true)
public class PMLoginModule {

    @PCSBMethod
    public void login(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback){
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (host instanceof PicassoModuleHostInterface) {
                    final HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    if (holoAgent != null) {
                        if (holoAgent.isLogined()) {
                            callback.sendSuccess(new JSONObject());
                        } else {
                            ((PicassoModuleHostInterface) host).gotoLogin();
                            // The handler must remove itself, but its id is known only after
                            // registration returns; the one-element array lets the anonymous
                            // handler read the id stored afterwards.
                            final String[] callHandleId = new String[1];
                            callHandleId[0] = holoAgent.getWhiteBoard().registerMessageHandlerWithId("qm_login", new WhiteBoard.MessageHandler() {
                                @Override
                                public Object handleMessage(Object o) {
                                    // Messages that are not Boolean are ignored and leave the
                                    // handler registered, so the reply waits until a Boolean
                                    // arrives.
                                    if(o instanceof Boolean){
                                        boolean boolValue = (boolean)o;
                                        if(boolValue) {
                                            callback.sendSuccess(new JSONObject());
                                        }else {
                                            callback.sendFail(null);
                                        }
                                        // Removal is posted to the activity's main looper, so it
                                        // runs after handleMessage has returned rather than during
                                        // it.
                                        Handler handler = new Handler(holoAgent.getHostFragment().getActivity().getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // An empty or missing id means there is nothing to
                                                // remove.
                                                if (holoAgent != null && !TextUtils.isEmpty(callHandleId[0])) {
                                                    holoAgent.getWhiteBoard().removeMessageHandler(callHandleId[0]);
                                                }

                                            }
                                        });
                                    }
                                    return null;
                                }
                            });
                        }
                    }
                }
            }
        });
    }



}
