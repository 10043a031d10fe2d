/*
 * Combines a ListView with a side letter bar and a centred letter bubble inside one
 * RelativeLayout. The constructor inflates the list layout into this view, then adds the bubble
 * and the side bar on top of it. It forwards item clicks, item long clicks and touched letters to
 * listeners set through the setters. Each forward checks its listener when the event happens, so
 * listeners can be set or replaced at any time after construction.
 */
package com.sankuai.xm.ui.view.indexlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.util.UILog;
import com.sankuai.xm.ui.R;

public class IndexListView extends RelativeLayout {

    private ListView mList;
    private TextView mIndexTv;
    private Context mContext = null;
    private SideIndexBar mSideIdxBar;
    private OnSideIndexLetterTouchListener mSideIndexLetterTouchListener;
    private OnIndexListItemLongClickListener mIndexListItemLongClickListener;
    private OnIndexListItemClickListener mIndexListItemClickListener;
    private OnIndexScrollListener mIndexScrollListener;



    public IndexListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Passing this as the root attaches the inflated layout to this view and returns this
        // view, so view and this are the same RelativeLayout.
        RelativeLayout view = (RelativeLayout) View.inflate(context, R.layout.index_listview, this);

        mList = (ListView) view.findViewById(R.id.list);

        // The bubble is a 50dp square centred over the list and hidden at first; it is handed to
        // the side bar below.
        mIndexTv = new TextView(mContext);
        LayoutParams idxParams = new LayoutParams((int) getResources().getDimension(R.dimen.width_50dp), (int) getResources().getDimension(R.dimen.width_50dp));
        idxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIndexTv.setTextColor(getResources().getColor(R.color.text_color_green));
        mIndexTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_10));
        mIndexTv.setGravity(Gravity.CENTER);
        mIndexTv.setBackgroundResource(R.drawable.index_bg);
        mIndexTv.setLayoutParams(idxParams);
        view.addView(mIndexTv);
        mIndexTv.setVisibility(View.GONE);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIndexListItemClickListener != null) {
                    mIndexListItemClickListener.OnIndexListItemClicked(parent, view, position, id);
                }
            }
        });


        // Added after the list and the bubble, so it draws above them; it is 24dp wide, spans the
        // height less 20dp at top and bottom, and sits against the right edge.
        mSideIdxBar = new SideIndexBar(mContext);
        LayoutParams params = new LayoutParams((int) getResources().getDimension(R.dimen.margin_24dp), LayoutParams.MATCH_PARENT);
        params.topMargin = (int) getResources().getDimension(R.dimen.margin_20dp);
        params.bottomMargin = (int) getResources().getDimension(R.dimen.margin_20dp);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSideIdxBar.setLayoutParams(params);
        view.addView(mSideIdxBar);
        view.setVisibility(View.VISIBLE);
        mSideIdxBar.setTextView(mIndexTv);
        // The letter string from the side bar is passed on unchanged, and it is dropped when no
        // listener is set.
        mSideIdxBar.setOnTouchingLetterChangedListener(new SideIndexBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if(mSideIndexLetterTouchListener!=null){
                    mSideIndexLetterTouchListener.OnSideIndexLetterTouched(s);
                }
            }
        });

        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIndexListItemLongClickListener != null) {
                    mIndexListItemLongClickListener.onIndexListItemLongClicked(parent, view, position, id);
                }
                // Returning true marks the long press as consumed even when no listener is set, so
                // it does not also count as a normal item click.
                return true;
            }
        });
        UILog.d("IndexListView,construct list view.");
    }

    /**
     * Chains to the three-argument constructor with null attributes and a default style of 0.
     */
    public IndexListView(Context context) {
        this(context, null);
        mContext = context;
    }

    public IndexListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }



    /**
     * The adapter goes straight to the inner ListView, and the positions reported to the click
     * listeners refer to it.
     */
    public void setAdapter(ListAdapter adapter){
        mList.setAdapter(adapter);
    }

    /**
     * Delegates to the inner list, so the position is an adapter position.
     */
    public void setSelection(int pos){
        mList.setSelection(pos);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it to the side bar
     * only; the list and the bubble are unaffected.
     */
    public void setSideIndexBarVisible(int visibility){
        mSideIdxBar.setVisibility(visibility);
    }

    public void setOnSideIndexLetterTouchListener(OnSideIndexLetterTouchListener listener){
        mSideIndexLetterTouchListener = listener;
    }

    public void setOnListItemLongClickListener(OnIndexListItemLongClickListener listener){
        mIndexListItemLongClickListener = listener;
    }

    public void setOnListItemClickListener(OnIndexListItemClickListener listener){
        mIndexListItemClickListener = listener;
    }

    public void setOnIndexScrollListener(OnIndexScrollListener listener){
        mIndexScrollListener = listener;
    }

    public void setOnEditTextChangingListener(OnEditTextChangedListener listener){

    }

    //index list callbacks

    public interface OnEditTextChangedListener{
        void OnEditTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface OnSideIndexLetterTouchListener{
        void OnSideIndexLetterTouched(String s);
    }

    public interface OnIndexListItemClickListener{
        void OnIndexListItemClicked(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnIndexListItemLongClickListener{
        void onIndexListItemLongClicked(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnIndexScrollListener{
        void onScroll(AbsListView view, int firstVisibleItem,
                      int visibleItemCount, int totalItemCount);
        void onScrollStateChanged(AbsListView view, int scrollState);
    }
}
