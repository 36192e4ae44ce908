/*
 * Two callbacks for a host to implement; this interface neither orders nor calls them.
 */
package com.lanlatra.basic.lifecycle

/**
 * A screen's host that wants to hear when the screen has built its views and attached.
 */
interface LifecycleAware {

    fun onHostCreated()

    fun onHostAttached()
}
