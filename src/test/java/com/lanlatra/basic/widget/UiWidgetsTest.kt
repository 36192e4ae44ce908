package com.lanlatra.basic.widget

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.robolectric.RuntimeEnvironment
import com.lanlatra.basic.util.LifeHandler
import com.lanlatra.basic.util.PermissionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import lib.view.binding.delegate.bindView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class UiWidgetsTest {

    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light
    )

    private fun ViewGroup.visiblePages() = (1 until childCount).map { getChildAt(it) }.filter { it.visibility == View.VISIBLE }

    @Test
    fun statusLayoutTakesTheViewsPlaceAndSwitchesStates() {
        val parent = LinearLayout(context)
        val content = TextView(context)
        val params = LinearLayout.LayoutParams(10, 20, 1f)
        parent.addView(View(context))
        parent.addView(content, params)

        val layout = StatusLayout.wrap(content)
        assertSame(layout, parent.getChildAt(1))
        assertSame(params, layout.layoutParams)
        assertSame(content, layout.getChildAt(0))

        var retries = 0
        layout.setRetryOnClickListener { retries++ }
        layout.showLoading()
        assertEquals(StatusLayout.STATUS_LOADING, layout.status)
        assertEquals(1, layout.visiblePages().size)
        layout.showError("断网了")
        assertEquals(StatusLayout.STATUS_ERROR, layout.status)
        val errorPage = layout.visiblePages().single()
        assertEquals("断网了", ((errorPage as ViewGroup).getChildAt(0) as TextView).text)
        errorPage.performClick()
        assertEquals(1, retries)
        layout.showEmpty()
        assertEquals(StatusLayout.STATUS_EMPTY, layout.status)
        layout.showContent()
        assertEquals(StatusLayout.STATUS_CONTENT, layout.status)
        assertTrue(layout.visiblePages().isEmpty())
        assertEquals(View.VISIBLE, content.visibility)
    }

    @Test
    fun switchButtonSetsStateWithoutEvent() {
        val switch = SwitchButton(context)
        val events = mutableListOf<Boolean>()
        switch.setOnCheckedChangeListener { _, checked -> events += checked }
        switch.setCheckedNoEvent(true)
        assertTrue(switch.isChecked)
        switch.isChecked = false
        assertEquals(listOf(false), events)
    }

    @Test
    fun lifeHandlerDropsRunnablesOnDestroyAndPermissionsNeedResults() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle(): Lifecycle = registry
        }
        owner.registry.currentState = Lifecycle.State.RESUMED
        val handler = LifeHandler(owner)
        var runs = 0
        assertTrue(handler.postDelayed({ runs++ }, 1000))
        owner.registry.currentState = Lifecycle.State.DESTROYED
        assertFalse(handler.post { runs++ })
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(0, runs)

        // a cancelled request answers with no results: not granted
        assertFalse(PermissionUtils.isAllGranted(IntArray(0)))
        assertTrue(PermissionUtils.isAllGranted(intArrayOf(0, 0)))
    }

    class TextFragment : Fragment() {
        val text: TextView by bindView(7)
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) =
            TextView(inflater.context).apply { id = 7 }
    }

    @Test
    fun fragmentBindingFollowsARecreatedView() {
        val manager = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        val fragment = TextFragment()
        manager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val first = fragment.text
        manager.beginTransaction().detach(fragment).commitNow()
        manager.beginTransaction().attach(fragment).commitNow()
        assertNotSame(first, fragment.text)
        assertSame(fragment.view, fragment.text)
    }
}
