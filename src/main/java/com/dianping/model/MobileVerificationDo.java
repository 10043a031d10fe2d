/*
 * Models the result of a mobile verification submit: message, shop id, content, title and status
 * code, with the isPresent flag from BasicModel. DECODER builds a normal instance for type id
 * 64948 and one with isPresent false for any other id, never null. decode fills fields by member
 * hash. Parcel transport writes each value after its member hash and ends with -1, and
 * createFromParcel matches by tag, so the write order need not match decode's order. toDPObject
 * gives the same data as a DPObject.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class MobileVerificationDo extends BasicModel{

	public static final DecodingFactory<MobileVerificationDo> DECODER = new DecodingFactory<MobileVerificationDo>() {
		public MobileVerificationDo[] createArray(int size){
			return new MobileVerificationDo[size];
		}
		
		public MobileVerificationDo createInstance(int type) {
			if (type == 64948){
				return new MobileVerificationDo();
			}
			return new MobileVerificationDo(false);
		}
	};
	
	public void decode(Unarchiver in) throws ArchiveException {
		int memberId;
		// Member 2633 can overwrite isPresent from the input, so an instance made for an unknown
		// type id may still end up present.
		while( (memberId = in.readMemberHash16()) > 0 ){
			switch(memberId){
				case 2633: this.isPresent = in.readBoolean(); break;
				case 10272: this.status = in.readInt(); break;
				case 31070: this.shopId = in.readInt(); break;
				case 22454: this.content = in.readString(); break;
				case 14057: this.title = in.readString(); break;
				case 3012: this.message = in.readString(); break;
				default: in.skipAnyObject(); break;
			}
		}
	}
	
	public static final Parcelable.Creator<MobileVerificationDo> CREATOR = new Parcelable.Creator<MobileVerificationDo>() {
	    public MobileVerificationDo createFromParcel(Parcel in) {
	    	MobileVerificationDo model = new MobileVerificationDo();
	    	// Each pass reads an int tag and then a value of that tag's type: the status tag 10272
	    	// is followed by an int, and the message tag 3012 by a string. A -1 tag ends the loop.
	    	while(true){  
	    		int type = in.readInt();
	    		if( type == -1 ){
	    			break;
	    		}
	    		switch(type){  
	    			case 2633: model.isPresent = in.readInt() == 1; break;
					case 10272: model.status = in.readInt(); break;
					case 31070: model.shopId = in.readInt(); break;
					case 22454: model.content = in.readString(); break;
					case 14057: model.title = in.readString(); break;
					case 3012: model.message = in.readString(); break;
	    		}
	    	}
	    	return model;
	    }

	    public MobileVerificationDo[] newArray(int size) {
	        return new MobileVerificationDo[size];
	    }
	  };
	
	/** 提示 */
	@SerializedName("message")
	public String message;
	
	/** 商户ID */
	@SerializedName("shopId")
	public int shopId;
	
	/** 文本内容 */
	@SerializedName("content")
	public String content;
	
	/** 标题 */
	@SerializedName("title")
	public String title;
	
	/** 提交状态 */
	@SerializedName("status")
	public int status;
	
	
	/**
	 * A null or empty input gives null, not an empty array; null elements stay null at their
	 * index.
	 */
	public static DPObject[] toDPObjectArray(MobileVerificationDo[] array){
		if( array != null && array.length > 0 ){
			DPObject[] dpos = new DPObject[array.length];
			for(int i = 0,length = array.length; i < length; i++ ){
				if( array[i] != null ){
					dpos[i] = array[i].toDPObject();
				}else{
					dpos[i] = null;
				}
			}
			return dpos;
		}else{
			return null;
		}
	}
	
	public DPObject toDPObject(){
		DPObject.Editor edit = new DPObject("MobileVerificationDo").edit();
		return edit.putBoolean("IsPresent", isPresent)
			.putString("Message", message)
			.putInt("ShopId", shopId)
			.putString("Content", content)
			.putString("Title", title)
			.putInt("Status", status)
			.generate();
	}
	
	
	/**
	 * The tags here equal the member hashes in decode. The trailing -1 is what stops the loop in
	 * createFromParcel; without it the reader would keep reading past these values.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(2633);
		dest.writeInt(this.isPresent ? 1 : 0);
		dest.writeInt(3012);
		dest.writeString(this.message);
		dest.writeInt(31070);
		dest.writeInt(this.shopId);
		dest.writeInt(22454);
		dest.writeString(this.content);
		dest.writeInt(14057);
		dest.writeString(this.title);
		dest.writeInt(10272);
		dest.writeInt(this.status);
		dest.writeInt(-1);
	}
	
	/**
	 * Strings default to empty and numbers to zero, so a parcel or archive that lacks a member
	 * leaves these values in place rather than null.
	 */
	public MobileVerificationDo() {
		this.isPresent = true;
		this.message = "";
		this.shopId = 0;
		this.content = "";
		this.title = "";
		this.status = 0;
	}

	public MobileVerificationDo(boolean isPresent, int _babelInitDepth) {
		_babelInitDepth++;
		this.isPresent = isPresent;
		this.message = "";
		this.shopId = 0;
		this.content = "";
		this.title = "";
		this.status = 0;
	}

	public MobileVerificationDo(boolean isPresent) {
		this.isPresent = isPresent;
		this.message = "";
		this.shopId = 0;
		this.content = "";
		this.title = "";
		this.status = 0;
	}
}
