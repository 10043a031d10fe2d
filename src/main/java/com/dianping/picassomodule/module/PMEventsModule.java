/*
 * Lets scripts scroll the page that hosts a module and watch a scroll threshold. Each method posts
 * its work to the UI thread through the host wrapper, then looks up the host's agent and its cell
 * manager. Scrolling happens only when the cell manager is a SectionRecyclerCellManager; with any
 * other manager nothing moves, but a success reply is still sent. Hosts that are not
 * PicassoModuleHostInterface get no reply at all.
 */
package com.dianping.picassomodule.module;

import android.support.v7.widget.RecyclerView;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.CellManagerInterface;
import com.dianping.agentsdk.framework.PageContainerInterface;
import com.dianping.agentsdk.manager.SectionRecyclerCellManager;
import com.dianping.agentsdk.pagecontainer.RecyclerViewPageContainerInterface;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.PicassoAgent;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.dianping.shield.feature.PositionInfoInterface;
import com.dianping.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "moduleEvents", stringify = true)
public class PMEventsModule {

    @PCSBMethod
    public void scrollToRow(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback){
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (host instanceof PicassoModuleHostInterface) {
                    HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    CellManagerInterface cellManagerInterface = holoAgent.getHostCellManager();
                    if (cellManagerInterface instanceof SectionRecyclerCellManager) {
                        // A missing "row" or "section" defaults to 0 and missing flags default to
                        // false, so an empty request jumps to the first row of the first section
                        // without animation.
                        int row = jsonObject.optInt("row");
                        int section = jsonObject.optInt("section");
                        boolean animated = jsonObject.optBoolean("animated");
                        boolean autoOffset = jsonObject.optBoolean("autoOffset");
                        // Only the "top" field of the inset is used, passed through dip2px with
                        // the agent's context; without an inset the offset stays 0.
                        JSONObject inset = jsonObject.optJSONObject("inset");
                        int offsetDp = 0;
                        if(inset != null){
                            offsetDp = ViewUtils.dip2px(holoAgent.getContext(), inset.optInt("top"));
                        }
                        // The animated flag chooses between the smooth and the immediate scroll
                        // call; both get the same section, row, offset and autoOffset.
                        if(animated) {
                            ((SectionRecyclerCellManager) cellManagerInterface).smoothScrollToPositionWithOffset(holoAgent, section, row, offsetDp, autoOffset, false);
                        }else {
                            ((SectionRecyclerCellManager) cellManagerInterface).scrollToPositionWithOffset(holoAgent, section, row, offsetDp, autoOffset, false);
                        }
                    }
                    // This reply is sent whether or not a scroll was issued, so it doesn't tell
                    // the script that the page moved.
                    callback.sendSuccess(new JSONObject());
                }
            }
        });
    }

    @PCSBMethod
    public void scrollToSection(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback){
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if(host instanceof PicassoModuleHostInterface) {
                    HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    CellManagerInterface cellManagerInterface = holoAgent.getHostCellManager();
                    if (cellManagerInterface instanceof SectionRecyclerCellManager) {
                        // Here the animated flag is passed as an argument to a single call instead
                        // of choosing between two calls.
                        int section = jsonObject.optInt("section");
                        boolean animated = jsonObject.optBoolean("animated");
                        boolean autoOffset = jsonObject.optBoolean("autoOffset");
                        boolean includeHeaderFooter = jsonObject.optBoolean("includeHeaderFooter");
                        JSONObject inset = jsonObject.optJSONObject("inset");
                        int offsetDp = 0;
                        if (inset != null) {
                            offsetDp = ViewUtils.dip2px(holoAgent.getContext(), inset.optInt("top"));
                        }
                        ((SectionRecyclerCellManager) cellManagerInterface).scrollToAgentSectionTopWithOffset(holoAgent, section, offsetDp, autoOffset, false, animated);
                    }
                    callback.sendSuccess(new JSONObject());
                }
            }
        });
    }

    @PCSBMethod
    public void scrollToModule(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback){
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (host instanceof PicassoModuleHostInterface) {
                    HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    CellManagerInterface cellManagerInterface = holoAgent.getHostCellManager();
                    if (cellManagerInterface instanceof SectionRecyclerCellManager) {
                        // The scroll targets the top of this agent's own content, so no row or
                        // section is read, only the flags and inset.
                        boolean animated = jsonObject.optBoolean("animated");
                        boolean autoOffset = jsonObject.optBoolean("autoOffset");
                        JSONObject inset = jsonObject.optJSONObject("inset");
                        int offsetDp = 0;
                        if (inset != null) {
                            offsetDp = ViewUtils.dip2px(holoAgent.getContext(), inset.optInt("top"));
                        }
                        ((SectionRecyclerCellManager) cellManagerInterface).scrollToAgentTopWithOffset(holoAgent, offsetDp, autoOffset, false, animated);
                    }
                    callback.sendSuccess(new JSONObject());
                }
            }
        });

    }

    @PCSBMethod
    public void setAnchor(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback){
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the scroll methods, this one never sends a one-off success reply; each
                // crossing of the "position" threshold is reported through sendNext, and the
                // listener stays attached because this method never removes it.
                if (host instanceof PicassoModuleHostInterface) {
                    HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    // Only a PicassoAgent exposes the page container the listener needs; any other
                    // agent gets no listener and no reply.
                    if (holoAgent instanceof PicassoAgent) {

                        // The threshold is converted once, at registration, through dip2px like
                        // the insets.
                        final int position = ViewUtils.dip2px(holoAgent.getContext(), jsonObject.optInt("position"));
                        final PageContainerInterface pageContainerInterface = ((PicassoAgent) holoAgent).getPageContainer();
                        if (pageContainerInterface instanceof RecyclerViewPageContainerInterface) {
                            ((RecyclerViewPageContainerInterface) pageContainerInterface).addScrollListener(new RecyclerView.OnScrollListener() {
                                // Records which side of the threshold was last reported, so each
                                // crossing sends one event instead of one per scroll callback.
                                boolean isReachAnchor = false;

                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                    // A container that doesn't implement PositionInfoInterface has
                                    // the listener attached but never emits events.
                                    if(pageContainerInterface instanceof PositionInfoInterface)
                                    {
                                        int scrollY = ((PositionInfoInterface)pageContainerInterface).getScrollY();
                                        JSONObject objResult = new JSONObject();
                                        try {
                                            // With position 300, scrolling to 301 sends reach true
                                            // once, further scrolling above 300 sends nothing, and
                                            // dropping to 299 sends reach false. A scrollY equal
                                            // to 300 changes nothing, because both tests are
                                            // strict.
                                            if (!isReachAnchor && scrollY > position) {
                                                isReachAnchor = true;
                                                objResult.put("reach", true);
                                                callback.sendNext(objResult);
                                            }
                                            if (isReachAnchor && scrollY < position) {
                                                isReachAnchor = false;
                                                objResult.put("reach", false);
                                                callback.sendNext(objResult);
                                            }
                                        }catch (JSONException e){

                                        }


                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @PCSBMethod
    public void scrollToPosition(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback){
        ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (host instanceof PicassoModuleHostInterface) {
                    HoloAgent holoAgent = ((PicassoModuleHostInterface) host).getHoloAgent();
                    CellManagerInterface cellManagerInterface = holoAgent.getHostCellManager();
                    if (cellManagerInterface instanceof SectionRecyclerCellManager) {
                        // The position goes through dip2px like the other offsets, and the scroll
                        // is always smooth; no "animated" flag is read.
                        int position = ViewUtils.dip2px(holoAgent.getContext(), jsonObject.optInt("position"));
                        ((SectionRecyclerCellManager) cellManagerInterface).smoothScrollToTopWithOffset(position, false);
                    }
                    callback.sendSuccess(new JSONObject());
                }
            }
        });
    }
}
