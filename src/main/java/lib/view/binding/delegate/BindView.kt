/*
 * Property delegates that look a view up by id on first read and throw IllegalStateException
 * naming the id and the property when it is absent. The activity form caches its first hit. The
 * fragment form remembers the root it searched, so after the fragment's view is recreated the next
 * read finds the new child.
 */
package lib.view.binding.delegate

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** The view with [id], looked up on first read (after setContentView). */
fun <T : View> Activity.bindView(@IdRes id: Int): ReadOnlyProperty<Activity, T> {
    var view: T? = null
    return ReadOnlyProperty { activity, property ->
        view ?: activity.findViewById<T>(id)?.also { view = it } ?: missing(id, property)
    }
}

/** The view with [id] in the fragment's view, looked up again whenever that view is a new one. */
fun <T : View> Fragment.bindView(@IdRes id: Int): ReadOnlyProperty<Fragment, T> {
    var root: View? = null
    var view: T? = null
    return ReadOnlyProperty { fragment, property ->
        val current = fragment.view
        // Searches again when the root has changed or the last search found nothing. If
        // fragment.view is null, view becomes null and the read throws.
        if (current !== root || view == null) {
            root = current
            view = current?.findViewById(id)
        }
        view ?: missing(id, property)
    }
}

private fun missing(id: Int, property: KProperty<*>): Nothing =
    throw IllegalStateException("View ID $id for '${property.name}' not found.")
