/*
 * Lists send-unit items, showing each in one of three row layouts chosen by its imSendUnitType.
 * getItemViewType maps the type to a layout slot. getView inflates that layout the first time and
 * stores a view holder in a keyed tag, reuses the holder from recycled rows after that, then fills
 * in the title, prices, description and cover image. The sale price is shown plainly, while a
 * positive market price is shown struck through, smaller and gray. Images load through Glide with
 * an error placeholder. updateData swaps in a new list and refreshes the rows.
 */
package com.dianping.communication.plugins;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dianping.communication.R;
import com.dianping.communication.ui.DoubleTypePriceToSting;
import com.dianping.models.ImSendUnitDo;

import java.util.ArrayList;

public class SendCustomItemListAdapter extends BaseAdapter {
    /**
     * The constructor and updateData store the caller's list reference without copying it, so
     * outside edits show after the next refresh. The list must be non-null, since getCount calls
     * size on it.
     */
    private ArrayList<ImSendUnitDo> mListDatas = new ArrayList<>();
    Context mContext;
    LayoutInflater inflater;
    LinearLayout linearLayout = null;
    /**
     * getViewTypeCount reports 3, and getItemViewType only returns 0, 1 or 2. View types must stay
     * below this count.
     */
    final int VIEW_TYPE = 3;
    final int TYPE_TUAN = 0;
    final int TYPE_TAOCAN = 1;
    final int TYPE_CASE = 2;

