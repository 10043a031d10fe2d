/*
 * Models one message-center entry: type name and id, time text, message text and unread count,
 * plus the isPresent flag from BasicModel. DECODER never returns null: type id 1148 gives a normal
 * instance, and any other id gives one marked not present, which decode may still fill. Parcel
 * transport uses tagged pairs, each value preceded by its member hash and the sequence ended by
 * -1, so field order does not matter. toDPObject turns the same fields into a DPObject.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;
import com.google.gson.annotations.SerializedName;

public class MessageItemDo extends BasicModel{

	public static final DecodingFactory<MessageItemDo> DECODER = new DecodingFactory<MessageItemDo>() {
		public MessageItemDo[] createArray(int size){
			return new MessageItemDo[size];
		}
		
		public MessageItemDo createInstance(int type) {
			if (type == 1148){
				return new MessageItemDo();
			}
			// An unknown type id yields an object whose isPresent is false rather than null.
			return new MessageItemDo(false);
		}
	};
	
	public void decode(Unarchiver in) throws ArchiveException {
		int memberId;
		while( (memberId = in.readMemberHash16()) > 0 ){
			switch(memberId){
				case 2633: this.isPresent = in.readBoolean(); break;
				case 28290: this.typeName = in.readString(); break;
				case 2081: this.typeId = in.readInt(); break;
				case 26851: this.timeStr = in.readString(); break;
				case 58331: this.messageContext = in.readString(); break;
				case 41999: this.unReadNum = in.readInt(); break;
				default: in.skipAnyObject(); break;
			}
		}
	}
	
	public static final Parcelable.Creator<MessageItemDo> CREATOR = new Parcelable.Creator<MessageItemDo>() {
	    public MessageItemDo createFromParcel(Parcel in) {
	    	MessageItemDo model = new MessageItemDo();
	    	// Reads a tag and then its value until the -1 terminator written by writeToParcel; for
	    	// example, the pair 41999, 3 sets unReadNum to 3. Fields without a tag keep the
	    	// defaults from the no-argument constructor.
	    	while(true){  
	    		int type = in.readInt();
	    		if( type == -1 ){
	    			break;
	    		}
	    		switch(type){  
	    			case 2633: model.isPresent = in.readInt() == 1; break;
					case 28290: model.typeName = in.readString(); break;
					case 2081: model.typeId = in.readInt(); break;
					case 26851: model.timeStr = in.readString(); break;
					case 58331: model.messageContext = in.readString(); break;
					case 41999: model.unReadNum = in.readInt(); break;
	    		}
	    	}
	    	return model;
	    }

	    public MessageItemDo[] newArray(int size) {
	        return new MessageItemDo[size];
	    }
	  };
	
	@SerializedName("typeName")
	public String typeName;
	@SerializedName("typeId")
	public int typeId;
	@SerializedName("timeStr")
	public String timeStr;
	@SerializedName("messageContext")
	public String messageContext;
	/** 未读数 */
	@SerializedName("unReadNum")
	public int unReadNum;
	
	/**
	 * Returns null for a null or empty array. Otherwise it converts element by element and keeps
	 * null slots as null at the same index.
	 */
	public static DPObject[] toDPObjectArray(MessageItemDo[] array){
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
	
	/**
	 * The keys are the field names with a leading capital, and the DPObject is named after this
	 * class.
	 */
	public DPObject toDPObject(){
		DPObject.Editor edit = new DPObject("MessageItemDo").edit();
		return edit.putBoolean("IsPresent", isPresent)
			.putString("TypeName", typeName)
			.putInt("TypeId", typeId)
			.putString("TimeStr", timeStr)
			.putString("MessageContext", messageContext)
			.putInt("UnReadNum", unReadNum)
			.generate();
	}
	
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(2633);
		dest.writeInt(this.isPresent ? 1 : 0);
		dest.writeInt(28290);
		dest.writeString(this.typeName);
		dest.writeInt(2081);
		dest.writeInt(this.typeId);
		dest.writeInt(26851);
		dest.writeString(this.timeStr);
		dest.writeInt(58331);
		dest.writeString(this.messageContext);
		dest.writeInt(41999);
		dest.writeInt(this.unReadNum);
		dest.writeInt(-1);
	}
	
	/**
	 * The defaults are empty strings and zeros with isPresent true, which is the state
	 * createFromParcel starts from.
	 */
	public MessageItemDo() {
		this.isPresent = true;
		this.typeName = "";
		this.typeId = 0;
		this.timeStr = "";
		this.messageContext = "";
		this.unReadNum = 0;
	}

	public MessageItemDo(boolean isPresent, int _babelInitDepth) {
		_babelInitDepth++;
		this.isPresent = isPresent;
		this.typeName = "";
		this.typeId = 0;
		this.timeStr = "";
		this.messageContext = "";
		this.unReadNum = 0;
	}

	public MessageItemDo(boolean isPresent) {
		this.isPresent = isPresent;
		this.typeName = "";
		this.typeId = 0;
		this.timeStr = "";
		this.messageContext = "";
		this.unReadNum = 0;
	}
}
