/*
 * One area entry; AreaPickerActivity lists its name and stores it when the entry is tapped.
 */
package com.lanlatra.video.modules.user.bean

class AreaBean {
    var id: Int = 0
    var name: String? = null
}
