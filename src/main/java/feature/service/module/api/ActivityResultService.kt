/*
 * A single callback that carries the screen's context together with the request code, the result
 * code and an Intent that may be null.
 */
package feature.service.module.api

import android.content.Context
import android.content.Intent

/** Hears the activity results the screens forward (e.g. for a sign-in or share SDK). */
interface ActivityResultService {
    fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?)
}
