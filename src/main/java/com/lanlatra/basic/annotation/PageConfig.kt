package com.lanlatra.basic.annotation

/**
 * Marks a screen class as a page.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class PageConfig
