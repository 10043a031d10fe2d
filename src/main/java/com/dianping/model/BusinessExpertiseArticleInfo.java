/*
 * Groups a module name, a link to more articles and an array of BusinessExpertiseArticle items.
 * decode reads the array through that type's DECODER. The Parcel pair writes the two strings in a
 * fixed order and then the array as a typed array, which is read back with that type's CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * 附近帖子/行业大牛
 */
public class BusinessExpertiseArticleInfo implements Parcelable, Decoding {

    public static final DecodingFactory<BusinessExpertiseArticleInfo> DECODER = new DecodingFactory<BusinessExpertiseArticleInfo>() {

        @Override
        public BusinessExpertiseArticleInfo[] createArray(int size) {
            return (new BusinessExpertiseArticleInfo[size]);
        }

        
        @Override
        public BusinessExpertiseArticleInfo createInstance(int type) {
            // Type 28892 gives an instance; any other type gives null.
            switch (type) {
            case 28892:
                return new BusinessExpertiseArticleInfo();
            default:
                return null;
            }
        }
    };
    /**
     * 更多文章链接
     */
    public String moreArticlesUrl;
    /**
     * 模块名称
     */
    public String moduleName;
    /**
     * 文章列表
     */
    public BusinessExpertiseArticle[] businessExpertiseArticles;
    public static final Parcelable.Creator<BusinessExpertiseArticleInfo> CREATOR = new Parcelable.Creator<BusinessExpertiseArticleInfo>() {

        
        @Override
        public BusinessExpertiseArticleInfo[] newArray(int size) {
            return (new BusinessExpertiseArticleInfo[size]);
        }

        
        @Override
        public BusinessExpertiseArticleInfo createFromParcel(Parcel source) {
            return new BusinessExpertiseArticleInfo(source);
        }
    };

    public void decode(Unarchiver decoder) throws ArchiveException {
        while (true) {
            // Reads keys until one is zero or less; the value of an unknown key is skipped so
            // later members stay aligned.
            int key = decoder.readMemberHash16();
            if (key <= 0) {
                break;
            }
            switch (key) {
            case 60136:
                moreArticlesUrl = decoder.readString();
                break;
            case 6598:
                moduleName = decoder.readString();
                break;
            case 3768:
                // Each element is built through BusinessExpertiseArticle.DECODER, so an
                // unsupported type there leaves that element null.
                businessExpertiseArticles = decoder.readArray(BusinessExpertiseArticle.DECODER);
                break;
            default:
                decoder.skipAnyObject();
                break;
            }
        }
    }


    public int describeContents() {
        return 0;
    }


    public void writeToParcel(Parcel out, int flags) {
        out.writeString(moreArticlesUrl);
        out.writeString(moduleName);
        // writeTypedArray pairs with createTypedArray in the Parcel constructor, and the two
        // strings before it must be read back first, in the same order.
        out.writeTypedArray(businessExpertiseArticles, flags);
    }


    /**
     * All members start null until decode or the Parcel constructor fills them.
     */
    public BusinessExpertiseArticleInfo() {
    }

    private BusinessExpertiseArticleInfo(Parcel in) {
        this.moreArticlesUrl = in.readString();
        this.moduleName = in.readString();
        this.businessExpertiseArticles = in.createTypedArray(BusinessExpertiseArticle.CREATOR);
    }

}
