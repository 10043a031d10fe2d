/*
 * Pairs an int consume-type code with its display name, filled from an archive stream or an
 * Android Parcel. decode matches two member hashes and skips the rest, and the Parcel form writes
 * the name before the code.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class ConsumeTypeInfo implements Parcelable, Decoding
{
  public static final DecodingFactory<ConsumeTypeInfo> DECODER = new DecodingFactory<ConsumeTypeInfo>()
  {
    public ConsumeTypeInfo[] createArray(int length)
    {
      return new ConsumeTypeInfo[length];
    }

    public ConsumeTypeInfo createInstance(int hash16)
    {
      // Only this hash creates an instance; other hashes return null.
      if (hash16 == 22533)
        return new ConsumeTypeInfo();
      return null;
    }
  };
  public static final Creator<ConsumeTypeInfo> CREATOR = new Creator<ConsumeTypeInfo>()
  {
    public ConsumeTypeInfo createFromParcel(Parcel in)
    {
      return new ConsumeTypeInfo(in);
    }

    public ConsumeTypeInfo[] newArray(int size)
    {
      return new ConsumeTypeInfo[size];
    }
  };
  public int consumeType;
  public String consumeTypeName;

  public ConsumeTypeInfo()
  {
  }

  private ConsumeTypeInfo(Parcel in)
  {
    // The name comes before the code here, matching writeToParcel; swapping only one side would
    // misread both.
    this.consumeTypeName = in.readString();
    this.consumeType = in.readInt();
  }

  public int describeContents()
  {
    return 0;
  }

  public void decode(Unarchiver unarchiver)
    throws ArchiveException
  {
    while (true)
    {
      // A hash of zero or less ends the object. Missing keys leave consumeType at 0 and
      // consumeTypeName at null.
      int hash16 = unarchiver.readMemberHash16();
      if (hash16 <= 0)
        return;
      switch (hash16)
      {
      // Unknown members are skipped together with their values.
      default:
        unarchiver.skipAnyObject();
        break;
      case 25570:
        this.consumeTypeName = unarchiver.readString();
        break;
      case 30980:
        this.consumeType = unarchiver.readInt();
        break;
      }
    }
  }

  public void writeToParcel(Parcel out, int flags)
  {
    out.writeString(this.consumeTypeName);
    out.writeInt(this.consumeType);
  }
}
