/*
 * Carries question content as an array of strings. DECODER creates the instance and decode fills
 * it from a tagged Unarchiver member. The Parcel methods move the same array with writeStringArray
 * and createStringArray.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class CommonQuestionContent implements Parcelable, Decoding {

    public static final DecodingFactory<CommonQuestionContent> DECODER = new DecodingFactory<CommonQuestionContent>() {
        @Override
        public CommonQuestionContent[] createArray(int size) {
            return new CommonQuestionContent[size];
        }

        @Override
        public CommonQuestionContent createInstance(int memberHash16) {
            // Only this tag builds an instance; others give null.
            if (memberHash16 == 0xa2bf)
                return new CommonQuestionContent();
            return null;
        }
    };

    public static final Parcelable.Creator<CommonQuestionContent> CREATOR = new Parcelable.Creator<CommonQuestionContent>() {
        @Override
        public CommonQuestionContent createFromParcel(Parcel in) {
            return new CommonQuestionContent(in);
        }
        @Override
        public CommonQuestionContent[] newArray(int size) {
            return new CommonQuestionContent[size];
        }
    };

    /**
    * 内容
    */
    public String[] content;

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        // Ends at a tag of zero or below; if no content member arrives, content stays null.
        while (true) {
            int index = in.readMemberHash16();
            if (index <= 0)
                break;
            switch (index) {
            case 0x57b6: // content
            {
                content = in.readStringArray();
                break;
            }
            // Unknown members are skipped so the stream stays in step.
            default: {
                in.skipAnyObject();
                break;
            }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A null array is written as length -1 and createStringArray returns null for it, so a
        // missing list stays null after a round trip, while an empty array comes back empty.
        out.writeStringArray(content);
    }

    public CommonQuestionContent() {
    }

    private CommonQuestionContent(Parcel in) {
        content = in.createStringArray();
    }

}
