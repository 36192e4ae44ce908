/*
 * Implemented by classes that the transparent page builds by name, so each implementation needs an
 * accessible no-argument constructor.
 */
package com.lanlatra.video.modules.room.action

import android.os.Parcelable

/**
 * Something run on the transparent page (route /common/transparent) once the page that asked for
 * it is gone: the page names the action's class in the extra "action" and hands it "arg".
 */
interface TransparentAction {
    fun run(activity: TransparentActivity, arg: Parcelable?)
}
