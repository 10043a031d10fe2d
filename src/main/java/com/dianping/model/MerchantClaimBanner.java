/*
 * Holds a claim banner's fields, filled either from the archive format through DECODER and decode
 * or from a Parcel through CREATOR. The factory creates an instance only for type id 17317 and
 * returns null for any other id. decode assigns each known member hash to its field and skips the
 * rest. writeToParcel and the private constructor share one fixed value order.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class MerchantClaimBanner implements Parcelable, Decoding{
	public static final DecodingFactory<MerchantClaimBanner> DECODER = new DecodingFactory<MerchantClaimBanner>() {
		public MerchantClaimBanner[] createArray(int size) {
			return new MerchantClaimBanner[size];
		}

		public MerchantClaimBanner createInstance(int type) {
			if (type == 17317) {
				return new MerchantClaimBanner();
			}
			return null;
		}
	};

	public void decode(Unarchiver in) throws ArchiveException {
		int memberId;
		// Stops at the first hash that is not positive; members that never appear keep their
		// current values.
		while ((memberId = in.readMemberHash16()) > 0) {
			switch (memberId) {
			case 4382:
				this.elementId = in.readString();
				break;
			case 40158:
				this.bannerUrl = in.readString();
				break;
			case 8877:
				this.qualificationStatus = in.readInt();
				break;
			case 43397:
				this.progressTitle = in.readString();
				break;
			case 55592:
				this.progressContent = in.readString();
				break;
			case 882:
				this.type = in.readInt();
				break;
			case 14458:
				this.actionUrl = in.readString();
				break;
			// Skipping the unknown value leaves the stream at the next member hash.
			default:
				in.skipAnyObject();
			}
		}
	}

	public static final Creator<MerchantClaimBanner> CREATOR = new Creator<MerchantClaimBanner>() {
		public MerchantClaimBanner createFromParcel(Parcel in) {
			return new MerchantClaimBanner(in);
		}

		public MerchantClaimBanner[] newArray(int size) {
			return new MerchantClaimBanner[size];
		}
	};

	public int qualificationStatus;
	public String bannerUrl;
	public int type;
	public String actionUrl;
	public String elementId;
	public String progressTitle;
	public String progressContent;

	public int describeContents() {
		return 0;
	}

	/**
	 * The order here is qualificationStatus, bannerUrl, type, elementId, progressTitle,
	 * progressContent, actionUrl, which differs from the field declarations. The Parcel
	 * constructor must read the same sequence.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.qualificationStatus);
		dest.writeString(this.bannerUrl);
		dest.writeInt(this.type);
		dest.writeString(this.elementId);
		dest.writeString(this.progressTitle);
		dest.writeString(this.progressContent);
		dest.writeString(this.actionUrl);
	}

	public MerchantClaimBanner() {
	}

	private MerchantClaimBanner(Parcel in) {
		this.qualificationStatus = in.readInt();
		this.bannerUrl = in.readString();
		this.type = in.readInt();
		this.elementId = in.readString();
		this.progressTitle = in.readString();
		this.progressContent = in.readString();
		this.actionUrl = in.readString();
	}
}
