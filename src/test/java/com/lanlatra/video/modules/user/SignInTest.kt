/*
 * Robolectric tests that drive the user module's phone-change, one-key login and SMS login screens
 * and check each result against the test backend's JSON state in api.data. Each test clicks views
 * by resource id, lets until wait out the asynchronous replies, and then reads the outcome from
 * the latest toast, the next started intent, User.current() or the backend's records. One-key
 * login is steered by a static stub token on PhoneNumberAuthHelper, so the tests depend on it
 * being reset between them.
 */
package com.lanlatra.video.modules.user

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lanlatra.basic.bean.User
import com.lanlatra.video.login.style.DialogLoginPage
import com.lanlatra.video.login.style.FullScreenLoginPage
import com.lanlatra.video.login.util.BaseOneKeyLoginPage
import com.lanlatra.video.login.util.DisplayUtil
import com.lanlatra.video.modules.index.IndexTestBase
import com.lanlatra.video.modules.user.activity.LoginActivity
import com.lanlatra.video.modules.user.activity.ModifyPhoneNumActivity
import com.lanlatra.video.modules.user.activity.OneKeyLoginActivity
import com.lanlatra.video.modules.user.activity.PersonalInforActivity
import com.lanlatra.video.modules_user.R
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest : IndexTestBase() {

    /**
     * oneKeyUnavailableOpensSmsLogin and smsLoginSendsACodeOnlyToANumberAndSignsIn set no token,
     * so their fall-through to SMS login depends on this reset running after the test that sets
     * one.
     */
    @After
    fun noToken() = PhoneNumberAuthHelper.setStubToken(null)

    /**
     * Reads the code stored under user.codes for a key written as phone|event, e.g.
     * 13800001001|changeMobile; gives null until one has been sent, which the until conditions
     * poll for.
     */
    private fun code(key: String) = api.data.getAsJsonObject("user").getAsJsonObject("codes")[key]?.asString

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun changePhoneChecksTheOldNumberThenChangesWithTheNewNumbersCode() {
        config("""{"newSetting":true}""")
        // User 1001 owns 13800001001, the old number the first step checks.
        login(1001)
        val main = startMain(Intent().putExtra("index", 3)).get()
        // The index extra opens the main screen on page 3; ll_setting leads to the profile, whose
        // tv_phone opens the first step.
        page(main, 3).requireView().findViewById<View>(R.id.ll_setting).performClick()
        val profile = next(main, PersonalInforActivity::class.java)
        profile.findViewById<View>(R.id.tv_phone).performClick()
        val first = next(profile, ModifyPhoneNumActivity::class.java)
        first.findViewById<TextView>(R.id.tv_send_vcode).performClick()
        until { code("13800001001|changeMobile") != null }
        first.findViewById<EditText>(R.id.et_vcode).setText(code("13800001001|changeMobile"))
        first.findViewById<TextView>(R.id.tv_confirm).performClick()
        until { first.isFinishing }
        // Confirming the old number's code finishes the first step and starts a second
        // ModifyPhoneNumActivity; Robolectric doesn't launch it, so it is built from the recorded
        // intent.
        val next = shadowOf(first).nextStartedActivity
        val second = Robolectric.buildActivity(ModifyPhoneNumActivity::class.java, next).setup().get()
        second.findViewById<EditText>(R.id.et_phone).setText("13900009999")
        // Counting toasts first lets the wait below tell this send's toast from any shown earlier.
        val toasts = ShadowToast.shownToastCount()
        second.findViewById<TextView>(R.id.tv_send_vcode).performClick()
        // the code goes to the new number
        until { code("13900009999|changeMobile") != null && ShadowToast.shownToastCount() > toasts }
        val vcode = second.findViewById<EditText>(R.id.et_vcode)
        // A wrong code fails without closing the page, so the right one is retried on the same
        // screen.
        vcode.setText("x")
        second.findViewById<TextView>(R.id.tv_confirm).performClick()
        until { toast() == "修改手机号码失败" }
        vcode.setText(code("13900009999|changeMobile"))
        second.findViewById<TextView>(R.id.tv_confirm).performClick()
        until { toast() == "修改手机号码成功" }
        assertEquals("13900009999", api.user(1001)["mobile"].asString)
    }

    @Test
    fun oneKeyUnavailableOpensSmsLogin() {
        val a = Robolectric.buildActivity(OneKeyLoginActivity::class.java, Intent().putExtra("is_login", true)).setup().get()
        until { a.isFinishing }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("is_login", false))
    }

    @Test
    fun oneKeyTokenSignsInAndAServerRefusalKeepsThePage() {
        // The stub token carries the number after ok-; unknown is one the backend refuses, while
        // ok-13800001002 below signs in user 1002.
        PhoneNumberAuthHelper.setStubToken("ok-unknown")
        val a = Robolectric.buildActivity(OneKeyLoginActivity::class.java).setup().get()
        until { toast() == "网络请求失败，请稍后重试" }
        assertFalse(a.isFinishing)
        assertEquals(0, a.contentView.childCount) // the loading indicator is gone
        PhoneNumberAuthHelper.setStubToken("ok-13800001002")
        val b = Robolectric.buildActivity(OneKeyLoginActivity::class.java).setup().get()
        until { b.isFinishing }
        assertEquals("登录成功", toast())
        assertEquals(1002, User.current().id)
        // The successful sign-in leaves exactly one device entry with a channel in the backend's
        // devices list.
        assertEquals(1, api.data.getAsJsonArray("devices").count { it.asJsonObject["channel"] != null })
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun pageStylesConfigure() {
        val a = Robolectric.buildActivity(OneKeyLoginActivity::class.java).setup().get()
        val helper = PhoneNumberAuthHelper.getInstance(a, null)
        // create maps the style number to a page class: 0 full screen, 2 dialog, and 1 to no page
        // at all.
        assertNull(BaseOneKeyLoginPage.create(1, a, helper))
        val full = BaseOneKeyLoginPage.create(0, a, helper)
        assertTrue(full is FullScreenLoginPage)
        full.configure()
        val dialog = BaseOneKeyLoginPage.create(2, a, helper)
        assertTrue(dialog is DialogLoginPage)
        dialog.configure()
        // at density 3: the dialog is sized from the screen's 320dp, and 10dp are 30 pixels
        assertEquals(320, dialog.shortSide)
        assertEquals(30, DisplayUtil.dp2px(a, 10f))
    }

    @Test
    fun smsLoginSendsACodeOnlyToANumberAndSignsIn() {
        val main = startMain(Intent().putExtra("index", 3)).get()
        // No one is signed in, so ll_fans leads to the one-key screen, which without a token
        // finishes into SMS login.
        page(main, 3).requireView().findViewById<View>(R.id.ll_fans).performClick()
        val oneKey = next(main, OneKeyLoginActivity::class.java)
        until { oneKey.isFinishing }
        val a = next(oneKey, LoginActivity::class.java)
        val send = a.findViewById<TextView>(R.id.tv_send_vcode)
        // Disabled while the phone field is empty; any text, even the too-short 123, enables it,
        // and that send fails with a toast.
        assertFalse(send.isEnabled)
        a.findViewById<EditText>(R.id.et_phone).setText("123")
        assertTrue(send.isEnabled)
        send.performClick()
        until { toast() == "验证码发送失败" }
        a.findViewById<EditText>(R.id.et_phone).setText("13800001003")
        send.performClick()
        until { code("13800001003|mobilelogin") != null }
        a.findViewById<EditText>(R.id.et_vcode).setText(code("13800001003|mobilelogin"))
        a.findViewById<TextView>(R.id.tv_login).performClick()
        until { a.isFinishing }
        assertTrue(User.isLogin())
    }
}
