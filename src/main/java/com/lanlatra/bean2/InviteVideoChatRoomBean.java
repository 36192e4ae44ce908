package com.lanlatra.bean2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A room the signed-in user was let into (room/join, or an invitation): the room and the IM
 * token to enter it with.
 */
public class InviteVideoChatRoomBean implements Parcelable {
    private String token;
    private String roomId;
    private int masterId;
    private int maxNumber;
    private String shareText;
    private String password;

    protected InviteVideoChatRoomBean(Parcel in) {
        token = in.readString();
        roomId = in.readString();
        masterId = in.readInt();
        maxNumber = in.readInt();
        shareText = in.readString();
        password = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(roomId);
        dest.writeInt(masterId);
        dest.writeInt(maxNumber);
        dest.writeString(shareText);
        dest.writeString(password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InviteVideoChatRoomBean> CREATOR = new Creator<InviteVideoChatRoomBean>() {
        @Override
        public InviteVideoChatRoomBean createFromParcel(Parcel in) {
            return new InviteVideoChatRoomBean(in);
        }

        @Override
        public InviteVideoChatRoomBean[] newArray(int size) {
            return new InviteVideoChatRoomBean[size];
        }
    };

    public String getToken() {
        return token;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getMasterId() {
        return masterId;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public String getShareText() {
        return shareText;
    }

    public String getPassword() {
        return password;
    }
}
