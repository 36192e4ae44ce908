/*
 * Both values can be read from anywhere but are written only through the two setters. The setters
 * take non-null Strings, so once a value is set it never becomes null again.
 */
package com.lanlatra.video.modules.user.bean

/** Profile values sent beside the user's own fields. */
class PersonalExtraBean {
    var constellation: String? = null
        private set
    var area: String? = null
        private set

    fun setConstellation(value: String) {
        constellation = value
    }

    fun setArea(value: String) {
        area = value
    }
}
