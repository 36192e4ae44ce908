/*
 * Adds the video's id, name and cover to the review and carries them through a Parcel. The
 * constructor reads, and writeToParcel writes, these three fields after the superclass's own
 * fields and in the same order, so both sides must change together.
 */
package com.lanlatra.video.modules.player.bean2;

import android.os.Parcel;

/**
 * A member's review as listed on the reviewer's page: the review and the video it is about.
 */
public class UserComment extends Comment {
    private int vodId;
    private String vodName;
    private String cover;

    public UserComment() {
    }

    /**
     * Reads the superclass's fields first, in step with writeToParcel. A field added on one side
     * only would shift every read that follows it.
     */
    protected UserComment(Parcel in) {
        super(in);
        vodId = in.readInt();
        vodName = in.readString();
        cover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(vodId);
        dest.writeString(vodName);
        dest.writeString(cover);
    }

    /**
     * It is declared here so that unparcelling by this class's name builds a UserComment and reads
     * the video fields as well.
     */
    public static final Creator<UserComment> CREATOR = new Creator<UserComment>() {
        @Override
        public UserComment createFromParcel(Parcel in) {
            return new UserComment(in);
        }

        @Override
        public UserComment[] newArray(int size) {
            return new UserComment[size];
        }
    };

    public int getVodId() {
        return vodId;
    }

    public String getVodName() {
        return vodName;
    }

    public String getCover() {
        return cover;
    }
}
