/*
 * Holds a yellow-bar flag and text, a tips array, an IndexItemDo array and one IndexSummaryDo,
 * filled from the archive stream by decode and copied through a Parcel. Unlike the tagged models,
 * the Parcel form is positional: createFromParcel must read the five values in exactly the order
 * writeToParcel writes them. Nested values go through the DECODER and CREATOR of their own
 * classes.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IndexDataDo
implements Parcelable, Decoding{
	
	public static final DecodingFactory<IndexDataDo> DECODER  = new DecodingFactory<IndexDataDo>() {
	    public IndexDataDo[] createArray(int size) {
	      return new IndexDataDo[size];
	    }
	    
	    // Only type 0x95fd yields an instance; any other type returns null.
	    public IndexDataDo createInstance(int type)
	    {
	      switch(type)
	      {
	        case 0x95fd:
	        	return new IndexDataDo();
	      }
	      return null;
	    }
	  };
	  
	  public static final Parcelable.Creator<IndexDataDo> CREATOR = new Parcelable.Creator<IndexDataDo>(){
	    
	    public IndexDataDo createFromParcel(Parcel source)   
	    {
	    	// There is no declared constructor, so any value not read keeps the Java default of 0
	    	// or null.
	    	IndexDataDo obj = new IndexDataDo();
	
	        obj.yellowBarShow = source.readInt();
	        obj.yellowBarContent = source.readString();
	        obj.tips = source.createStringArray();
	        obj.itemDoList = source.createTypedArray(IndexItemDo.CREATOR);
	        // readParcelable loads IndexSummaryDo through the given loader, and returns null if
	        // writeParcelable was given null.
	        obj.summaryDo = source.readParcelable(new SingleClassLoader(IndexSummaryDo.class));
	        return obj;
	    }   
	    
	    public IndexDataDo[] newArray(int size)   
	    {   
	    	return new IndexDataDo[size];
	    }   
	  };
	  
	  public int describeContents()   
	  {   
	    return 0;   
	  }
	  
	  public void writeToParcel(Parcel dest, int flags)   
	  {   
	    // This order must match createFromParcel exactly; a new field has to go at the same
	    // position in both, or every later value is read as the wrong type.
	    dest.writeInt(yellowBarShow);
	    dest.writeString(yellowBarContent);
	    dest.writeStringArray(tips);
	    dest.writeTypedArray(itemDoList, flags);
	    dest.writeParcelable(summaryDo, flags);
	  }
	  
	  public void decode(Unarchiver unarchiver)    
	    throws ArchiveException  
	  {    
	    // Members may arrive in any order; an unmatched tag falls out of the switch to
	    // skipAnyObject, and a tag of zero or less ends decoding.
	    while (true) {    
	      int i = unarchiver.readMemberHash16();    
	      if (i <= 0) {    
	        return;    
	      }    
	      switch (i) {    
		      case 0x74bd:
		    	  yellowBarShow = unarchiver.readInt();
		    	  continue;    
		      case 0xf31d:
		    	  yellowBarContent = unarchiver.readString();
		    	  continue;    
		      case 0xc77f:
		    	  tips = unarchiver.readStringArray();
		    	  continue;    
		      case 0x88c7:
		    	  itemDoList = unarchiver.readArray(IndexItemDo.DECODER);
		    	  continue;    
		      case 0xaf1c:
		    	  summaryDo = unarchiver.readObject(IndexSummaryDo.DECODER);
		    	  continue;    
	      }    
	      unarchiver.skipAnyObject();    
	      continue;    
	    }    
	  }   
	  
	  public int yellowBarShow;
	  public String yellowBarContent;
	  public String[] tips;
	  public IndexItemDo[] itemDoList;
	  public IndexSummaryDo summaryDo;

}
