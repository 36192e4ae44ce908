/*
 * Holds the room the server returned on creation and survives recreation by being written to a
 * Parcel. The constructor reads the fields in exactly the order writeToParcel writes them, so a
 * new field must be added to both at the same position.
 */
package com.lanlatra.video.modules.room.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A room the signed-in user created (room/create); kept over recreation as "room_info".
 */
public class VideoChatRoomBean implements Parcelable {
    private String roomId;
    private int masterId;
    private int maxNumber;
    private String shareText;
    private String password;

    /**
     * Reads roomId, masterId, maxNumber, shareText and password, in the same order writeToParcel
     * writes them; a mismatch would misread every later field.
     */
    protected VideoChatRoomBean(Parcel in) {
        roomId = in.readString();
        masterId = in.readInt();
        maxNumber = in.readInt();
        shareText = in.readString();
        password = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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

    public static final Creator<VideoChatRoomBean> CREATOR = new Creator<VideoChatRoomBean>() {
        @Override
        public VideoChatRoomBean createFromParcel(Parcel in) {
            return new VideoChatRoomBean(in);
        }

        @Override
        public VideoChatRoomBean[] newArray(int size) {
            return new VideoChatRoomBean[size];
        }
    };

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
