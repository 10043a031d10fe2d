/*
 * Fills one system notice row from an entity: time, title and summary text plus a link indicator,
 * all found by id among the inflated children. Each text field is hidden when its value is empty,
 * so a row shows only what the entity carries.
 */
package com.dianping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_wedmer_message.R;
import com.dianping.entity.SystemNoticeItemEntity;
import com.dianping.util.TextUtils;
import com.dianping.wedmer.utils.RelativeDateFormat;

public class SystemNoticeItemLayout extends LinearLayout{
    private TextView time;
    private TextView title;
    private TextView summary;
    private SystemNoticeItemEntity data;
    private View link;
    public SystemNoticeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Runs from the constructor and again from onFinishInflate, because children declared in XML
     * are attached only after the constructor returns.
     */
    private void initViews(){
        time = (TextView) findViewById(R.id.time);
        title = (TextView) findViewById(R.id.title);
        summary = (TextView) findViewById(R.id.summary);
        link = findViewById(R.id.link);
      }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Time is made visible again whenever its formatted text is non-empty, so call enbleTime after
     * this to keep it hidden; link shows only when clickurl is non-empty.
     */
    public void setData(SystemNoticeItemEntity data){
        this.data = data;
        setVaule(time,RelativeDateFormat.format(data.timeStr));
        setVaule(title,data.title);
        setVaule(summary,data.summary);
        if(TextUtils.isEmpty(data.clickurl)){
            link.setVisibility(View.GONE);
        } else {
            link.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty text hides the view entirely instead of leaving a blank line.
     */
    private void setVaule(TextView tx,String text){
        if(android.text.TextUtils.isEmpty(text)){
            tx.setVisibility(View.GONE);
        }else {
            tx.setVisibility(View.VISIBLE);
            tx.setText(text);
        }
    }

    public void enbleTime(boolean show){
        time.setVisibility(show?View.VISIBLE:View.GONE);
    }
}
