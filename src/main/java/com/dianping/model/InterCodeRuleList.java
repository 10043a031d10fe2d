/*
 * Wraps an array of InterCodeRule as its only field. decode fills it from the archive stream
 * through InterCodeRule.DECODER, and the Parcel form is just the typed array, handled through
 * InterCodeRule.CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class InterCodeRuleList
implements Parcelable, Decoding{
	
	public static final DecodingFactory<InterCodeRuleList> DECODER  = new DecodingFactory<InterCodeRuleList>() {
	    public InterCodeRuleList[] createArray(int size) {
	      return new InterCodeRuleList[size];
	    }
	    
	    // Only type 0xe6b0 yields an instance; any other type returns null.
	    public InterCodeRuleList createInstance(int type)
	    {
	      switch(type)
	      {
	        case 0xe6b0:
	        	return new InterCodeRuleList();
	      }
	      return null;
	    }
	  };
	  
	  public static final Parcelable.Creator<InterCodeRuleList> CREATOR = new Parcelable.Creator<InterCodeRuleList>(){
	    
	    public InterCodeRuleList createFromParcel(Parcel source)   
	    {
	    	InterCodeRuleList obj = new InterCodeRuleList();
	
	        // If writeTypedArray was given null, createTypedArray returns null, so ruleList can be
	        // null after unparcelling as well as before decoding.
	        obj.ruleList = source.createTypedArray(InterCodeRule.CREATOR);
	        return obj;
	    }   
	    
	    public InterCodeRuleList[] newArray(int size)   
	    {   
	    	return new InterCodeRuleList[size];
	    }   
	  };
	  
	  public int describeContents()   
	  {   
	    return 0;   
	  }
	  
	  public void writeToParcel(Parcel dest, int flags)   
	  {   
	    dest.writeTypedArray(ruleList, flags);
	  }
	  
	  public void decode(Unarchiver unarchiver)    
	    throws ArchiveException  
	  {    
	    // Tag 0x7082 is the only member read. Every other member is skipped whole, and a tag of
	    // zero or less ends the loop. If tag 0x7082 never appears, ruleList stays null.
	    while (true) {    
	      int i = unarchiver.readMemberHash16();    
	      if (i <= 0) {    
	        return;    
	      }    
	      switch (i) {    
	      case 0x7082:
	    	  ruleList = unarchiver.readArray(InterCodeRule.DECODER);
	    	  continue;    
	      }    
	      unarchiver.skipAnyObject();    
	      continue;    
	    }    
	  }  
	  
	  public InterCodeRule[] ruleList;

}
