/*
 * Records absolute timestamps for the stages of one ad's display and reports each one as
 * milliseconds elapsed since start. Setters take absolute times, and getters subtract start. A
 * stage that was never set therefore reports 0 minus start, a large negative number. The map
 * builders return growing sets of these offsets for the load, exposure, click and return events.
 * The click map sets isValidReturn to true, and the return map clears it.
 */
package com.soldedor.ad.feedback;

import java.util.HashMap;
import java.util.Map;

public class MidasRecordModel {

    /**
     * Defaults to construction time; calling setStart shifts every offset the getters report.
     */
    private long start = System.currentTimeMillis();
    private long t_param;
    private long t_net;
    private long t_render;
    private long t_view;
    private long t_click;
    private long t_return;
    private boolean isValidReturn;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    /**
     * With start 1000 and t_click 1450, this returns 450.
     */
    public long getT_click() {
        return t_click - start;
    }

    public void setT_click(long t_click) {
        this.t_click = t_click;
    }

    public long getT_net() {
        return t_net - start;
    }

    public void setT_net(long t_net) {
        this.t_net = t_net;
    }

    public long getT_param() {
        return t_param - start;
    }

    public void setT_param(long t_param) {
        this.t_param = t_param;
    }

    public long getT_render() {
        return t_render - start;
    }

    public void setT_render(long t_render) {
        this.t_render = t_render;
    }

    public long getT_return() {
        return t_return - start;
    }

    public void setT_return(long t_return) {
        this.t_return = t_return;
    }

    public long getT_view() {
        return t_view - start;
    }

    public void setT_view(long t_view) {
        this.t_view = t_view;
    }

    public boolean isValidReturn() {
        return isValidReturn;
    }

    public void setValidReturn(boolean validReturn) {
        isValidReturn = validReturn;
    }

    public Map<String ,String> getLoadParamsMap() {
        Map<String ,String> map = new HashMap<>();
        map.put("t_param" , String.valueOf(this.getT_param()));
        map.put("t_net" , String.valueOf(this.getT_net()));
        map.put("t_render" , String.valueOf(this.getT_render()));
        return map;
    }

    public Map<String ,String> getExposedParamsMap() {
        Map<String ,String> map = new HashMap<>();
        map.put("t_param" , String.valueOf(this.getT_param()));
        map.put("t_net" , String.valueOf(this.getT_net()));
        map.put("t_render" , String.valueOf(this.getT_render()));
        map.put("t_view" , String.valueOf(this.getT_view()));
        return map;
    }

    /**
     * Building this map sets isValidReturn to true. It then stays true until getReturnParamsMap or
     * setValidReturn changes it.
     */
    public Map<String ,String> getClickParamsMap() {
        Map<String ,String> map = new HashMap<>();
        map.put("t_param" , String.valueOf(this.getT_param()));
        map.put("t_net" , String.valueOf(this.getT_net()));
        map.put("t_render" , String.valueOf(this.getT_render()));
        map.put("t_view" , String.valueOf(this.getT_view()));
        map.put("t_click" , String.valueOf(this.getT_click()));
        isValidReturn = true;
        return map;
    }

    /**
     * Clears isValidReturn after building the map. A second return map without a click in between
     * therefore leaves the flag false.
     */
    public Map<String ,String> getReturnParamsMap() {
        Map<String ,String> map = new HashMap<>();
        map.put("t_param" , String.valueOf(this.getT_param()));
        map.put("t_net" , String.valueOf(this.getT_net()));
        map.put("t_render" , String.valueOf(this.getT_render()));
        map.put("t_view" , String.valueOf(this.getT_view()));
        map.put("t_click" , String.valueOf(this.getT_click()));
        map.put("t_return" , String.valueOf(this.getT_return()));
        isValidReturn = false;
        return map;
    }
}
