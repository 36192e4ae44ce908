/*
 * A parcelable room bean that adds the IM token after the parent's fields; the Parcel constructor
 * reads and writeToParcel writes in the same order.
 */
package com.lanlatra.bean2;

import android.os.Parcel;

import com.lanlatra.video.modules.room.bean.VideoChatRoomBean;

/**
 * A room the signed-in user was let into (room/join, or an invitation): the room and the IM
 * token to enter it with.
 */
public class InviteVideoChatRoomBean extends VideoChatRoomBean {
    private String token;

    protected InviteVideoChatRoomBean(Parcel in) {
        super(in);
        // Must read after super(in), to match writeToParcel, which writes the token last.
        token = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(token);
    }

    /**
     * Its own CREATOR, so unparceling gives this class with its token rather than the parent
     * class.
     */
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
}
