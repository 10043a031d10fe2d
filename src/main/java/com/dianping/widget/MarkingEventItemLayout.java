/*
 * Shows one event entry as a list row. View references are looked up in the constructor and again
 * once inflation has finished. setData fills the title and three date fields, then picks the
 * status label's text and color from the same numeric status string.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.andriod_wedmer_home.R;
import com.dianping.entity.MarkingEventItemEntity;

public class MarkingEventItemLayout extends LinearLayout {

    private MarkingEventItemEntity data;
    private TextView event_title;
    private TextView event_time;
    private TextView event_status;
    private TextView deadline_time;
    private TextView auditing_time;
    /**
     * Indexed by the status parsed as an integer, so status "2" shows the third entry. The status
     * must therefore be a digit string from 0 to 7.
     */
    private String[] eventStatusArr = {"已过期","可报名","报名审核中","已采用","未采用","驳回","未知状态","预报名"};

    public MarkingEventItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // While inflating from XML, the children are not attached yet, so these lookups can come
        // back empty. onFinishInflate repeats them once the children exist.
        initViews();
    }
    private void initViews(){
        event_title=(TextView)findViewById(R.id.event_title);
        event_status=(TextView)findViewById(R.id.event_status);
        event_time=(TextView)findViewById(R.id.event_time);
        deadline_time=(TextView)findViewById(R.id.deadline_time);
        auditing_time=(TextView)findViewById(R.id.auditing_time);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
    public void setData(MarkingEventItemEntity data){
        this.data = data;
        event_title.setText(data.eventTitle);
        // The label text comes from the array by index and the color from the switch below. A
        // status with no matching case keeps whatever color the view already had.
        event_status.setText(eventStatusArr[Integer.parseInt(data.status)]);
        switch (data.status.trim()){
            case "0":
                event_status.setTextColor(0xFF999999);break;
            case "1":
                event_status.setTextColor(0xFFFF5C69);break;
            case "2":
                event_status.setTextColor(0XFFF0C948);break;
            case "3":
                event_status.setTextColor(0xFF7EBF7E);break;
            case "4":
                event_status.setTextColor(0XFFF0C948);break;
            case "5":
                event_status.setTextColor(0xFF999999);break;
            case "6":
                event_status.setTextColor(0xFF7CC474);break;
            case "7":
                event_status.setTextColor(0xFF7CC474);break;
        }
        event_time.setText(data.eventDate);
        deadline_time.setText(data.expirationDate);
        auditing_time.setText(data.auditExpirationDate);
    }


}
