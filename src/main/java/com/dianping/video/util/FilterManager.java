/*
 * Holds a fixed, ordered list of built-in colour filters and looks them up by id, display name or
 * asset path. Each entry is a FilterModel that names a lookup-table image in the app's assets and
 * carries a default blend intensity. The first entry has no asset and stands for the unfiltered
 * picture. FilterModel loads and caches its image on demand from a Context, and it can be passed
 * through a Parcel, though the cached image is not written to it.
 */
package com.dianping.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FilterManager {

    /**
     * Filled once in the constructor. Its order is the order callers see, and getFilterByPath
     * relies on index 0 being the entry with no asset.
     */
    private final ArrayList<FilterModel> mFilters = new ArrayList<>();

    public FilterManager() {
        // The unfiltered entry keeps the default intensity of 1.0 and a null filterUri.
        FilterModel filterModelOR = new FilterModel("OR");
        filterModelOR.isBuiltIn = true;
        filterModelOR.filterUri = null;
        filterModelOR.filterName = "原片";
        mFilters.add(filterModelOR);

        FilterModel filterModel1 = new FilterModel("F1");
        filterModel1.isBuiltIn = true;
        filterModel1.filterUri = "dp_lut_e.lut";
        filterModel1.filterName = "自然";
        filterModel1.intensity = 0.38f;
        mFilters.add(filterModel1);

        FilterModel filterModel5 = new FilterModel("F2");
        filterModel5.isBuiltIn = true;
        filterModel5.filterUri = "dp_lut_d.lut";
        filterModel5.filterName = "棉花糖";
        filterModel5.intensity = 0.6f;
        mFilters.add(filterModel5);

        FilterModel filterModel2 = new FilterModel("F3");
        filterModel2.isBuiltIn = true;
        filterModel2.filterUri = "dp_lut_a.lut";
        filterModel2.filterName = "微电影";
        filterModel2.intensity = 0.5f;
        mFilters.add(filterModel2);

        FilterModel filterModel3 = new FilterModel("F4");
        filterModel3.isBuiltIn = true;
        filterModel3.filterUri = "dp_lut_b.lut";
        filterModel3.filterName = "美味";
        filterModel3.intensity = 0.6f;
        mFilters.add(filterModel3);

        FilterModel filterModel4 = new FilterModel("F5");
        filterModel4.isBuiltIn = true;
        filterModel4.filterUri = "dp_lut_c.lut";
        filterModel4.filterName = "浓郁";
        filterModel4.intensity = 0.5f;
        mFilters.add(filterModel4);
    }

    /**
     * Returns the list itself, not a copy, so changes made by callers alter what later lookups
     * find.
     */
    public ArrayList<FilterModel> getFilters(){
        return mFilters;
    }

    /**
     * Linear search for an exact, case-sensitive match on filterId. Returns the first match, or
     * null if nothing matches.
     */
    public FilterModel getFilterById(String name){
        for (FilterModel filterModel:mFilters) {
            if(filterModel.filterId.equals(name)){
                return filterModel;
            }
        }
        return null;
    }

    public FilterModel getFilterByName(String name){
        for (FilterModel filterModel:mFilters) {
            if(filterModel.filterName.equals(name)){
                return filterModel;
            }
        }
        return null;
    }

    /**
     * A null path means no filter and returns the first entry. A non-null path is compared with
     * equals, so entries with a null filterUri never match, and an unknown path returns null.
     */
    public FilterModel getFilterByPath(String path){
        if(path!=null){
            for (FilterModel filterModel:mFilters) {
                if(path.equals(filterModel.filterUri)){
                    return filterModel;
                }
            }
        }else {
            return mFilters.get(0);
        }
        return null;
    }

    /**
     * Plain data for one filter. Its fields are public and set directly, as the FilterManager
     * constructor does.
     */
    public static class FilterModel implements Parcelable {
        public String filterId;
        public String filterIconUrl;
        public String filterName;
        public String filterUri;
        public String filterUrl;
        public boolean isBuiltIn;

        public FilterModel(String filterId) {
            this.filterId = filterId;
        }

        /**
         * The decoded lookup image, filled lazily by getFilterBitmap and never written to a
         * Parcel.
         */
        public Bitmap filterBitmap = null;
        public float intensity = 1.0f;

        /**
         * Decodes the asset named by filterUri on the first call and reuses the result after that.
         * If filterUri is null or opening fails, the result is null and the next call tries again.
         * The stream is closed in finally whether decoding worked or not.
         */
        public Bitmap getFilterBitmap(Context context) {
            if (filterBitmap == null) {
                if (filterUri != null) {
                    InputStream is = null;
                    try {
                        is = context.getResources().getAssets().open(filterUri);
                        filterBitmap = BitmapFactory.decodeStream(is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return filterBitmap;
        }

        public String getFilterPath() {
            if (filterUri != null) {
                return filterUri;
            }
            return null;
        }

        /**
         * The field order here must match the Parcel constructor exactly. The boolean travels as
         * one byte, and filterBitmap is left out, so a rebuilt copy decodes its image again.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.filterId);
            dest.writeString(this.filterIconUrl);
            dest.writeString(this.filterName);
            dest.writeString(this.filterUri);
            dest.writeString(this.filterUrl);
            dest.writeByte((byte) (this.isBuiltIn ? 1 : 0));
            dest.writeFloat(this.intensity);
        }

        /**
         * Reads the fields back in the order writeToParcel wrote them; any non-zero byte means
         * built-in.
         */
        protected FilterModel(Parcel in) {
            this.filterId = in.readString();
            this.filterIconUrl = in.readString();
            this.filterName = in.readString();
            this.filterUri = in.readString();
            this.filterUrl = in.readString();
            this.isBuiltIn = in.readByte() != 0;
            this.intensity = in.readFloat();
        }

        /**
         * Required by Parcelable so the framework can rebuild single models and arrays of them
         * from a Parcel.
         */
        public static final Parcelable.Creator<FilterModel> CREATOR = new Parcelable.Creator<FilterModel>() {
            @Override
            public FilterModel createFromParcel(Parcel source) {
                return new FilterModel(source);
            }

            @Override
            public FilterModel[] newArray(int size) {
                return new FilterModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

}
