/*
 * Holds tracking data for an item: tap and view ids, a cid, a presence flag, a ValLabBean of
 * labelled ids with two extra maps, and an ADLabBean of ad feedback and url lists. The outer class
 * is a plain holder with getters and setters. Both nested beans implement Parcelable, so they can
 * be written to a Parcel and rebuilt from it. Each bean's Parcel constructor must read its fields
 * in exactly the order its writeToParcel writes them, and any field that is not written comes back
 * null.
 */
package com.dianping.picassobox.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class StatisticsModel {
    private String tap_bid;//埋点坑位id    bid
    private String view_bid;
    private String cid;
    public ValLabBean val_lab;
    /**
     * Separate from ValLabBean.isPresent; the two flags are stored and set independently, and
     * neither one updates the other.
     */
    private boolean isPresent;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTap_bid() {
        return tap_bid;
    }

    public void setTap_bid(String tap_bid) {
        this.tap_bid = tap_bid;
    }

    /**
     * Returns the same val_lab field that is also public, so callers may use either this accessor
     * or the field directly.
     */
    public ValLabBean getVallab() {
        return val_lab;
    }

    public void setVallab(ValLabBean val_lab) {
        this.val_lab = val_lab;
    }

    public String getView_bid() {
        return view_bid;
    }

    public void setView_bid(String view_bid) {
        this.view_bid = view_bid;
    }

    public boolean isIsPresent() {
        return isPresent;
    }

    public void setIsPresent(boolean isPresent) {
        this.isPresent = isPresent;
    }

    /**
     * Labelled ids for a tracking event, all held as strings; only the 38 string fields and
     * isPresent cross a Parcel, and the custom and abtest maps do not.
     */
    @Keep
    public static class ValLabBean implements Parcelable {
        public boolean isPresent;
        public String activity_id;
        public String ad_id;
        public String biz_id;
        public String book_id;
        public String book_status;
        public String bu_id;
        public String cat_id;
        public String checkin_id;
        public String cinema_id;
        public String coupon_id;
        public String ctpoi;
        public String deal_id;
        public String dealgroup_id;
        public String duration;
        public String expert_id;
        public String feed_id;
        public String goods_id;
        public String index;
        public String keyword;
        public String maiton_id;
        public String member_card_id;
        public String movie_id;
        public String order_id;
        public String poi_id;
        public String prepay_info;
        public String query_id;
        public String region_id;
        public String review_id;
        public String search_id;
        public String section_index;
        public String select_id;
        public String service_id;
        public String sort_id;
        public String stid;
        public String target_user_id;
        public String title;
        public String topic_id;
        public String trace_id;
        /**
         * Not written by writeToParcel, so a bean rebuilt from a Parcel has null here even if the
         * sender filled it; the same holds for abtest.
         */
        public HashMap<String, String> custom;
        public HashMap<String, String> abtest;

        /**
         * Required by Parcelable: Android uses it to rebuild beans from a Parcel through the
         * protected constructor and to allocate typed arrays.
         */
        public static final Creator<ValLabBean> CREATOR = new Creator<ValLabBean>() {
            @Override
            public ValLabBean createFromParcel(Parcel in) {
                return new ValLabBean(in);
            }

            @Override
            public ValLabBean[] newArray(int size) {
                return new ValLabBean[size];
            }
        };

        public ValLabBean() {
        }

        /**
         * Reads the 38 strings in the order writeToParcel writes them, then the isPresent byte
         * last; adding or moving a field on only one side shifts every later value into the wrong
         * field.
         */
        protected ValLabBean(Parcel in) {
            activity_id = in.readString();
            ad_id = in.readString();
            biz_id = in.readString();
            book_id = in.readString();
            book_status = in.readString();
            bu_id = in.readString();
            cat_id = in.readString();
            checkin_id = in.readString();
            cinema_id = in.readString();
            coupon_id = in.readString();
            ctpoi = in.readString();
            deal_id = in.readString();
            dealgroup_id = in.readString();
            duration = in.readString();
            expert_id = in.readString();
            feed_id = in.readString();
            goods_id = in.readString();
            index = in.readString();
            keyword = in.readString();
            maiton_id = in.readString();
            member_card_id = in.readString();
            movie_id = in.readString();
            order_id = in.readString();
            poi_id = in.readString();
            prepay_info = in.readString();
            query_id = in.readString();
            region_id = in.readString();
            review_id = in.readString();
            search_id = in.readString();
            section_index = in.readString();
            select_id = in.readString();
            service_id = in.readString();
            sort_id = in.readString();
            stid = in.readString();
            target_user_id = in.readString();
            title = in.readString();
            topic_id = in.readString();
            trace_id = in.readString();
            // The flag travels as one byte: 1 for true and 0 for false, and any nonzero byte reads
            // back as true.
            isPresent = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(activity_id);
            dest.writeString(ad_id);
            dest.writeString(biz_id);
            dest.writeString(book_id);
            dest.writeString(book_status);
            dest.writeString(bu_id);
            dest.writeString(cat_id);
            dest.writeString(checkin_id);
            dest.writeString(cinema_id);
            dest.writeString(coupon_id);
            dest.writeString(ctpoi);
            dest.writeString(deal_id);
            dest.writeString(dealgroup_id);
            dest.writeString(duration);
            dest.writeString(expert_id);
            dest.writeString(feed_id);
            dest.writeString(goods_id);
            dest.writeString(index);
            dest.writeString(keyword);
            dest.writeString(maiton_id);
            dest.writeString(member_card_id);
            dest.writeString(movie_id);
            dest.writeString(order_id);
            dest.writeString(poi_id);
            dest.writeString(prepay_info);
            dest.writeString(query_id);
            dest.writeString(region_id);
            dest.writeString(review_id);
            dest.writeString(search_id);
            dest.writeString(section_index);
            dest.writeString(select_id);
            dest.writeString(service_id);
            dest.writeString(sort_id);
            dest.writeString(stid);
            dest.writeString(target_user_id);
            dest.writeString(title);
            dest.writeString(topic_id);
            dest.writeString(trace_id);
            // Written last to match the read order in the Parcel constructor.
            dest.writeByte((byte) (isPresent ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // Zero means the Parcel form of the bean carries no file descriptors.
            return 0;
        }
    }

    /**
     * Ad tracking data: a feedback string, untyped lists of view and click urls, and extra labels;
     * only feedback crosses a Parcel.
     */
    @Keep
    public static class ADLabBean implements Parcelable {
        public String feedback;
        public ArrayList adviewurl;
        public ArrayList adclickurl;
        public HashMap<String, String> extra;

        public static final Creator<ADLabBean> CREATOR = new Creator<ADLabBean>() {
            @Override
            public ADLabBean createFromParcel(Parcel in) {
                return new ADLabBean(in);
            }

            @Override
            public ADLabBean[] newArray(int size) {
                return new ADLabBean[size];
            }
        };

        public ADLabBean() {
        }

        /**
         * Reads only feedback, matching writeToParcel, so adviewurl, adclickurl and extra stay
         * null on a rebuilt bean.
         */
        protected ADLabBean(Parcel in) {
            feedback = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(feedback);
        }
    }
    /**
     * Ad labels for the outer model; it is public and has no accessor, unlike the private fields
     * above.
     */
    public ADLabBean ad_Lab;
}
