/*
 * Holds a banner's picture address and action address, decoded from the archive format for type id
 * 58878 or rebuilt from a Parcel. decode fills the two strings by member hash and skips any other
 * member. writeToParcel puts actionUrl before picUrl, and the private constructor reads them in
 * that same order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MerchantIndexBannerInfo implements Parcelable, Decoding{
	public static final DecodingFactory<MerchantIndexBannerInfo> DECODER = new DecodingFactory<MerchantIndexBannerInfo>() {
		public MerchantIndexBannerInfo[] createArray(int size) {
			return new MerchantIndexBannerInfo[size];
		}

		public MerchantIndexBannerInfo createInstance(int type) {
			if (type == 58878) {
				return new MerchantIndexBannerInfo();
			}
			return null;
		}
	};
	
	public static final Creator<MerchantIndexBannerInfo> CREATOR = new Creator<MerchantIndexBannerInfo>() {
        public MerchantIndexBannerInfo createFromParcel(Parcel in) {
            return new MerchantIndexBannerInfo(in);
        }

        public MerchantIndexBannerInfo[] newArray(int size) {
            return new MerchantIndexBannerInfo[size];
        }
    };
    
	public void decode(Unarchiver in) throws ArchiveException {
		int memberId;
		// Runs until a non-positive hash. Either string stays null if its member is absent from
		// the input, and writeToParcel then writes that null into the Parcel.
		while ((memberId = in.readMemberHash16()) > 0) {
			switch (memberId) {
			case 14458:
				this.actionUrl = in.readString();
				break;
			case 11740:
				this.picUrl = in.readString();
				break;
			default:
				in.skipAnyObject();
			}
		}
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.actionUrl);
		dest.writeString(this.picUrl);
	}
	
	public MerchantIndexBannerInfo() {
	}
	
	private MerchantIndexBannerInfo(Parcel in) {
		this.actionUrl = in.readString();
		this.picUrl = in.readString();
	}

	public String picUrl;
	public String actionUrl;
}
