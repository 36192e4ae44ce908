/*
 * Hosts the home screen: a ViewPager2 with swiping turned off, whose four pages follow
 * BottomNavBar taps, and with a badge on tab 2 showing the message count. Loading home data starts
 * in one of two ways: the permission helper's first callback on a fresh launch, or the EventHub
 * listener after recreation. It fetches the config first, then asks the presenter for the update
 * info, the activity list, the message count and the popularize info. The presenter answers
 * through the IndexView callbacks. Each update or activity result increments a counter, and when
 * that counter reaches targetCount the home page is told that startup has finished. The activity
 * dialog appears once both the list has arrived and the update flow has asked for it, in whichever
 * order these happen.
 */
package com.lanlatra.video.modules.index

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.viewpager2.widget.ViewPager2
import com.azhon.appupdate.b.b
import com.lanlatra.advlib.AdError
import com.lanlatra.advlib.AdManager
import com.lanlatra.advlib.InterstitialAd
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.event.EventHub
import com.lanlatra.basic.global.GlobalEvents
import com.lanlatra.basic.global.GlobalStore
import com.lanlatra.basic.mvp.BindPresenter
import com.lanlatra.basic.mvp.createPresenter
import com.lanlatra.basic.service.ServiceLocator
import com.lanlatra.basic.util.TimeUtils
import com.lanlatra.basic.util.getAppName
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.simpleLazy
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.bean2.PermissionsConfig
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.adapter.MainPagerAdapter
import com.lanlatra.video.modules.index.bean.UpdateBean
import com.lanlatra.video.modules.index.bean2.AdActivity
import com.lanlatra.video.modules.index.dialog.AdActivityDialog
import com.lanlatra.video.modules.index.mvp.IndexPresenter
import com.lanlatra.video.modules.index.mvp.IndexPresenterImpl
import com.lanlatra.video.modules.index.mvp.IndexView
import com.lanlatra.video.modules_index.R
import com.lanlatra.video.widget.BottomNavBar
import com.tencent.mmkv.MMKV
import feature.service.module.api.ActivityResultService
import feature.service.module.api.PermissionHelperFactory
import feature.service.module.api.PermissionManager
import feature.service.module.api.UpdateDialogFactory
import lib.view.binding.delegate.bindView as lazyFindViewById
import java.io.File

/**
 * 首页
 */
@BindPresenter(IndexPresenterImpl::class)
class MainActivity : BaseActivity(), b, IndexView {

    private val bottomNavBar by lazyFindViewById<BottomNavBar>(R.id.bvb)
    private val viewPager by lazyFindViewById<ViewPager2>(R.id.viewpager)
    private var adEnabled = false
    private val adapter by simpleLazy { MainPagerAdapter(this, adEnabled) }
    val handler = Handler()
    val permissionManager by lazy { PermissionManager() }
    private val presenter by createPresenter<IndexPresenter>()
    /**
     * Reloads home data when EventHub fires. It is added on recreation, after an update result and
     * when activities exist. It is removed when the update check fails or the screen is destroyed.
     */
    private val listener = EventHub.Listener { loadHomeData() }
    private var firstLaunch = true
    /**
     * Created during construction. Its callback loads home data at most once, and never on a
     * recreated instance, because onCreate clears firstLaunch in that case.
     */
    private val permissionHelper = ServiceLocator.get(PermissionHelperFactory::class.java)?.create(this) {
        if (firstLaunch) {
            firstLaunch = false
            loadHomeData()
        }
    }

