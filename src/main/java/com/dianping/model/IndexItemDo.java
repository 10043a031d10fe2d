/*
 * Holds one item made of the int tongbiDirection and six strings, filled from the archive stream
 * by decode and copied through a positional Parcel. createFromParcel and writeToParcel must keep
 * the same field order: one int, then tongbiValue, url, tongbiTitle, total, value and title.
 * IndexDataDo reads arrays of this type through its DECODER and CREATOR.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IndexItemDo
implements Parcelable, Decoding{
	
	public static final DecodingFactory<IndexItemDo> DECODER  = new DecodingFactory<IndexItemDo>() {
	    public IndexItemDo[] createArray(int size) {
	      return new IndexItemDo[size];
	    }
	    
	    // Only type 0xc037 yields an instance; any other type returns null, and the caller gets
	    // that null.
	    public IndexItemDo createInstance(int type)
	    {
	      switch(type)
	      {
	        case 0xc037:
	        	return new IndexItemDo();
	      }
	      return null;
	    }
	  };
	  
	  public static final Parcelable.Creator<IndexItemDo> CREATOR = new Parcelable.Creator<IndexItemDo>(){
	    
	    public IndexItemDo createFromParcel(Parcel source)   
	    {
	    	IndexItemDo obj = new IndexItemDo();
	
	        // The values have no tags, so reading the strings in a different order would silently
	        // move text between fields rather than fail.
	        obj.tongbiDirection = source.readInt();
	        obj.tongbiValue = source.readString();
	        obj.url = source.readString();
	        obj.tongbiTitle = source.readString();
	        obj.total = source.readString();
	        obj.value = source.readString();
	        obj.title = source.readString();
	        return obj;
	    }   
	    
	    public IndexItemDo[] newArray(int size)   
	    {   
	    	return new IndexItemDo[size];
	    }   
	  };
	  
	  public int describeContents()   
	  {   
	    return 0;   
	  }
	  
	  public void writeToParcel(Parcel dest, int flags)   
	  {   
	    // The write order must mirror createFromParcel; a string written as null reads back as
	    // null.
	    dest.writeInt(tongbiDirection);
	    dest.writeString(tongbiValue);
	    dest.writeString(url);
	    dest.writeString(tongbiTitle);
	    dest.writeString(total);
	    dest.writeString(value);
	    dest.writeString(title);
	  }
	  
	  public void decode(Unarchiver unarchiver)    
	    throws ArchiveException  
	  {    
	    // Each member is matched by tag, so the members can arrive in any order, and unknown
	    // members are skipped whole by skipAnyObject. A tag of zero or less ends the loop. Members
	    // that never arrive keep 0 or null, since no constructor sets defaults.
	    while (true) {    
	      int i = unarchiver.readMemberHash16();    
	      if (i <= 0) {    
	        return;    
	      }    
	      switch (i) {    
	      case 0xf749:
	    	  tongbiDirection = unarchiver.readInt();
	    	  continue;    
	      case 0xdd4a:
	    	  tongbiValue = unarchiver.readString();
	    	  continue;    
	      case 0x4d4e:
	    	  url = unarchiver.readString();
	    	  continue;    
	      case 0x6e39:
	    	  tongbiTitle = unarchiver.readString();
	    	  continue;    
	      case 0xeff7:
	    	  total = unarchiver.readString();
	    	  continue;    
	      case 0xa5b8:
	    	  value = unarchiver.readString();
	    	  continue;    
	      case 0x36e9:
	    	  title = unarchiver.readString();
	    	  continue;    
	      }    
	      unarchiver.skipAnyObject();    
	      continue;    
	    }    
	  }   
	  
	  public int tongbiDirection;
	  public String tongbiValue;
	  public String url;
	  public String tongbiTitle;
	  public String total;
	  public String value;
	  public String title;

}
