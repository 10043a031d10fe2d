/*
 * Describes one article with an id, a title, a cover image link and a link to the full text.
 * decode fills it from key-tagged archive members and skips unknown keys. The Parcel form is
 * positional: writeToParcel and the private Parcel constructor use the same order of articleId,
 * originTextUrl, coverImageUrl and title.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class BusinessExpertiseArticle implements Parcelable, Decoding {

    public static final DecodingFactory<BusinessExpertiseArticle> DECODER = new DecodingFactory<BusinessExpertiseArticle>() {

        @Override
        public BusinessExpertiseArticle[] createArray(int size) {
            return (new BusinessExpertiseArticle[size]);
        }

        
        @Override
        public BusinessExpertiseArticle createInstance(int type) {
            // Only type 44996 produces an instance; any other type gives null.
            switch (type) {
            case 44996:
                return new BusinessExpertiseArticle();
            default:
                return null;
            }
        }
    };
    /**
     * 文章ID
     */
    public int articleId;
    /**
     * 原文链接
     */
    public String originTextUrl;
    /**
     * 文章封面Url
     */
    public String coverImageUrl;
    /**
     * 文章标题
     */
    public String title;
    public static final Parcelable.Creator<BusinessExpertiseArticle> CREATOR = new Parcelable.Creator<BusinessExpertiseArticle>() {

        
        @Override
        public BusinessExpertiseArticle[] newArray(int size) {
            return (new BusinessExpertiseArticle[size]);
        }

        
        @Override
        public BusinessExpertiseArticle createFromParcel(Parcel source) {
            return new BusinessExpertiseArticle(source);
        }
    };

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Stops at the first key of zero or less.
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
            case 2138:
                articleId = decoder.readInt();
                break;
            case 55985:
                originTextUrl = decoder.readString();
                break;
            case 14599:
                coverImageUrl = decoder.readString();
                break;
            case 14057:
                title = decoder.readString();
                break;
            default:
                // Skips the value of an unrecognised key so the members after it are still read
                // correctly.
                decoder.skipAnyObject();
                break;
            }
        }
    }


    public int describeContents() {
        return 0;
    }


    /**
     * This order is the contract with the Parcel constructor; reordering one without the other
     * assigns values to the wrong fields.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(articleId);
        out.writeString(originTextUrl);
        out.writeString(coverImageUrl);
        out.writeString(title);
    }


    /**
     * Members stay at Java defaults (0 and null) until decode sets them.
     */
    public BusinessExpertiseArticle() {
    }

    private BusinessExpertiseArticle(Parcel in) {
        this.articleId = in.readInt();
        this.originTextUrl = in.readString();
        this.coverImageUrl = in.readString();
        this.title = in.readString();
    }

}
