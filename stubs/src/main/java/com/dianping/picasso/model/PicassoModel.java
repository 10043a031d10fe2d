// Stand-in for the Picasso view renderer's model: one view's frame, style and actions as computed by
// the script, decoded from the engine's archived values.
package com.dianping.picasso.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.params.PicassoModelParams;

public class PicassoModel implements Decoding, Parcelable {

    public static final DecodingFactory<PicassoModel> PICASSO_DECODER = new DecodingFactory<PicassoModel>() {
        @Override
        public PicassoModel[] createArray(int size) {
            return new PicassoModel[size];
        }

        @Override
        public PicassoModel createInstance() {
            return new PicassoModel();
        }
    };

    public static final Creator<PicassoModel> CREATOR = new Creator<PicassoModel>() {
        @Override
        public PicassoModel createFromParcel(Parcel in) {
            PicassoModel model = new PicassoModel();
            model.decoded = in.readInt() == 1;
            model.type = in.readInt();
            model.viewId = in.readString();
            model.hostId = in.readString();
            model.tag = in.readString();
            model.x = in.readFloat();
            model.y = in.readFloat();
            model.width = in.readFloat();
            model.height = in.readFloat();
            model.hidden = in.readInt() == 1;
            model.alpha = in.readFloat();
            model.backgroundColor = in.readString();
            model.actions = in.createStringArray();
            return model;
        }

        @Override
        public PicassoModel[] newArray(int size) {
            return new PicassoModel[size];
        }
    };

    protected static int id(String name) {
        return name.hashCode() & 0xffff;
    }

    private static final int TYPE = id("type");
    private static final int VIEW_ID = id("viewId");
    private static final int HOST_ID = id("hostId");
    private static final int TAG = id("tag");
    private static final int X = id("x");
    private static final int Y = id("y");
    private static final int WIDTH = id("width");
    private static final int HEIGHT = id("height");
    private static final int HIDDEN = id("hidden");
    private static final int ALPHA = id("alpha");
    private static final int BACKGROUND_COLOR = id("backgroundColor");
    private static final int BORDER_COLOR = id("borderColor");
    private static final int BORDER_WIDTH = id("borderWidth");
    private static final int CORNER_RADIUS = id("cornerRadius");
    private static final int START_COLOR = id("startColor");
    private static final int END_COLOR = id("endColor");
    private static final int ORIENTATION = id("orientation");
    private static final int ACTIONS = id("actions");
    private static final int STATISTICS_INFO = id("statisticsInfo");

    public int type = -1;
    public String viewId;
    public String hostId;
    public String tag;
    public float x;
    public float y;
    public float width;
    public float height;
    public boolean hidden;
    public float alpha = 1;
    public String backgroundColor;
    public String borderColor;
    public float borderWidth;
    public float cornerRadius;
    public String startColor;
    public String endColor;
    public int orientation;
    public String[] actions;
    public String statisticsInfo;
    private boolean decoded;

    protected PicassoModelParams viewParams;

    /** True for a model that was never decoded from a value. */
    public boolean isNull() {
        return !decoded;
    }

    public PicassoModelParams getViewParams() {
        if (viewParams == null) {
            switchModel();
        }
        return viewParams;
    }

    /** Turns the model's dp values into the pixel params views are laid out with. */
    public void switchModel() {
        viewParams = new PicassoModelParams();
        viewParams.switchModel(this);
    }

    @Override
    public void decode(Unarchived arc) throws ArchiveException {
        decoded = true;
        for (int member = arc.readMemberHash16(); member > 0; member = arc.readMemberHash16()) {
            if (member == TYPE) {
                type = (int) arc.readDouble();
            } else if (member == VIEW_ID) {
                viewId = arc.readString();
            } else if (member == HOST_ID) {
                hostId = arc.readString();
            } else if (member == TAG) {
                tag = arc.readString();
            } else if (member == X) {
                x = (float) arc.readDouble();
            } else if (member == Y) {
                y = (float) arc.readDouble();
            } else if (member == WIDTH) {
                width = (float) arc.readDouble();
            } else if (member == HEIGHT) {
                height = (float) arc.readDouble();
            } else if (member == HIDDEN) {
                hidden = arc.readBoolean();
            } else if (member == ALPHA) {
                alpha = (float) arc.readDouble();
            } else if (member == BACKGROUND_COLOR) {
                backgroundColor = arc.readString();
            } else if (member == BORDER_COLOR) {
                borderColor = arc.readString();
            } else if (member == BORDER_WIDTH) {
                borderWidth = (float) arc.readDouble();
            } else if (member == CORNER_RADIUS) {
                cornerRadius = (float) arc.readDouble();
            } else if (member == START_COLOR) {
                startColor = arc.readString();
            } else if (member == END_COLOR) {
                endColor = arc.readString();
            } else if (member == ORIENTATION) {
                orientation = (int) arc.readDouble();
            } else if (member == ACTIONS) {
                actions = arc.readStringArray();
            } else if (member == STATISTICS_INFO) {
                statisticsInfo = arc.readString();
            } else {
                readExtraProperty(member, arc);
            }
        }
        switchModel();
    }

    /** Members of subclasses; an unknown member is skipped. */
    protected void readExtraProperty(int memberId, Unarchived arc) throws ArchiveException {
        arc.skipAny();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keeps the frame, style and actions; members of subclasses are not kept. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(decoded ? 1 : 0);
        dest.writeInt(type);
        dest.writeString(viewId);
        dest.writeString(hostId);
        dest.writeString(tag);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeFloat(alpha);
        dest.writeString(backgroundColor);
        dest.writeStringArray(actions);
    }
}