    override fun notifyCreated() {
        // Must be set before the next line first touches the lazy adapter, because
        // MainPagerAdapter receives adEnabled only when it is created.
        adEnabled = ConfigBean.getInstance().isAdEnabled()
        viewPager.adapter = adapter
        setupBottomNavBar()
        bottomNavBar.setOnSelectedChangedListener { i ->
            viewPager.setCurrentItem(i, false)
            true
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Selecting page 1 leaves the bar's selection as it was; every other page is
                // mirrored onto the bar.
                if (position == 1) return
                bottomNavBar.setSelectedIndex(position)
            }
        })
        // With swiping off, pages change only through tab taps, setCurrentPage or the "index"
        // extra. All pages are kept alive off-screen.
        viewPager.isUserInputEnabled = false
        viewPager.offscreenPageLimit = adapter.itemCount
        GlobalEvents.observe(this, ConfigBean::class.java, this::onConfigChanged, false)
        // Since Android 10 back on the task root asks the system instead of calling finish(), so
        // the double-press exit in finish() is reached through this callback.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = finish()
        })
    }

    override fun getLayoutResId() = R.layout.activity_main

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to ActivityResultService only if ServiceLocator has one registered;
        // the superclass handles it first.
        ServiceLocator.get(ActivityResultService::class.java)
            ?.onActivityResult(context, requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            firstLaunch = false
            // The recreated screen takes over the reload from the one it replaces.
            EventHub.getInstance().add(listener)
        }
        permissionHelper?.onCreate()
        // Passing null makes handleIntent read the "index" extra from the launching intent.
        handleIntent(intent = null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent = intent)
    }

    override fun onDestroy() {
        EventHub.getInstance().remove(listener)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        onMainResumed()
    }

    override fun onStart() {
        super.onStart()
        permissionHelper?.onStart()
    }

    override fun finish() {
        // The message page takes the back press first while it has its own back stack.
        if (adapter.messageFragment.hasBackStack()) {
            adapter.messageFragment.popBack()
        } else {
            val now = SystemClock.elapsedRealtime()
            // Example: a press at 10000 ms stores that time and shows the hint. A press at 11500
            // ms, 1500 ms later, finishes and resets to -1. A press at 12500 ms instead starts a
            // new window.
            if (lastPressTime == -1L || now - lastPressTime >= 2000) {
                lastPressTime = now
                context.showToast("再按一次将退出 ${getAppName(this)}")
            } else {
                super.finish()
                lastPressTime = -1L
            }
        }
    }

    private var adActivities: List<AdActivity>? = null
    private var pendingCount = 0
    // 活动弹窗流程是否已触发过
    private var adDialogShown = false
    private var progressDialog: UpdateDialogFactory.UpdateProgressDialog? = null
    private var forceUpdate = false
    private var interstitialAd: InterstitialAd.Ad? = null
    private var adShowing = false
    /**
     * Startup completes when tryShowInterstitial has run exactly this many times: once for the
     * update result and once for the activity list (when activities are enabled). Later calls
     * never trigger it again.
     */
    private var targetCount = 2
    // 按返回键两次退出应用
    private var lastPressTime = -1L


    override fun cancel() {
    }

    /**
     * Logs the exception and puts the progress dialog, if one was created, into its error state.
     */
    override fun q(e: Exception) {
        Log.i("下载出错", e.toString())
        progressDialog?.showError("\u4E0B\u8F7D\u51FA\u9519")
    }

    override fun start() {
        progressDialog?.setDownloading(true)
    }

    override fun S(file: File) {
        progressDialog?.setDownloading(false)
        // With forceUpdate set, the dialog stays showing after this call; only an optional update
        // dismisses it.
        if (!forceUpdate) progressDialog?.dismiss()
    }

    override fun g2(total: Int, current: Int) {
        // total is widened to Double so this is not integer division; for example, 512 of 2048
        // gives 0.25 × 100 = 25.
        val progress = (current / total.toDouble() * 100).toInt()
        progressDialog?.setProgress(progress)

    }

    /**
     * Counts as the update result toward startup and still lets the activity dialog appear.
     * Dropping the listener means later EventHub events no longer reload home data.
     */
    override fun onUpdateCheckFailed() {
        EventHub.getInstance().remove(listener)
        showAdActivityDialog()
        tryShowInterstitial()
    }

    override fun onUpdateInfo(info: UpdateBean) {
        // Type 2 turns the stored PermissionsConfig on and any other type turns it off. changed
        // records whether the setting is new or has flipped; for example, a stored false met with
        // type 2 becomes true with changed = true.
        val force = info.getType() == 2
        val config = GlobalStore.getInstance().get(PermissionsConfig::class.java)
        val isFirst = config == null
        var changed = isFirst
        val permissionsConfig: PermissionsConfig
        if (isFirst) {
            permissionsConfig = PermissionsConfig()
            permissionsConfig.setEnabled(force)
            GlobalStore.getInstance().put(PermissionsConfig::class.java, permissionsConfig)
        } else {
            permissionsConfig = config!!
            if (permissionsConfig.isEnabled() != force) {
                permissionsConfig.setEnabled(force)
                GlobalStore.getInstance().put(PermissionsConfig::class.java, permissionsConfig)
                changed = true
            }
        }
        var permReady = true
        // When the config is on, an existing helper decides readiness and is told whether the
        // setting changed; with no helper, readiness is assumed.
        if (permissionsConfig.isEnabled()) {
            permReady = permissionHelper == null || permissionHelper.checkPermissions(changed)
        }

        if (permReady && info.hasUpdate()) {
            // Taken from isForce(), separately from the type check above; it decides whether S
            // dismisses the dialog.
            forceUpdate = info.isForce()
            // 显示更新对话框
            progressDialog = ServiceLocator.get(UpdateDialogFactory::class.java)
                ?.create(
                    context,
                    info.isForce(),
                    info.getDownloadUrl(),
                    info.getDescription(),
                    this
                ) { showAdActivityDialog() }
            // Here the activity dialog is handed to the update dialog factory as a callback
            // instead of being shown, while this result still counts toward startup.
            tryShowInterstitial()
        } else {
            // 显示活动弹窗
            showAdActivityDialog()
            // 尝试显示插页广告
            tryShowInterstitial()
        }
        // Both branches end by re-arming reloads through EventHub.
        EventHub.getInstance().add(listener)
    }

    override fun onAdActivities(list: List<AdActivity>) {
        // Stored first so that showAdActivityDialog can read it. If the update flow has already
        // asked for the dialog, it is shown now; otherwise that later request shows it.
        adActivities = list
        if (adDialogShown) {
            showAdActivityDialog()
        }
        tryShowInterstitial()
    }

    override fun onMessageCount(messageCountType: MessageCountType) {
        // Example: a comment count of 3, a like count of 2 and the rest 0 give a badge of 5. The
        // badge is hidden only when no count is positive.
        if (messageCountType.getCommentCount() <= 0 && messageCountType.getReplyCount() <= 0 &&
            messageCountType.getLikeCount() <= 0 && messageCountType.getFollowCount() <= 0 &&
            messageCountType.getSystemCount() <= 0
        ) {
            bottomNavBar.hideBadge(2)
        } else {
            val count = messageCountType.getCommentCount() + messageCountType.getReplyCount() +
                    messageCountType.getLikeCount() + messageCountType.getFollowCount() +
                    messageCountType.getSystemCount()
            bottomNavBar.showBadge(2, count)
        }
        adapter.messageFragment.updateCount(messageCountType)
    }

    fun setCurrentPage(index: Int) {
        viewPager.setCurrentItem(index, false)
    }

    fun setMessageCount(count: Int) {
        // Unlike onMessageCount, any nonzero count, even a negative one, shows the badge.
        if (count == 0) {
            bottomNavBar.hideBadge(2)
        } else {
            bottomNavBar.showBadge(2, count)
        }
    }

    fun setAdShowing(showing: Boolean) {
        adShowing = showing
    }

    /** The server's config comes first: it decides whether the activity list is asked for. */
    private fun loadHomeData() = presenter.loadConfig {
        // targetCount is lowered before checkUpdate is issued, so the update result alone can
        // finish startup.
        if (ConfigBean.getInstance().isActivityEnabled()) {
            presenter.loadAdActivities()
        } else {
            // No activity list will come: the update result alone completes startup.
            targetCount = 1
        }
        presenter.checkUpdate()
        presenter.loadMessageCount()
        presenter.loadPopularizeInfo()
    }

    /**
     * 加载插页广告
     */
    fun loadInterstitialAd() {
        // adShowing is set before loading begins, so a second call made during loading returns
        // here. It is cleared again on error or close.
        if (adShowing) return
        if (ConfigBean.getInstance().isInterstitialEnabled()) {
            adShowing = true
            AdManager.of(ConfigBean.getInstance().getAdConfig()).interstitial()
                .load(this, "userCenterAd", object : InterstitialAd.Listener {
                    override fun onError(error: AdError) {
                        setAdShowing(false)
                    }

                    override fun onLoaded(ad: InterstitialAd.Ad) {
                        setAdShowing(true)
                        ad.show()
                        val mmkv = MMKV.defaultMMKV()
                        // Stores the time of this showing in MMKV under home_interstitial_time.
                        mmkv.encode("home_interstitial_time", TimeUtils.now())
                    }

                    override fun onClose() {
                        setAdShowing(false)
                        this@MainActivity.onMainAdClosed(true)
                    }
                })
        }
    }

    /**配置更新**/
    private fun onConfigChanged(configBean: ConfigBean) {
        // Reads the ConfigBean singleton rather than the instance passed in, and rebuilds nothing
        // unless the ad flag actually flips.
        val newEnabled = ConfigBean.getInstance().isAdEnabled()
        if (newEnabled != adEnabled) {
            adEnabled = newEnabled
            // Clearing comes first because setupBottomNavBar appends four tabs. The current page
            // is then reselected on the rebuilt bar.
            bottomNavBar.clearItems()
            setupBottomNavBar()
            adapter.setAdEnabled(newEnabled)
            bottomNavBar.setSelectedIndex(viewPager.currentItem)
        }
    }

    /**处理启动 Intent**/
    private fun handleIntent(index: Int? = null, intent: Intent? = null) {
        // An explicit index wins, then the given intent, then the launching one. The -1 default
        // fails the range check, as does 5 with four pages, so the page stays unchanged.
        val page = index ?: (intent ?: this.intent).getIntExtra("index", -1)
        if (page in 0 until adapter.itemCount)
            viewPager.setCurrentItem(page, false)
    }

    /**尝试显示插页广告（依赖更新结果和活动列表都到）**/
    private fun tryShowInterstitial() {
        // This runs on every call, so the check matches just once: with targetCount 2, the second
        // result finishes startup.
        pendingCount++
        if (pendingCount == targetCount) {
            adapter.homeFragment.onStartupFinished()
            interstitialAd?.show()
            interstitialAd = null
        }
    }

    /**显示活动弹窗**/
    private fun showAdActivityDialog() {
        if (!adDialogShown) {
            // Recorded even when the list has not arrived yet, so that onAdActivities shows the
            // dialog as soon as the list lands.
            adDialogShown = true
        }
        val list = adActivities ?: return
        if (list.isEmpty()) return
        // Activities exist at this point, so reloads through EventHub are re-armed.
        EventHub.getInstance().add(listener)

        // The dialog is shown only while the config enables activities, and its reports go through
        // the presenter.
        if (ConfigBean.getInstance().isActivityEnabled()) {
            val dialog = AdActivityDialog(context, list, 0)
            dialog.setReportHandler { adActivity, listener ->
                presenter.reportActivity(adActivity, listener)
            }
            dialog.setOnDismissListener {
                onAdDialogDismissed(it)
            }
            dialog.show()
        }

    }

    override fun onRequestPermissionResult(
        permissions: Array<out String>,
        grantResults: IntArray,
        allGranted: Boolean,
        requestCode: Int
    ) {
        permissionHelper?.onPermissionResult(permissions, grantResults, allGranted, requestCode)
    }

    /**弹窗关闭回调**/
    private fun onAdDialogDismissed(di: DialogInterface?) {
    }

    /**初始化底部导航**/
    private fun setupBottomNavBar() {
        // 首页
        bottomNavBar.addItem(
            BottomNavBar.Item(context).apply {
                setTitleRes(R.string.bottom_nav_bar_title_home)
                setIconRes(
                    R.drawable.ic_bottom_nav_home_v2, R.drawable.ic_bottom_nav_home_selected_v2
                )
                configureTab(this, 0)
            }
        )
        // 广场
        bottomNavBar.addItem(
            BottomNavBar.Item(context).apply {
                setTitleRes(R.string.bottom_nav_bar_title_square)
                setIconRes(
                    R.drawable.ic_bottom_nav_find_v2, R.drawable.ic_bottom_nav_find_selected_v2
                )
                configureTab(this, 1)
            }
        )
        // 消息
        bottomNavBar.addItem(
            BottomNavBar.Item(context).apply {
                setTitleRes(R.string.bottom_nav_bar_title_message)
                setIconRes(
                    R.drawable.ic_bottom_nav_message_v2, R.drawable.ic_bottom_nav_message_selected_v2
                )
                configureTab(this, 2)
            }
        )
        // 个人中心
        bottomNavBar.addItem(
            BottomNavBar.Item(context).apply {
                setTitleRes(R.string.bottom_nav_bar_title_me)
                setIconRes(
                    R.drawable.ic_bottom_nav_me_v2, R.drawable.ic_bottom_nav_me_selected_v2
                )
                configureTab(this, 3)
            }
        )
        // Tabs are added in pager order, so each tab's position is the pager index used by
        // configureTab and the selection listener.
        bottomNavBar.build()
    }

    /**配置底部导航 Tab 点击行为**/
    private fun configureTab(tab: BottomNavBar.Item, index: Int) {
        tab.setOnTabClickListener {
            onMainTabClicked()
            // Every tap calls onMainTabClicked. Tapping the tab already shown also refreshes its
            // fragment if that fragment is Refreshable.
            if (index == viewPager.currentItem) {
                val item = adapter.getFragment(index)
                if (item is Refreshable) item.onRefresh()
            }
        }
    }

    /**
     * Implemented by pager fragments that reload when their tab is tapped again.
     */
    interface Refreshable {
        fun onRefresh()
    }

}
