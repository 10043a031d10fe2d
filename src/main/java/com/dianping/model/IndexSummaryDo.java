/*
 * Holds three numbered value/text string pairs, filled from the archive stream by decode and
 * copied through a positional Parcel. The Parcel order runs from pair 3 down to pair 1, with value
 * before text in each pair, and reader and writer must match it. IndexDataDo reads this type as
 * its single summary.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IndexSummaryDo
implements Parcelable, Decoding{
	
	public static final DecodingFactory<IndexSummaryDo> DECODER  = new DecodingFactory<IndexSummaryDo>() {
	    public IndexSummaryDo[] createArray(int size) {
	      return new IndexSummaryDo[size];
	    }
	    
	    // Only type 0x167b yields an instance; any other type returns null.
	    public IndexSummaryDo createInstance(int type)
	    {
	      switch(type)
	      {
	        case 0x167b:
	        	return new IndexSummaryDo();
	      }
	      return null;
	    }
	  };
	  
	  public static final Parcelable.Creator<IndexSummaryDo> CREATOR = new Parcelable.Creator<IndexSummaryDo>(){
	    
	    public IndexSummaryDo createFromParcel(Parcel source)   
	    {
	    	IndexSummaryDo obj = new IndexSummaryDo();
	
	        // All six values are strings with no tags, so a change to this order would still read
	        // without error while putting text in the wrong fields.
	        obj.value3 = source.readString();
	        obj.text3 = source.readString();
	        obj.value2 = source.readString();
	        obj.text2 = source.readString();
	        obj.value1 = source.readString();
	        obj.text1 = source.readString();
	        return obj;
	    }   
	    
	    public IndexSummaryDo[] newArray(int size)   
	    {   
	    	return new IndexSummaryDo[size];
	    }   
	  };
	  
	  public int describeContents()   
	  {   
	    return 0;   
	  }
	  
	  public void writeToParcel(Parcel dest, int flags)   
	  {   
	    // Must stay in step with createFromParcel: value3, text3, value2, text2, value1, text1.
	    dest.writeString(value3);
	    dest.writeString(text3);
	    dest.writeString(value2);
	    dest.writeString(text2);
	    dest.writeString(value1);
	    dest.writeString(text1);
	  }
	  
	  public void decode(Unarchiver unarchiver)    
	    throws ArchiveException  
	  {    
	    // Each case sets one field, in any arrival order. Unknown members go to skipAnyObject, a
	    // tag of zero or less ends the loop, and unread fields stay null.
	    while (true) {    
	      int i = unarchiver.readMemberHash16();    
	      if (i <= 0) {    
	        return;    
	      }    
	      switch (i) {    
	      case 0x1148:
	    	  value3 = unarchiver.readString();
	    	  continue;    
	      case 0x7449:
	    	  text3 = unarchiver.readString();
	    	  continue;    
	      case 0x114b:
	    	  value2 = unarchiver.readString();
	    	  continue;    
	      case 0x744a:
	    	  text2 = unarchiver.readString();
	    	  continue;    
	      case 0x114a:
	    	  value1 = unarchiver.readString();
	    	  continue;    
	      case 0x744b:
	    	  text1 = unarchiver.readString();
	    	  continue;    
	      }    
	      unarchiver.skipAnyObject();    
	      continue;    
	    }    
	  }    
	  
	  public String value3;
	  public String text3;
	  public String value2;
	  public String text2;
	  public String value1;
	  public String text1;

}
