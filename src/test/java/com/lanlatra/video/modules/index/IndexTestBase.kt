/*
 * Shared base for the screen tests. Before each test it clears cached global objects, starts the
 * API server on a free port and points URLConfig at it; after each test it stops the server.
 * Subclasses then change the server data or the app's cached user and config, start screens, and
 * pump the main looper with until while answers come from network threads. The view helpers find
 * tabs, pages and texts by the ids and fragment tags the screens use.
 */
package com.lanlatra.video.modules.index

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.global.GlobalStore
import com.lanlatra.bean2.PermissionsConfig
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.stub.api.ApiServer
import com.lanlatra.video.modules_index.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The API stand-in server on a free port, the app pointed at it, and helpers for the screens. */
abstract class IndexTestBase {
    lateinit var api: ApiServer

    @Before
    fun startServer() {
        // the store outlives a test in Robolectric's sandbox
        for (type in listOf(User::class.java, ConfigBean::class.java, PermissionsConfig::class.java)) {
            // Putting null for each type drops a user, config or permissions object left by an
            // earlier test; the unchecked cast only lets the class be passed as Class<Any>.
            GlobalStore.getInstance().put(type as Class<Any>, null)
        }
        // Port 0 asks for any free port, read back with port() to build the base URL, so a fixed
        // port already in use is no obstacle.
        api = ApiServer().start(0)
        URLConfig.setBaseUrl("http://127.0.0.1:${api.port()}/")
    }

    @After
    fun stopServer() = api.stop()

    /** Signs user [id] in, on the server and in the app. */
    fun login(id: Int) {
        api.setSession(id)
        // The app's user is parsed from the server's own JSON for that id, so the app and the
        // server agree on its fields.
        GlobalStore.getInstance().put(User::class.java, Gson().fromJson(api.user(id), User::class.java))
    }

    fun config(json: String) = GlobalStore.getInstance().put(ConfigBean::class.java, Gson().fromJson(json, ConfigBean::class.java))

    fun set(key: String, field: String, value: JsonElement) = api.data.getAsJsonObject(key).add(field, value)

    /** Runs the main looper until [done] holds (network answers arrive from other threads). */
    fun until(done: () -> Boolean) {
        // Idles the looper before every check so that posted callbacks run, then fails with timed
        // out after 5 s of wall time; an answer arriving after 30 ms is seen by about the fourth
        // round.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }

    fun startMain(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    fun pager(a: MainActivity): ViewPager2 = a.findViewById(R.id.viewpager)

    fun tab(a: MainActivity, i: Int): View = (a.findViewById<ViewGroup>(R.id.bvb)).getChildAt(i)

    /**
     * ViewPager2's FragmentStateAdapter tags each page f followed by its item id, and this relies
     * on item ids equal to positions; a page not yet created makes the !! throw.
     */
    fun page(a: MainActivity, i: Int): Fragment = a.supportFragmentManager.findFragmentByTag("f$i")!!

    fun text(v: View, id: Int): String = v.findViewById<TextView>(id).text.toString()

    /** The view under [v] showing [text]. */
    fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Starts the screen [from] just opened, which must be [to]. */
    fun <T : Activity> next(from: Activity, to: Class<T>): T {
        // Takes the next started intent from the queue of from, so each call uses up one launch,
        // and checks its component before building the activity with that intent.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(to.name, intent.component!!.className)
        return Robolectric.buildActivity(to, intent).setup().get()
    }
}
