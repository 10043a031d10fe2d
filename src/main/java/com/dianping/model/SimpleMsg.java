/*
 * Holds one message returned by a call and moves it between forms. decode() and CREATOR each
 * dispatch on a member hash and fill one field per hash, so neither depends on order.
 * writeToParcel emits all ten fields, isPresent first. Only title, content, flag, statusCode and
 * data have accessors; errorCode, errorMsg, returnID and icon are reached through the public
 * fields. toString joins statusCode, title and content into one line.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

/**
 * The message a business API call answers with, mostly on failure: a title and content to show,
 * the status code, and flag, icon and data for the screen. Parcel form is a list of (key, value)
 * pairs closed by -1, keyed by the same member hashes that decode() matches.
 */
public class SimpleMsg extends BasicModel {

    public static final DecodingFactory<SimpleMsg> DECODER = new DecodingFactory<SimpleMsg>() {
        @Override
        public SimpleMsg[] createArray(int size) {
            return new SimpleMsg[size];
        }

        // Never null: the expected type gives a present message, and any other type gives one with
        // isPresent false but the same string defaults.
        @Override
        public SimpleMsg createInstance(int type) {
            // Type 37021 gives isPresent true and any other type gives isPresent false.
            return (type == 37021) ? new SimpleMsg() : new SimpleMsg(false);
        }
    };

    public static final Parcelable.Creator<SimpleMsg> CREATOR = new Parcelable.Creator<SimpleMsg>() {
        @Override
        public SimpleMsg createFromParcel(Parcel in) {
            // Fields whose tags are absent from the parcel keep the constructor defaults.
            SimpleMsg msg = new SimpleMsg();
            int m;
            // -1 is the end marker that writeToParcel writes last.
            while ((m = in.readInt()) != -1) {
                // Each tag decides the type read next; a tag not listed reads no value, so the
                // next value would be taken as a tag, and writeToParcel and this switch must list
                // the same tags with the same types.
                switch (m) {
                    case 2633:
                        msg.isPresent = (in.readInt() == 1);
                        break;
                    case 29613:
                        msg.flag = in.readInt();
                        break;
                    case 141:
                        msg.statusCode = in.readInt();
                        break;
                    case 29544:
                        msg.errorMsg = in.readString();
                        break;
                    case 45243:
                        msg.icon = in.readInt();
                        break;
                    case 61413:
                        msg.returnID = in.readInt();
                        break;
                    case 25578:
                        msg.data = in.readString();
                        break;
                    case 14057:
                        msg.title = in.readString();
                        break;
                    case 22454:
                        msg.content = in.readString();
                        break;
                    case 17659:
                        msg.errorCode = in.readInt();
                        break;
                }
            }
            return msg;
        }

        @Override
        public SimpleMsg[] newArray(int size) {
            return new SimpleMsg[size];
        }
    };

    public int errorCode;
    public String errorMsg;
    public int returnID;
    public String data;
    public int flag;
    public int icon;
    public String content;
    public String title;
    public int statusCode;

    /**
     * Strings start as "" rather than null, and isPresent starts true.
     */
    public SimpleMsg() {
        // Delegates so both constructors share one set of defaults.
        this(true);
    }

    public SimpleMsg(boolean isPresent) {
        this.isPresent = isPresent;
        this.errorMsg = "";
        this.data = "";
        this.content = "";
        this.title = "";
    }

    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    public int flag() {
        return flag;
    }

    public int statusCode() {
        return statusCode;
    }

    public String data() {
        return data;
    }

    @Override
    public void decode(Unarchiver unarchiver) throws ArchiveException {
        int i;
        // A hash of zero or below ends the member list.
        while ((i = unarchiver.readMemberHash16()) > 0) {
            // The stream may send members in any order; an absent member leaves its field as the
            // constructor set it.
            switch (i) {
                case 141:
                    statusCode = unarchiver.readInt();
                    break;
                case 2633:
                    // The archive carries isPresent as a boolean, while the parcel form uses an
                    // int of 1 or 0.
                    isPresent = unarchiver.readBoolean();
                    break;
                case 14057:
                    title = unarchiver.readString();
                    break;
                case 17659:
                    errorCode = unarchiver.readInt();
                    break;
                case 22454:
                    content = unarchiver.readString();
                    break;
                case 25578:
                    data = unarchiver.readString();
                    break;
                case 29544:
                    errorMsg = unarchiver.readString();
                    break;
                case 29613:
                    flag = unarchiver.readInt();
                    break;
                case 45243:
                    icon = unarchiver.readInt();
                    break;
                case 61413:
                    returnID = unarchiver.readInt();
                    break;
                default:
                    unarchiver.skipAnyObject();
                    break;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // isPresent goes first and -1 last; CREATOR does not depend on the order in between, only
        // on each tag being followed by a value of the type its case reads.
        out.writeInt(2633);
        out.writeInt(isPresent ? 1 : 0);
        out.writeInt(17659);
        out.writeInt(errorCode);
        out.writeInt(29544);
        // A null errorMsg written here comes back as null from readString, so a parcelled message
        // can carry null strings despite the constructor defaults; the same holds for data,
        // content and title.
        out.writeString(errorMsg);
        out.writeInt(61413);
        out.writeInt(returnID);
        out.writeInt(25578);
        out.writeString(data);
        out.writeInt(29613);
        out.writeInt(flag);
        out.writeInt(45243);
        out.writeInt(icon);
        out.writeInt(22454);
        out.writeString(content);
        out.writeInt(14057);
        out.writeString(title);
        out.writeInt(141);
        out.writeInt(statusCode);
        out.writeInt(-1);
    }

    /**
     * For logs: the status code, title and content.
     */
    @Override
    public String toString() {
        // String concatenation prints a null title or content as null; statusCode 404, title
        // "Error" and content "Not found" give SimpleMsg[404] Error: Not found.
        return "SimpleMsg[" + statusCode + "] " + title + ": " + content;
    }
}
