/*
 * Wraps a list of ModuleData entries for a message center response. DECODER creates an instance
 * only for type id 54329, and decode reads the one known member as an array through
 * ModuleData.DECODER, skipping anything else. For Parcel transport the array is written as a typed
 * array and rebuilt with ModuleData.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MessageCenterResponse implements Parcelable, Decoding{
   
	public static final DecodingFactory<MessageCenterResponse> DECODER = new DecodingFactory<MessageCenterResponse>() {
		public MessageCenterResponse[] createArray(int size) {
			return new MessageCenterResponse[size];
		}
		
		public MessageCenterResponse createInstance(int type) {
			if (type == 54329) {
				return new MessageCenterResponse();
			}
			return null;
		}
	};
	
	public void decode(Unarchiver in) throws ArchiveException {
		int memberId;
		// moduleDataList stays null when its member is absent, so code using the field must handle
		// null as well as an empty array.
		while( (memberId = in.readMemberHash16()) > 0 ){
			switch(memberId){
				case 48880: this.moduleDataList = in.readArray(ModuleData.DECODER); break;
				default: in.skipAnyObject(); break;
			}
		}
	}
	
	public static final Creator<MessageCenterResponse> CREATOR = new Creator<MessageCenterResponse>() {
	    public MessageCenterResponse createFromParcel(Parcel in) {
	    	return new MessageCenterResponse(in);
	    }

	    public MessageCenterResponse[] newArray(int size) {
	        return new MessageCenterResponse[size];
	    }
	  };

	public ModuleData[] moduleDataList;

	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedArray(this.moduleDataList, flags);
	}
	
	public MessageCenterResponse() {
	}
	
	private MessageCenterResponse(Parcel in) {
		this.moduleDataList = in.createTypedArray(ModuleData.CREATOR);
	}
}
