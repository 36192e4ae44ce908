/*
 * Lets presenters drive a screen's loading, empty and error display without knowing its views.
 */
package com.lanlatra.basic.mvp;

/**
 * The loading, empty and error states a screen shows while its data loads. onEmpty also ends a
 * loading state.
 */
public interface StateView {

    void onLoading(Object data);

    void onEmpty(Object data);

    void onError(Throwable error, Object data);

    /** Loading that also blocks back presses until onEmpty or onError. */
    void onLoadingAndIntercept(Object data);

    default void onError(Throwable error) {
        // Shorthand that passes null as data.
        onError(error, null);
    }
}
