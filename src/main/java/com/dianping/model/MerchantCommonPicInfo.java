/*
 * Carries a status flag and a message, decoded from the archive format for type id 24232 or passed
 * through a Parcel. decode sets the two fields by member hash and skips any other member. The
 * Parcel form writes message first and status second, and the private constructor reads them back
 * in that order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MerchantCommonPicInfo implements Parcelable, Decoding{
	public static final DecodingFactory<MerchantCommonPicInfo> DECODER = new DecodingFactory<MerchantCommonPicInfo>() {
		public MerchantCommonPicInfo[] createArray(int size){
			return new MerchantCommonPicInfo[size];
		}
		
		public MerchantCommonPicInfo createInstance(int type) {
			if (type == 24232){
				return new MerchantCommonPicInfo();
			}
			return null;
		}
	};
	
	public void decode(Unarchiver in) throws ArchiveException {
		int memberId;
		// The loop ends on a non-positive hash; unmatched hashes are skipped so the next read
		// lands on a member hash.
		while( (memberId = in.readMemberHash16()) > 0 ){
			switch(memberId){
				case 10272: this.status = in.readBoolean(); break;
				case 3012: this.message = in.readString(); break;
				default: in.skipAnyObject(); break;
			}
		}
	}
	
	public static final Creator<MerchantCommonPicInfo> CREATOR = new Creator<MerchantCommonPicInfo>() {
	    public MerchantCommonPicInfo createFromParcel(Parcel in) {
	    	return new MerchantCommonPicInfo(in);
	    }

	    public MerchantCommonPicInfo[] newArray(int size) {
	        return new MerchantCommonPicInfo[size];
	    }
	};
	
	public boolean status;
	public String message;
	
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.message);
		// status goes out as the int 1 or 0 and is read back as true only when it equals 1.
		dest.writeInt(this.status ? 1 : 0);
	}
	
	public MerchantCommonPicInfo() {
	}
	
	private MerchantCommonPicInfo(Parcel in) {
		this.message = in.readString();
		this.status = in.readInt() == 1;
	}
}
