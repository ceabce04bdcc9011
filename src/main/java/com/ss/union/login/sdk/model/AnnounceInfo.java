/*
 * Carries one notice's fields between Android components as a Parcelable. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and CREATOR is the hook Android
 * uses to rebuild instances from that stream. Adding, removing or reordering a field therefore
 * means changing both methods the same way.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notice of the service: an announcement, an update or a user agreement, shown by
 * AnnounceFragment as a web page with a title and one button.
 */
public class AnnounceInfo implements Parcelable {

    /**
     * The code of each constant is the number stored in the type field; nothing here maps a code
     * back to its constant.
     */
    public enum AnnounceType {
        ANNOUNCE(1),
        UPDATE_VERSION(2),
        USER_AGGREMENT(3);

        public final int code;

        AnnounceType(int code) {
            this.code = code;
        }
    }

    /** Kept in the show records and handed to the page; noticeId goes into the reports. */
    public long id;
    public long noticeId;
    /** An AnnounceType code. */
    public int type;
    public String title;
    public String pageUrl;
    public String buttonText;
    public String agreementText;
    public String downloadUrl;
    public String packageName;
    public String appName;
    public String downloadExtra;
    public long extValue;
    public String image;
    public String content;
    public String imageLink;
    public String imageLastLink;
    public String contentLastLink;

    /**
     * Leaves numbers at zero and strings at null for the caller to fill in.
     */
    public AnnounceInfo() {
    }

    /**
     * Reached only through CREATOR when Android rebuilds the object from a parcel.
     */
    protected AnnounceInfo(Parcel in) {
        // Values are read by position, not by name, so a read order that differs from
        // writeToParcel silently puts values into the wrong fields.
        id = in.readLong();
        noticeId = in.readLong();
        type = in.readInt();
        // A string written as null is read back as null, so empty fields survive the round trip.
        title = in.readString();
        pageUrl = in.readString();
        buttonText = in.readString();
        agreementText = in.readString();
        downloadUrl = in.readString();
        packageName = in.readString();
        appName = in.readString();
        downloadExtra = in.readString();
        // extValue is the one long among the trailing strings, and it must stay in the same
        // position on both sides.
        extValue = in.readLong();
        image = in.readString();
        content = in.readString();
        imageLink = in.readString();
        imageLastLink = in.readString();
        contentLastLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(noticeId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(pageUrl);
        dest.writeString(buttonText);
        dest.writeString(agreementText);
        dest.writeString(downloadUrl);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(downloadExtra);
        dest.writeLong(extValue);
        dest.writeString(image);
        dest.writeString(content);
        dest.writeString(imageLink);
        dest.writeString(imageLastLink);
        dest.writeString(contentLastLink);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public static final Creator<AnnounceInfo> CREATOR = new Creator<AnnounceInfo>() {
        @Override
        public AnnounceInfo createFromParcel(Parcel in) {
            return new AnnounceInfo(in);
        }

        @Override
        public AnnounceInfo[] newArray(int size) {
            // Lets Android allocate typed arrays when it reads lists or arrays of notices.
            return new AnnounceInfo[size];
        }
    };
}
