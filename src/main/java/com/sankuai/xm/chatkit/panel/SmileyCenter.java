/*
 * Registry of smiley sets: small sets are kept in a list and big sets are keyed by category, both
 * in insertion order. Adding a set stamps its type, 0 for small and 1 for big, which
 * SmileysTabHost reads to choose a panel. getSmileysList returns small sets first, then big ones.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.chatkit.panel.entity.Smileys;
import com.sankuai.xm.chatkit.util.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SmileyCenter {

    private Context mContext;

    private Map<String, Smileys> mBigSmileys = new LinkedHashMap<>(); // 当前大表情中心数据界面有序
    private List<Smileys> mSmallSmileys = new LinkedList<>(); // 小表情中心数据 数据界面有序

    public SmileyCenter(Context context) {
        // Keeps only the application context, not the one passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * 添加单套小表情到表情中心,先添加的表情，界面表现在前面位置
     */
    public void addSmallSmileys(Smileys smileys) {
        // Mutates the passed set, so adding the same object as a big set later changes its type.
        smileys.type = 0; // 小表情
        mSmallSmileys.add(smileys);
    }

    /**
     * 添加多套小表情
     */
    public void addSmallSmileysList(List<Smileys> smileysList) {
        if (CollectionUtils.isEmpty(smileysList)) {
            return;
        }
        for (Smileys smileys : smileysList) {
            addSmallSmileys(smileys);
        }
    }

    public List<Smileys> getAllSmallSmileys() {
        // Returns the live list, so changes made by callers show up here.
        return mSmallSmileys;
    }

    public void addBigSmileys(String category, Smileys smileys) {
        // Sets without a category are dropped silently and keep their type.
        if (TextUtils.isEmpty(category)) {
            return;
        }
        smileys.type = 1; // 大表情
        // A second set under the same category replaces the first but keeps the first one's
        // position in the order.
        mBigSmileys.put(category, smileys);
    }

    public void addBigSmileysList(List<Smileys> smileysList) {
        if (CollectionUtils.isEmpty(smileysList)) {
            return;
        }
        for (Smileys smileys : smileysList) {
            addBigSmileys(smileys.category, smileys);
        }
    }

    public Smileys getBigSmileys(String category) {
        return mBigSmileys.get(category);
    }

    public List<Smileys> getAllBigSmileys() {
        // Returns a copy, unlike the small-set getter.
        return new ArrayList<>(mBigSmileys.values());
    }

    public List<Smileys> getSmileysList() {
        List<Smileys> smileysList = new LinkedList<>();
        if (!CollectionUtils.isEmpty(getAllSmallSmileys())) {
            smileysList.addAll(getAllSmallSmileys());
        }
        if (!CollectionUtils.isEmpty(getAllBigSmileys())) {
            smileysList.addAll(getAllBigSmileys());
        }
        return smileysList;
    }

    public Context getContext() {
        return mContext;
    }

}
