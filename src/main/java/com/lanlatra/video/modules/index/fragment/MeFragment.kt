/*
 * Drives the personal-centre screen: it draws a signed-in or signed-out user header, the fan,
 * follow and score counts, the medal state and a daily sign-in panel, and sends each tapped entry
 * to an ARouter route. User data flows from User.current() into refreshUserInfo, while MePresenter
 * requests (loadMemberInfo, loadMemberPage, refreshUser) are answered through the MemberView
 * overrides showMemberInfo and showMemberPage. A global User event runs onUserChanged, which
 * redraws the header, reloads member info or hides the medal views, and may rebuild the sign-in
 * panel. The scroll offset is saved under "scroll_y", read back in onCreateView and applied once
 * by restoreScrollPosition. Screens opened with request code 100 report back through
 * onActivityResult, which reloads counts or medal data depending on the result code.
 */
package com.lanlatra.video.modules.index.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.observeGlobalEvent
import com.lanlatra.basic.mvp.CreatePresenter
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.Disposable
import com.lanlatra.basic.util.displayImage
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.setImageUrl
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.widget.CommonLinearLayout
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.bean2.MemberInfoBean
import com.lanlatra.video.modules.index.bean2.MemberPageBean
import com.lanlatra.video.modules.index.mvp.MePresenter
import com.lanlatra.video.modules.index.mvp.MePresenterImpl
import com.lanlatra.video.modules.index.mvp.MemberView
import com.lanlatra.video.modules_index.R
import lib.image.medal.MedalIcons
import lib.storage.kv.local.data.store.KeyValueStore
import lib.view.binding.delegate.bindView

/**
 * The annotation names MePresenterImpl as the class behind the lazyPresenter delegate below, and
 * the fragment itself is the MemberView that receives member data.
 */
