/*
 * Extends StateView with the host and the context that presenter creation passes to constructors.
 */
package com.lanlatra.basic.mvp;

import android.content.Context;

/**
 * A presenter's view: the screen (activity or fragment) that hosts it. Java, so that Kotlin
 * callers read getContext() as the property context.
 */
public interface HostProvider extends StateView {

    Object getHost();

    Context getContext();
}
