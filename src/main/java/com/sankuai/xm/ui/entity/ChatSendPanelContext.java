/*
 * Describes one send panel by its kind, icon resource, click listener and fragment, with
 * getFragment handing out a new copy of the stored fragment on each call.
 */
package com.sankuai.xm.ui.entity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ChatSendPanelContext {

    public enum PanelType{
        VOICE,SMILEYS,PLUGINS
    }

    private PanelType type;

    private OnPanelClickListener listener;

    private int iconRes;

    private Fragment fragment;

    public interface OnPanelClickListener {

        boolean onClick(PanelType type);
    }

    public PanelType getType() {
        return type;
    }

    public void setType(PanelType type) {
        this.type = type;
    }

    public OnPanelClickListener getListener() {
        return listener;
    }

    public void setListener(OnPanelClickListener listener) {
        this.listener = listener;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Returns null if no fragment was set; otherwise builds a fragment of the same class through
     * its no-argument constructor, copies the argument bundle over and stores it. On failure the
     * error is printed and the old instance is returned.
     */
    public Fragment getFragment() {
        try{
            if(fragment == null){
                return null;
            }
            Bundle args = fragment.getArguments();
            fragment = fragment.getClass().newInstance();
            fragment.setArguments(args);
        }catch (Exception e){
            e.printStackTrace();
        }
        return fragment;
    }

    private Class aClass;

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
