/*
 * Wraps an array of IrisPair as its only field. decode fills it from the archive stream through
 * IrisPair.DECODER, and the Parcel form is just the typed array, handled through IrisPair.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IrisCityList
implements Parcelable, Decoding{
	
	public static final DecodingFactory<IrisCityList> DECODER  = new DecodingFactory<IrisCityList>() {
	    public IrisCityList[] createArray(int size) {
	      return new IrisCityList[size];
	    }
	    
	    // Only type 0x8285 yields an instance; any other type returns null.
	    public IrisCityList createInstance(int type)
	    {
	      switch(type)
	      {
	        case 0x8285:
	        	return new IrisCityList();
	      }
	      return null;
	    }
	  };
	  
	  public static final Parcelable.Creator<IrisCityList> CREATOR = new Parcelable.Creator<IrisCityList>(){
	    
	    public IrisCityList createFromParcel(Parcel source)   
	    {
	    	IrisCityList obj = new IrisCityList();
	
	        // If writeTypedArray was given null, the result is null rather than an empty array.
	        obj.list = source.createTypedArray(IrisPair.CREATOR);
	        return obj;
	    }   
	    
	    public IrisCityList[] newArray(int size)   
	    {   
	    	return new IrisCityList[size];
	    }   
	  };
	  
	  public int describeContents()   
	  {   
	    return 0;   
	  }
	  
	  public void writeToParcel(Parcel dest, int flags)   
	  {   
	    dest.writeTypedArray(list, flags);
	  }
	  
	  public void decode(Unarchiver unarchiver)    
	    throws ArchiveException  
	  {    
	    // Tag 0x249a is the only member read. Others are skipped whole, a tag of zero or less
	    // returns, and list stays null if the tag is absent.
	    while (true) {    
	      int i = unarchiver.readMemberHash16();    
	      if (i <= 0) {    
	        return;    
	      }    
	      switch (i) {    
	      case 0x249a:
	    	  list = unarchiver.readArray(IrisPair.DECODER);
	    	  continue;    
	      }    
	      unarchiver.skipAnyObject();    
	      continue;    
	    }    
	  }  
	  
	  public IrisPair[] list;

}
