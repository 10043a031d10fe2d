/*
 * Report card row inflated from XML. It looks up its child text views and keeps sixteen of them in
 * a fixed order; setData then fills the time, the title and those sixteen views from a
 * DataDialyReportEntity. The view list is built by initViews and only filled by setData, so
 * setData needs a finished inflation.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_wedmer_message.R;
import com.dianping.entity.DataDialyReportEntity;
import com.dianping.wedmer.utils.RelativeDateFormat;

import java.util.ArrayList;

public class DataDialyReportItemLayout extends LinearLayout {
    private TextView num_yuyueliang;
    private TextView num_yuyueliangtongbi;
    private TextView num_liulanliang;
    private TextView num_liulanliangtongbi;
    private TextView num_fangkeshu;
    private TextView num_fangkeshutongbi;
    private TextView num_tingliushijian;
    private TextView num_tingliushijiantongbi;
    
    
    private TextView lable_yuyueliang;
    private TextView lable_yuyueliangtongbi;
    private TextView lable_liulanliang;
    private TextView lable_liulanliangtongbi;
    private TextView lable_fangkeshu;
    private TextView lable_fangkeshutongbi;
    private TextView lable_tingliushijian;
    private TextView lable_tingliushijiantongbi;
    private View link;
    private TextView time;
    private TextView title;
    private TextView summary;
    /**
     * Sixteen views in four groups of four, each group in the order lable_X, lable_Xtongbi, num_X,
     * num_Xtongbi, as added in initViews.
     */
    private ArrayList<TextView> seriesTextview;
    private DataDialyReportEntity data;
    
    public DataDialyReportItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In XML inflation the children are added after the constructor returns; onFinishInflate
        // calls initViews again and replaces the list, so the lookups made then are the ones kept.
        initViews();
    }
    private void initViews() {
        time=(TextView) findViewById(R.id.time);
        title=(TextView) findViewById(R.id.title);
        summary = (TextView) findViewById(R.id.summary);
        link=  findViewById(R.id.link);
        seriesTextview = new ArrayList<TextView>();
        seriesTextview.add(lable_yuyueliang=(TextView) findViewById(R.id.lable_yuyueliang));
        seriesTextview.add(lable_yuyueliangtongbi=(TextView) findViewById(R.id.lable_yuyueliangtongbi));
        seriesTextview.add(num_yuyueliang=(TextView) findViewById(R.id.num_yuyueliang));
        seriesTextview.add(num_yuyueliangtongbi=(TextView) findViewById(R.id.num_yuyueliangtongbi));
        
        seriesTextview.add(lable_liulanliang=(TextView) findViewById(R.id.lable_liulanliang));
        seriesTextview.add(lable_liulanliangtongbi=(TextView) findViewById(R.id.lable_liulanliangtongbi));
        seriesTextview.add(num_liulanliang=(TextView) findViewById(R.id.num_liulanliang));
        seriesTextview.add(num_liulanliangtongbi=(TextView) findViewById(R.id.num_liulanliangtongbi));
        
        seriesTextview.add(lable_fangkeshu=(TextView) findViewById(R.id.lable_fangkeshu));
        seriesTextview.add(lable_fangkeshutongbi=(TextView) findViewById(R.id.lable_fangkeshutongbi));
        seriesTextview.add(num_fangkeshu=(TextView) findViewById(R.id.num_fangkeshu));
        seriesTextview.add(num_fangkeshutongbi=(TextView) findViewById(R.id.num_fangkeshutongbi));
        
        seriesTextview.add(lable_tingliushijian=(TextView) findViewById(R.id.lable_tingliushijian));
        seriesTextview.add(lable_tingliushijiantongbi=(TextView) findViewById(R.id.lable_tingliushijiantongbi));
        seriesTextview.add(num_tingliushijian=(TextView) findViewById(R.id.num_tingliushijian));
        seriesTextview.add(num_tingliushijiantongbi=(TextView) findViewById(R.id.num_tingliushijiantongbi));
        
        
        
    }
    
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
    
    public void setData(DataDialyReportEntity data){
        this.data=data;
        // reportTime is parsed by strToDate, and the resulting Date is formatted by
        // RelativeDateFormat.format before display.
        String strongtime = RelativeDateFormat.format(RelativeDateFormat.strToDate(data.reportTime));
        time.setText(strongtime);
        title.setText(data.reportTitle);
        // Items map to views by position: with five items, the first four fill the
        // lable_yuyueliang group in list order and the fifth goes to lable_liulanliang; views past
        // the list size keep their old text. More than sixteen items makes seriesTextview.get
        // throw IndexOutOfBoundsException.
        for (int i = 0; i < data.itemList.size(); i++) {
            // Each filled view is set to bottom gravity before its text is set.
            seriesTextview.get(i).setGravity(Gravity.BOTTOM);
            seriesTextview.get(i).setText(data.itemList.get(i));
        }
    }
    
    
}