    public SendCustomItemListAdapter(Context context,ArrayList<ImSendUnitDo> mlistdatas) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mListDatas = mlistdatas;
    }

    public void updateData(ArrayList<ImSendUnitDo> listdata){
        mListDatas = listdata;
        notifyDataSetChanged();
    }

    /**
     * Type 3 maps to TYPE_TAOCAN, types 4 and 7 to TYPE_CASE, and type 6 to TYPE_TUAN. Any other
     * type keeps the default 0, which is TYPE_TUAN, so unknown items render with the Tuan layout.
     */
    @Override
    public int getItemViewType(int position) {
        int viewtype = 0;
        ImSendUnitDo itemdata = mListDatas.get(position);
        switch(itemdata.imSendUnitType){
                case 3:
                    viewtype = TYPE_TAOCAN;
                    break;
                case 4:
                case 7:
                    viewtype = TYPE_CASE;
                    break;
                case 6:
                    viewtype = TYPE_TUAN;
                    break;
                    default:
                        break;
        }
        return viewtype;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ImSendUnitDo itemdata = mListDatas.get(position);
        int viewType = getItemViewType(position);

        // Only the holder matching viewType is set; the other two stay null and are never touched
        // below.
        TuanItemViewHolder tuanItemViewHolder = null;
        TaoCanItemViewHolder taocanItemViewHolder = null;
        CaseItemViewHolder caseItemViewHolder = null;

        // New rows are inflated with no parent. Each layout keeps its holder under a different
        // view id key; for example, a TAOCAN holder sits under R.id.taocan_coverimage.
        if (convertView == null) {
            switch (viewType) {
                case TYPE_TUAN:
                    tuanItemViewHolder = new TuanItemViewHolder();
                    convertView = inflater.inflate(R.layout.select_tuanitem_layout, null);
                    tuanItemViewHolder.tuanCoverIv = (ImageView) convertView.findViewById(R.id.tuancoverimage);
                    tuanItemViewHolder.tuanTitleTv = (TextView) convertView.findViewById(R.id.tuan_nametv);
                    tuanItemViewHolder.marketPriceTv = (TextView) convertView.findViewById(R.id.tuan_maketprice);
                    tuanItemViewHolder.originPriceTv = (TextView) convertView.findViewById(R.id.tuan_originprice);
                    convertView.setTag(R.id.tuan_maketprice, tuanItemViewHolder);
                    break;
                case TYPE_TAOCAN:
                    taocanItemViewHolder = new TaoCanItemViewHolder();
                    convertView = inflater.inflate(R.layout.select_taocan_item_layout, null);
                    taocanItemViewHolder.taocanCoverIv = (ImageView) convertView.findViewById(R.id.taocan_coverimage);
                    taocanItemViewHolder.taocanTitleTv = (TextView) convertView.findViewById(R.id.taocan_nametv);
                    taocanItemViewHolder.marketPriceTv = (TextView) convertView.findViewById(R.id.taocan_maketprice);
                    taocanItemViewHolder.originPriceTv = (TextView) convertView.findViewById(R.id.taocan_originprice);
                    taocanItemViewHolder.descriptionTv = (TextView) convertView.findViewById(R.id.taocan_des_tv);
                    convertView.setTag(R.id.taocan_coverimage, taocanItemViewHolder);
                    break;
                case TYPE_CASE:
                    caseItemViewHolder = new CaseItemViewHolder();
                    convertView = inflater.inflate(R.layout.select_case_layout, null);
                    caseItemViewHolder.caseCoverIv = (ImageView) convertView.findViewById(R.id.select_case_coverimage);
                    caseItemViewHolder.caseTitleTv = (TextView) convertView.findViewById(R.id.select_case_nametv);
                    caseItemViewHolder.caseDesTv = (TextView) convertView.findViewById(R.id.case_des_tv);
                    convertView.setTag(R.id.select_case_coverimage, caseItemViewHolder);
                    break;
                default:
                    break;

            }
        } else {
            // The list only hands back a recycled view of the type getItemViewType reports for
            // this position. That is why reading the tag with this type's key yields the matching
            // holder.
            switch (viewType) {
                case TYPE_TUAN:
                    tuanItemViewHolder = (TuanItemViewHolder) convertView.getTag(R.id.tuan_maketprice);
                    break;
                case TYPE_TAOCAN:
                    taocanItemViewHolder = (TaoCanItemViewHolder) convertView.getTag(R.id.taocan_coverimage);
                    break;

                case TYPE_CASE:
                    caseItemViewHolder = (CaseItemViewHolder) convertView.getTag(R.id.select_case_coverimage);
                    break;
                default:
                    break;
            }
        }


        switch (viewType) {
            case TYPE_TUAN:
                tuanItemViewHolder.tuanTitleTv.setText(itemdata.title);

                // The sale price gets a currency sign with no space, formatted by
                // DoubleTypePriceToSting.
                tuanItemViewHolder.marketPriceTv.setText("¥" + DoubleTypePriceToSting.convertDoublePriceToString(itemdata.salePrice));

                // A market price of zero or less hides the view with INVISIBLE, so it still takes
                // up its space. The strike starts at index 1: for "¥ 99" it covers " 99" but not
                // the sign, while size and color apply to the whole string.
                if (itemdata.marketPrice > 0.0) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    SpannableString ss = new SpannableString("¥ " + DoubleTypePriceToSting.convertDoublePriceToString(itemdata.marketPrice));
                    ss.setSpan(new StrikethroughSpan(), 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_hint)), 0, ss.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.light_gray)), 0, ss.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append(ss);
                    tuanItemViewHolder.originPriceTv.setText(ss);
                    tuanItemViewHolder.originPriceTv.setVisibility(View.VISIBLE);
                } else {
                    tuanItemViewHolder.originPriceTv.setVisibility(View.INVISIBLE);
                }
                // A failed image load shows placeholder_error in the cover view.
                Glide.with(mContext).load(itemdata.imageUrl).error(R.drawable.placeholder_error).into(tuanItemViewHolder.tuanCoverIv);

                break;
            case TYPE_TAOCAN:
                taocanItemViewHolder.taocanTitleTv.setText(itemdata.title);
                // Same price rules as the Tuan branch.
                taocanItemViewHolder.marketPriceTv.setText("¥" + DoubleTypePriceToSting.convertDoublePriceToString(itemdata.salePrice));

                if (itemdata.marketPrice > 0.0) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    SpannableString ss = new SpannableString("¥ " + DoubleTypePriceToSting.convertDoublePriceToString(itemdata.marketPrice));
                    ss.setSpan(new StrikethroughSpan(), 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_hint)), 0, ss.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.light_gray)), 0, ss.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sb.append(ss);
                    taocanItemViewHolder.originPriceTv.setText(ss);
                    taocanItemViewHolder.originPriceTv.setVisibility(View.VISIBLE);
                } else {
                    taocanItemViewHolder.originPriceTv.setVisibility(View.INVISIBLE);
                }
                // Only the TAOCAN layout shows a description alongside prices.
                taocanItemViewHolder.descriptionTv.setText(itemdata.desc);
                Glide.with(mContext).load(itemdata.imageUrl).error(R.drawable.placeholder_error).into(taocanItemViewHolder.taocanCoverIv);
                break;

            // Case rows, which include type 7 items, show no prices, only title, description and
            // cover image.
            case TYPE_CASE:
                caseItemViewHolder.caseTitleTv.setText(itemdata.title);
                caseItemViewHolder.caseDesTv.setText(itemdata.desc);
                Glide.with(mContext).load(itemdata.imageUrl).error(R.drawable.placeholder_error).into(caseItemViewHolder.caseCoverIv);
                break;

        }


        return convertView;
    }

    /**
     * Ids are positions, so the same item can get a different id after updateData.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the backing ImSendUnitDo at that position.
        return mListDatas.get(position);
    }

    @Override
    public int getCount() {
        return mListDatas.size();
    }

    /**
     * Each holder keeps its looked-up child views, so findViewById runs only when a row is first
     * inflated.
     */
    static class TuanItemViewHolder {
        private ImageView tuanCoverIv;
        private TextView tuanTitleTv;
        private TextView marketPriceTv;
        private TextView originPriceTv;
    }

    static class CaseItemViewHolder {
        private ImageView caseCoverIv;
        private TextView caseTitleTv;
        private TextView caseDesTv;
    }

    static class TaoCanItemViewHolder {
        private ImageView taocanCoverIv;
        private TextView taocanTitleTv;
        private TextView marketPriceTv;
        private TextView originPriceTv;
        private TextView descriptionTv;
    }

}
