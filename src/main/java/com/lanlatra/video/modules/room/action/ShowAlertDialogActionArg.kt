/*
 * Carries an alert's message through a Parcel so it can travel in an Intent extra to the
 * transparent page. The companion object is named CREATOR, which Parcelable requires. The parcel
 * constructor reads back the one string that writeToParcel writes.
 */
package com.lanlatra.video.modules.room.action

import android.os.Parcel
import android.os.Parcelable

/**
 * What ShowAlertDialogAction shows.
 */
class ShowAlertDialogActionArg() : Parcelable {

    /**
     * May be null; Parcel writes a null string and reads it back as null.
     */
    private var message: String? = null

    constructor(parcel: Parcel) : this() {
        message = parcel.readString()
    }

    fun getMessage() = message

    fun setMessage(message: String?) {
        this.message = message
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(message)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ShowAlertDialogActionArg> {
        override fun createFromParcel(parcel: Parcel) = ShowAlertDialogActionArg(parcel)

        override fun newArray(size: Int) = arrayOfNulls<ShowAlertDialogActionArg>(size)
    }
}
