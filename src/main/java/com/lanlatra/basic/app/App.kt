/*
 * Sets up the process once the application is created, in a fixed order. The static instance is
 * stored first, then MMKV is initialized, then GlobalStore restores the kept User and ConfigBean.
 * ARouter is initialized next and given the extra routes from ROUTES. Finally the activity stack
 * starts, the two factory implementations are registered in ServiceLocator, and the share service
 * is added to ARouter as a provider.
 */
package com.lanlatra.basic.app

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalStore
import com.lanlatra.basic.service.ServiceLocator
import com.lanlatra.basic.widget.activity.stack.ActivityStack
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.service.PermissionHelperFactoryImpl
import com.lanlatra.video.modules.index.service.UpdateDialogFactoryImpl
import com.tencent.mmkv.MMKV
import feature.service.module.api.PermissionHelperFactory
import feature.service.module.api.UpdateDialogFactory
import lib.common.share.ShareServiceImpl
import lib.common.share.api.ShareService

/**
 * The application. Start-up: KV store, the kept User and ConfigBean, the route table, the
 * services the screens look up, the activity stack.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Stored before anything else, so code run by the steps below can already call
        // getInstance.
        instance = this
        // MMKV has to be initialized before any of its stores is opened, so it comes first among
        // the library steps.
        MMKV.initialize(this)
        GlobalStore.getInstance().restore(User::class.java)
        GlobalStore.getInstance().restore(ConfigBean::class.java)
        // ARouter must be initialized before getInstance is used, so init comes before the route
        // and provider additions.
        ARouter.init(this)
        // Each route is added by path and class name string, not by class reference.
        ROUTES.forEach { (path, target) -> ARouter.getInstance().addRoute(path, target) }
        ActivityStack.init(this)
        // Registered under the interface class, so screens look up the implementation by interface
        // alone.
        ServiceLocator.register(PermissionHelperFactory::class.java, PermissionHelperFactoryImpl())
        ServiceLocator.register(UpdateDialogFactory::class.java, UpdateDialogFactoryImpl())
        ARouter.getInstance().addProvider(ShareService::class.java, ShareServiceImpl())
    }

    companion object {

        /** Route path -> screen class; a class not in the build is a missing route. */
        private val ROUTES = mapOf(
            "/index/popularize" to "com.lanlatra.video.modules.index.PopularizeActivity",
            "/user/modefy_phone_number" to "com.lanlatra.video.modules.user.activity.ModifyPhoneNumActivity",
            "/user/new_setting" to "com.lanlatra.video.modules.user.activity.PersonalInforActivity",
            "/user/personal_page" to "com.lanlatra.video.modules.user.activity.PersonalPageActivity",
            "/user/user_pick_area" to "com.lanlatra.video.modules.user.activity.AreaPickerActivity",
            "/common/index_me_daily_sign_in" to "com.lanlatra.video.modules.index.fragment.DailySignInFragment",
            "/user/me_honor" to "com.lanlatra.video.modules.index.MedalActivity",
            "/common/transparent" to "com.lanlatra.video.modules.room.action.TransparentActivity"
        )

        /**
         * Assigned in onCreate; reading it through getInstance before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance
    }
}
