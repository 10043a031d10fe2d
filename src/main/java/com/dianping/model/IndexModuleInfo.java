/*
 * Holds a recent-list flag, two ModuleInfo arrays kept apart as unopened and opened, and a shop
 * name, filled by decode from the archive stream and copied through a positional Parcel. The
 * Parcel reader and writer must agree on the order: flag, unopenModules, openModules, shopName.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class IndexModuleInfo implements Parcelable, Decoding {

	public static final DecodingFactory<IndexModuleInfo> DECODER  = new DecodingFactory<IndexModuleInfo>() {
	    public IndexModuleInfo[] createArray(int size) {
	      return new IndexModuleInfo[size];
	    }
	    
	    // Only type 0x28c9 yields an instance; any other type returns null.
	    public IndexModuleInfo createInstance(int type)
	    {
	      switch(type)
	      {
	        case 0x28c9:
	        	return new IndexModuleInfo();
	      }
	      return null;
	    }
	  };
	  
	  public static final Parcelable.Creator<IndexModuleInfo> CREATOR = new Parcelable.Creator<IndexModuleInfo>(){
	    
	    public IndexModuleInfo createFromParcel(Parcel source)   
	    {
	    	IndexModuleInfo obj = new IndexModuleInfo();
	
	        // The flag travels as an int, and only 1 reads back as true.
	        obj.recentListOpen = source.readInt() == 1;
	        // Both arrays use the same CREATOR, so only their position tells them apart; swapping
	        // the order in one method alone would exchange open and unopened modules.
	        obj.unopenModules = source.createTypedArray(ModuleInfo.CREATOR);
	        obj.openModules = source.createTypedArray(ModuleInfo.CREATOR);
	        obj.shopName = source.readString();
	        return obj;
	    }   
	    
	    public IndexModuleInfo[] newArray(int size)   
	    {   
	    	return new IndexModuleInfo[size];
	    }   
	  };
	  
	  public int describeContents()   
	  {   
	    return 0;   
	  }
	  
	  public void writeToParcel(Parcel dest, int flags)   
	  {   
	    // Write order must stay the reverse-free mirror of createFromParcel: flag, unopenModules,
	    // openModules, shopName.
	    dest.writeInt(recentListOpen ? 1 : 0);
	    dest.writeTypedArray(unopenModules, flags);
	    dest.writeTypedArray(openModules, flags);
	    dest.writeString(shopName);
	  }
	  
	  public void decode(Unarchiver unarchiver)    
	    throws ArchiveException  
	  {    
	    // Each tag is matched on its own, so members can arrive in any order. Unknown members are
	    // skipped, and a tag of zero or less ends decoding. Unread fields stay false or null.
	    while (true) {    
	      int i = unarchiver.readMemberHash16();    
	      if (i <= 0) {    
	        return;    
	      }    
	      switch (i) {    
	      case 0x12e4:
	    	  recentListOpen = unarchiver.readBoolean();
	    	  continue;    
	      case 0xb4c0:
	    	  unopenModules = unarchiver.readArray(ModuleInfo.DECODER);
	    	  continue;    
	      case 0xd96a:
	    	  openModules = unarchiver.readArray(ModuleInfo.DECODER);
	    	  continue;    
	      case 0x2d83:
	    	  shopName = unarchiver.readString();
	    	  continue;    
	      }    
	      unarchiver.skipAnyObject();    
	      continue;    
	    }    
	  }    
	  
	  public boolean recentListOpen;
	  public ModuleInfo[] unopenModules;
	  public ModuleInfo[] openModules;
	  public String shopName;

}
