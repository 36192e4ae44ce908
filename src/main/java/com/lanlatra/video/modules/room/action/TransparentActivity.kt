/*
 * Builds the named action by reflection from the class name in the extra and runs it with this
 * page. Without the extra, or when the class is not a TransparentAction, the page closes at once;
 * otherwise the action decides when to finish.
 */
package com.lanlatra.video.modules.room.action

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable

/**
 * The page of route /common/transparent: it runs the action the extra "action" names with the
 * extra "arg", and closes when the action is done.
 */
class TransparentActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A name that does not resolve, or a class with no no-argument constructor, throws here
        // instead of reaching finish.
        val action = intent.getStringExtra("action")?.let { Class.forName(it).getDeclaredConstructor().newInstance() }
        if (action is TransparentAction) {
            action.run(this, intent.getParcelableExtra<Parcelable>("arg"))
        } else {
            finish()
        }
    }
}