@CreatePresenter(MePresenterImpl::class)
class MeFragment : BaseFragment(R.layout.fragment_me2), View.OnClickListener,
    MemberView {

    /** 滚动高度 */
    private var scrollY: Int = 0

    /** 签到状态 */
    var needDailySignIn: Boolean = false

    /**
     * Each view is looked up by id in fragment_me2 through bindView. scoreText, fansText and
     * focusText are written both by refreshUserInfo and by the presenter callbacks, so whichever
     * runs last decides what is shown.
     */
    private val nestedScrollView: NestedScrollView by bindView(R.id.nsv)
    private val headImage: ImageView by bindView(R.id.iv_head_img)
    private val headPendant: ImageView by bindView(R.id.iv_head_pendant)
    private val nicknameText: TextView by bindView(R.id.tv_nickname)
    private val noLoginText: TextView by bindView(R.id.tv_no_login)
    private val idNumberText: TextView by bindView(R.id.tv_id_number)
    private val scoreText: TextView by bindView(R.id.tv_score)
    private val focusText: TextView by bindView(R.id.tv_focus)
    private val fansText: TextView by bindView(R.id.tv_fans)
    private val medalCountText: TextView by bindView(R.id.tv_medal_count)
    private val medalNameText: TextView by bindView(R.id.tv_medal_name)
    private val smallMedalIcon: ImageView by bindView(R.id.iv_small_medal)
    private val medalLevelLayout: CommonLinearLayout by bindView(R.id.ll_medal_level)
    private val addMedalLayout: CommonLinearLayout by bindView(R.id.ll_add_medal)
    private val medalCountLayout: CommonLinearLayout by bindView(R.id.ll_medal_count)
    private val genderLayout: LinearLayout by bindView(R.id.ll_gender)
    private val genderIcon: ImageView by bindView(R.id.iv_gender)
    private val genderText: TextView by bindView(R.id.tv_gender)

    private var userSubscription: Disposable? = null

    private var loadingDialog: Dialog? = null

    private val presenter: MePresenter by lazyPresenter()

    /**
     * Applies the offset read in onCreateView, then zeroes it so that a later call scrolls to the
     * top instead of jumping back to a stale saved position.
     */
    override fun restoreScrollPosition() {
        nestedScrollView.scrollY = scrollY
        scrollY = 0
    }

    /**
     * Besides wiring all twenty clickable ids to onClick, this subscribes to User events and
     * starts the first data load, so the screen fills without waiting for a login change.
     */
    override fun bindClickListeners() {
        setClickListener(R.id.tv_findvideo, this)
        setClickListener(R.id.fl_history, this)
        setClickListener(R.id.fl_download_mgr, this)
        setClickListener(R.id.fl_my_coll, this)
        setClickListener(R.id.tv_popularize_record, this)
        setClickListener(R.id.ll_setting, this)
        setClickListener(R.id.iv_top, this)
        setClickListener(R.id.iv_free_ad, this)
        setClickListener(R.id.tv_benefit_exchange, this)
        setClickListener(R.id.tv_me_deck, this)
        setClickListener(R.id.ll_feedback, this)
        setClickListener(R.id.tv_tv_cast, this)
        setClickListener(R.id.rl_follow, this)
        setClickListener(R.id.tv_invite_friend, this)
        setClickListener(R.id.tv_me_film_list, this)
        setClickListener(R.id.tv_create_film_list, this)
        setClickListener(R.id.ll_medal, this)
        setClickListener(R.id.ll_score, this)
        setClickListener(R.id.ll_focus, this)
        setClickListener(R.id.ll_fans, this)
        // Every User event posted globally is routed to onUserChanged, which is the only path that
        // redraws the header after a login or logout.
        observeGlobalEvent(
                User::class.java,
                { user: User -> onUserChanged(user) }
        )
        // Logged in, the member info, member page and a user refresh are all requested; logged
        // out, no request is made and the three counts are set to "0" directly.
        if (User.isLogin()) {
            presenter.loadMemberInfo(User.current().userId())
            presenter.loadMemberPage(User.current().userId())
            presenter.refreshUser()
        } else {
            scoreText.text = "0"
            fansText.text = "0"
            focusText.text = "0"
        }
        // The sign-in panel is attached whether or not a user is logged in.
        showDailySignIn()
    }

    /**
     * Keeps the header in step with the login state: refreshUserInfo redraws it and, when logged
     * in, also reloads the member page, and medal data is then reloaded here or hidden.
     */
    private fun onUserChanged(user: User) {
        refreshUserInfo()
        if (User.isLogin()) {
            presenter.loadMemberInfo(User.current().userId())
        } else {
            // A logout forces the sign-in panel to be rebuilt below; on login the panel is rebuilt
            // only if needDailySignIn was already set to true from elsewhere, since the field is
            // public.
            needDailySignIn = true
            hideMedalViews()
        }
        if (needDailySignIn) {
            showDailySignIn()
            // Cleared after use so the next User event does not rebuild the panel again unless the
            // flag is set anew.
            needDailySignIn = false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreateView, or the restored offset silently falls
        // back to 0.
        outState.putInt("scroll_y", nestedScrollView.scrollY)
    }

    /**
     * Returns false to the base class check; loading here is started explicitly from
     * bindClickListeners, onUserChanged, onResume and onActivityResult.
     */
    override fun isAutoLoadEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // On first creation there is no saved Bundle, so scrollY stays 0 and restoreScrollPosition
        // leaves the list at the top.
        scrollY = savedInstanceState?.getInt("scroll_y", 0) ?: 0
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @SuppressLint("SetTextI18n")
    private fun refreshUserInfo() {
        if (User.isLogin()) {
            val user = User.current()
            // The avatar is cropped to a circle, with the default head image shown as placeholder
            // while it loads.
            headImage.loadImage(user.avatar()) {
                circleCrop().placeholder(R.drawable.ic_default_head_img)
            }
            headPendant.setImageUrl(user.headPendant())
            nicknameText.text = user.nickname()
            idNumberText.visibility = View.VISIBLE
            idNumberText.text = "ID号：${user.idNumber()}"
            noLoginText.visibility = View.GONE
            // The member page is reloaded here too, so fan and follow counts follow a change of
            // account.
            presenter.loadMemberPage(User.current().userId())
            genderLayout.visibility = View.VISIBLE
            // A gender of 1 shows the boy icon with "男", 2 shows the girl icon with "女", and any
            // other value, for example 0, hides the row that was made visible just above.
            when (user.gender()) {
                1 -> {
                    genderIcon.setImageResource(R.drawable.ic_index_me_boy)
                    genderText.text = "男"
                }
                2 -> {
                    genderIcon.setImageResource(R.drawable.ic_index_me_girl)
                    genderText.text = "女"
                }
                else -> {
                    genderLayout.visibility = View.GONE
                }
            }
            scoreText.text = "${user.score()}"
            // The score is also kept in KeyValueStore under "index_me_score"; the logged-out
            // branch writes 0 under the same key.
            KeyValueStore.putInt("index_me_score", user.score())
        } else {
            KeyValueStore.putInt("index_me_score", 0)
            headImage.setImageResource(R.drawable.ic_default_head_img)
            headPendant.setImageUrl("")
            nicknameText.text = "立即登录"
            noLoginText.visibility = View.VISIBLE
            idNumberText.visibility = View.GONE
            genderLayout.visibility = View.GONE
            scoreText.text = "0"
            fansText.text = "0"
            focusText.text = "0"
        }
    }

    /**
     * Replaces any panel already in fl_daily_sign_in, so repeated calls keep a single child.
     * commitAllowingStateLoss lets this run from a User event after state is saved without
     * throwing, at the cost of the change possibly not surviving a restore. The route must resolve
     * to a com.lanlatra.basic.fragment.BaseFragment, or the cast throws.
     */
    private fun showDailySignIn() {
        val fragment = ARouter.getInstance()
                .build(
                        "/common/index_me_daily_sign_in"
                ).navigation() as com.lanlatra.basic.fragment.BaseFragment
        childFragmentManager.beginTransaction()
                .replace(R.id.fl_daily_sign_in, fragment)
                .commitAllowingStateLoss()
    }

    @SuppressLint("SetTextI18n")
    override fun showMemberPage(memberPageBean: MemberPageBean) {
        fansText.text = "${memberPageBean.fansCount()}"
        focusText.text = "${memberPageBean.focusCount()}"
    }

    @SuppressLint("SetTextI18n")
    override fun showMemberInfo(memberInfoBean: MemberInfoBean) {
        // Both medal rows are made visible first, then the branch settles which one shows: a
        // medalId of 0 hides the level row and shows the add-medal row, and any other id shows the
        // icon and name. A medalCount of 3 is shown as "3勋章".
        showMedalViews()
        if (memberInfoBean.medalId() == 0) {
            medalLevelLayout.visibility = View.GONE
            addMedalLayout.visibility = View.VISIBLE
        } else {
            addMedalLayout.visibility = View.GONE
            medalLevelLayout.visibility = View.VISIBLE
            // The small icon URL is built by MedalIcons from the medal id, its level and the fixed
            // style string passed here.
            smallMedalIcon.displayImage(MedalIcons.iconUrl(memberInfoBean.medalId(), memberInfoBean.medalLevel(), "light1"))
            medalNameText.text = memberInfoBean.medalName()
        }
        medalCountText.text = "${memberInfoBean.medalCount()}勋章"
    }

    /**
     * Touches only the level and count rows; whether addMedalLayout shows is left to
     * showMemberInfo.
     */
    private fun showMedalViews() {
        medalLevelLayout.visibility = View.VISIBLE
        medalCountLayout.visibility = View.VISIBLE
    }

    /**
     * Hides all three medal rows, and is used on logout and when result code 14 arrives with
     * nobody logged in.
     */
    private fun hideMedalViews() {
        medalLevelLayout.visibility = View.GONE
        medalCountLayout.visibility = View.GONE
        addMedalLayout.visibility = View.GONE
    }

    /**
     * Null-safe, so it can run from onDestroy even when no dialog was shown; clearing the field
     * keeps a dismissed dialog from being dismissed twice.
     */
    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Each resume asks for a fresh user while logged in, so changes made on other screens can
     * reach the header; logged out, nothing is requested.
     */
    override fun onResume() {
        super.onResume()
        if (User.isLogin()) {
            presenter.refreshUser()
        }
    }

    /**
     * Request code 100 comes from the routes opened with navigation(this, 100) in onClick.
     * RESULT_OK reloads the member page counts; result code 14 reloads member info, or hides the
     * medal rows if the user is logged out. Any other request or result code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        if (User.isLogin()) {
                            presenter.loadMemberPage(User.current().userId())
                        }
                    }
                    14 -> {
                        if (User.isLogin()) {
                            presenter.loadMemberInfo(User.current().userId())
                        } else {
                            hideMedalViews()
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases the subscription and the dialog after the base teardown; both fields are nulled so
     * the calls stay harmless if repeated.
     */
    override fun onDestroy() {
        super.onDestroy()
        userSubscription?.dispose()
        userSubscription = null
        dismissLoadingDialog()
    }

    /**
     * Entries that need an account call startLogin when nobody is logged in. iv_top, tv_me_deck,
     * ll_medal, ll_fans and ll_focus open with request code 100, so their results come back
     * through onActivityResult.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_follow -> {
                //关注和粉丝
                if (User.isLogin()) {
                    ARouter.getInstance()
                            .build("/user/me_follow")
                            .withString("user_id", User.current().userId())
                            .navigation(context)
                } else {
                    context.startLogin()
                }
            }
            R.id.tv_tv_cast -> {
                //电视投屏
                ARouter.getInstance()
                        .build("/user/user_tv_cast_step")
                        .navigation(context)
            }
            R.id.fl_history -> {
                //播放历史
                ARouter.getInstance()
                        .build("/common/video_history_manager")
                        .navigation(context)
            }
            R.id.fl_download_mgr -> {
                //缓存
                ARouter.getInstance()
                        .build("/common/download_manager")
                        .navigation(context)
            }
            R.id.fl_my_coll -> {
                //我的收藏
                if (User.isLogin()) {
                    ARouter.getInstance()
                            .build("/common/video_like_manager")
                            .navigation(context)
                } else {
                    context.startLogin()
                }
            }
            R.id.tv_me_film_list -> {
                ARouter.getInstance()
                        .build("/user/me_film")
                        .navigation(context)
            }
            R.id.tv_popularize_record -> {
                //推广列表
                ARouter.getInstance()
                        .build("/index/popularize_user_list")
                        .navigation(context)
            }
            R.id.ll_setting -> {
                //设置
                if (ConfigBean.getInstance().useNewSetting()) {
                    if (User.isLogin()) {
                        ARouter.getInstance()
                                .build("/user/new_setting")
                                .navigation(context)
                    } else {
                        context.startLogin()
                    }
                } else {
                    ARouter.getInstance()
                            .build("/user/new_me_setting")
                            .navigation(context)
                }
            }
            R.id.iv_top -> {
                // 头像
                if (User.isLogin()) {
                    ARouter.getInstance()
                            .build("/user/personal_page")
                            .withString("user_id", User.current().userId())
                            .navigation(this, 100)
                } else {
                    context.startLogin()
                }
            }
            // Both the free-ad image and the invite entry open the same popularize route.
            R.id.iv_free_ad, R.id.tv_invite_friend -> {
                //邀请有礼
                ARouter.getInstance()
                        .build("/index/popularize")
                        .navigation(context)
            }
            R.id.tv_findvideo -> {
                //求片问答
                ARouter.getInstance()
                        .build("/common/find_video")
                        .navigation(context)
            }
            R.id.ll_feedback -> {
                //帮助与反馈
                ARouter.getInstance()
                        .build("/user/help_and_feedback")
                        .navigation(context)
            }
            // This route and the daily-task route call navigation() without the fragment context,
            // unlike the other entries.
            R.id.tv_benefit_exchange -> {
                //积分兑换
                ARouter.getInstance().build("/common/score_mall").navigation()
            }
            R.id.tv_me_deck -> {
                //更换皮肤
                ARouter.getInstance()
                        .build("/common/skin_change2")
                        .navigation(this, 100)
            }
            R.id.tv_create_film_list -> {
                //创建影单
                if (User.isLogin()) {
                    ARouter.getInstance()
                            .build("/user/me_film_list")
                            .navigation(context)
                } else {
                    context.startLogin()
                }
            }
            R.id.ll_medal -> {
                //点击勋章
                if (User.isLogin()) {
                    ARouter.getInstance().build("/user/me_honor")
                            .withString("user_id", User.current().userId())
                            .navigation(this, 100)
                } else {
                    context.startLogin()
                }
            }
            R.id.ll_score -> {
                //积分
                ARouter.getInstance().build("/common/daily_task")
                        .withInt("action", 1)
                        .navigation()
            }
            // Fans and focus open the same route; personal_page_focus_fans_type selects the list,
            // 2 here and 1 in the ll_focus branch.
            R.id.ll_fans -> {
                if (User.isLogin()) {
                    ARouter.getInstance().build("/user/personal_page_fans")
                            .withString("user_id", User.current().userId())
                            .withInt("personal_page_focus_fans_type", 2)
                            .navigation(this, 100)
                } else {
                    context.startLogin()
                }
            }
            R.id.ll_focus -> {
                if (User.isLogin()) {
                    ARouter.getInstance().build("/user/personal_page_fans")
                            .withString("user_id", User.current().userId())
                            .withInt("personal_page_focus_fans_type", 1)
                            .navigation(this, 100)
                } else {
                    context.startLogin()
                }
            }
        }
    }
}
