package common.account.event

import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalStore

/** Tells the screens that the signed-in user changed, by publishing the current User again. */
class LoginNotifier private constructor() {

    fun notifyLoginChanged() {
        GlobalStore.getInstance().put(User::class.java, User.current())
    }

    companion object {
        val instance = LoginNotifier()
    }
}
