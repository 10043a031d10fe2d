/*
 * Holds one rule that pairs a region string with an interCode string. It is filled from the
 * archive stream by decode and copied through a positional Parcel that writes region and then
 * interCode. InterCodeRuleList reads arrays of these.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class InterCodeRule
implements Parcelable, Decoding{
	
	public static final DecodingFactory<InterCodeRule> DECODER  = new DecodingFactory<InterCodeRule>() {
	    public InterCodeRule[] createArray(int size) {
	      return new InterCodeRule[size];
	    }
	    
	    // Only type 0x5786 yields an instance; any other type returns null.
	    public InterCodeRule createInstance(int type)
	    {
	      switch(type)
	      {
	        case 0x5786:
	        	return new InterCodeRule();
	      }
	      return null;
	    }
	  };
	  
	  public static final Parcelable.Creator<InterCodeRule> CREATOR = new Parcelable.Creator<InterCodeRule>(){
	    
	    public InterCodeRule createFromParcel(Parcel source)   
	    {
	    	InterCodeRule obj = new InterCodeRule();
	
	        // Both values are strings, so reading them in the wrong order would swap region and
	        // interCode without any error.
	        obj.region = source.readString();
	        obj.interCode = source.readString();
	        return obj;
	    }   
	    
	    public InterCodeRule[] newArray(int size)   
	    {   
	    	return new InterCodeRule[size];
	    }   
	  };
	  
	  public int describeContents()   
	  {   
	    return 0;   
	  }
	  
	  public void writeToParcel(Parcel dest, int flags)   
	  {   
	    dest.writeString(region);
	    dest.writeString(interCode);
	  }
	  
	  public void decode(Unarchiver unarchiver)    
	    throws ArchiveException  
	  {    
	    // Members can arrive in either order. Unknown members are skipped whole, a tag of zero or
	    // less ends decoding, and an unread field stays null.
	    while (true) {    
	      int i = unarchiver.readMemberHash16();    
	      if (i <= 0) {    
	        return;    
	      }    
	      switch (i) {    
	      case 0x82b9:
	    	  region = unarchiver.readString();
	    	  continue;    
	      case 0x4d9e:
	    	  interCode = unarchiver.readString();
	    	  continue;    
	      }    
	      unarchiver.skipAnyObject();    
	      continue;    
	    }    
	  }  
	  
	  public String region;
	  public String interCode;

}
