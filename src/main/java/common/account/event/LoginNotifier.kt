/*
 * Stores the current User in GlobalStore under its class, then posts it on EventHub. Because the
 * store is written first, a listener that reads GlobalStore when the event arrives finds the new
 * user.
 */
package common.account.event

import com.lanlatra.basic.bean.User
import com.lanlatra.basic.event.EventHub
import com.lanlatra.basic.global.GlobalStore

/**
 * Tells the screens that the signed-in user changed, by publishing the current User again and
 * posting it to EventHub's listeners.
 */
class LoginNotifier private constructor() {

    fun notifyLoginChanged() {
        GlobalStore.getInstance().put(User::class.java, User.current())
        EventHub.getInstance().post(User.current())
    }

    companion object {
        val instance = LoginNotifier()
    }
}
