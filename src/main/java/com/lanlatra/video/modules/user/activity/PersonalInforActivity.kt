/*
 * Profile editing screen that loads the current user into form fields, lets the user change each
 * one, and sends all of them in a single update request. Whenever a non-null User is published
 * globally, fillUserInfo copies the User singleton into the views. The picker callbacks, the area
 * screen and image compression each write back into the views or into the pickedFile,
 * birthdayValue and genderCode fields. The save click reads those views and fields and calls
 * presenter.updateUserInfo. onUpdateSuccess and onLogoutSuccess close the screen.
 */
package com.lanlatra.video.modules.user.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.donkingliang.imageselector.utils.ImageSelector
import com.github.gzuliyujiang.wheelpicker.c
import com.github.gzuliyujiang.wheelpicker.d.b
import com.github.gzuliyujiang.wheelpicker.d.d
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.ConfirmDialog
import com.lanlatra.basic.global.observeGlobal
import com.lanlatra.basic.global.observer.GlobalObserver
import com.lanlatra.basic.mvp.CreatePresenter
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.FileDirs
import com.lanlatra.basic.util.getStringRes
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.moveCursorToEnd
import com.lanlatra.basic.util.safeGet
import com.lanlatra.basic.util.toast
import com.lanlatra.basic.util.unsafeLazy
import com.lanlatra.basic.widget.ClearableEditText
import com.lanlatra.basic.widget.DefaultTitleBar
import com.lanlatra.basic.widget.activity.stack.ActivityStack
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.account.contract.AccountView
import com.lanlatra.video.account.contract.PresenterBinding
import com.lanlatra.video.account.contract.UserContract
import com.lanlatra.video.account.user.dialog.BirthdayPickerDialog
import com.lanlatra.video.account.user.dialog.PhotoSourceDialog
import com.lanlatra.video.modules.user.bean.PersonalExtraBean
import com.lanlatra.video.modules.user.utils.ConstellationUtils
import com.lanlatra.video.modules_user.R
import kit.storage.kv.base.local.impl.KvStore
import lib.view.binding.delegate.bindView
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 个人设置
 */
@CreatePresenter(PresenterBinding::class)
class PersonalInforActivity : BaseActivity(R.layout.activity_setting), View.OnClickListener, AccountView, b, d {
    private val headerLayout: RelativeLayout by bindView(R.id.rly_user_header)
    /**
     * Holds the compressed avatar and is set only in the compress listener's onSuccess. It stays
     * null until a compression succeeds and is passed as-is to updateUserInfo.
     */
    private var pickedFile: File? = null
    private val headerImage: ImageView by bindView(R.id.iv_header)
    private val userNameField: ClearableEditText by bindView(R.id.tv_user_name)
    private val genderLayout: LinearLayout by bindView(R.id.lly_gender)
    private val birthdayLayout: LinearLayout by bindView(R.id.lly_birthday)
    private val logoutButton: TextView by bindView(R.id.btn_out_login)
    private val genderText: TextView by bindView(R.id.tv_gender)
    private val phoneText: TextView by bindView(R.id.tv_phone)
    private val birthdayText: TextView by bindView(R.id.tv_birthday)
    private val limitText: TextView by bindView(R.id.tv_limit)
    private val signEditText: EditText by bindView(R.id.ed_sign)
    private val completeButton: TextView by bindView(R.id.tv_complete)
    private val personalPageText: TextView by bindView(R.id.tv_personal_page)
    private val titleBar: DefaultTitleBar by bindView(R.id.df_title)
    private val personalPageLayout: LinearLayout by bindView(R.id.ll_personal_page)
    private val presenter: UserContract by lazyPresenter()
    private val growUpText: TextView by bindView(R.id.tv_grow_up)

    private val areaText: TextView by bindView(R.id.tv_area)
    private val constellationText: TextView by bindView(R.id.tv_constellation)

    // 从个人主页进入
    private val fromPersonalPage: Boolean by unsafeLazy {
        // Read once, on first use, from the launch intent and defaults to false. Only the
        // personal-page click reads it.
        intent.getBooleanExtra("personal_page_to_personal_info", false)
    }

    /**
     * Ignores null values and does not use the delivered value: fillUserInfo reads
     * User.getInstance() again, so the views follow the singleton.
     */
    private val userObserver = GlobalObserver<User> { if (it != null) fillUserInfo() }

    override fun notifyCreated() {
        super.notifyCreated()

        // In setting-center mode the title changes, the personal-page row is hidden and the logout
        // button is shown.
        if (ConfigBean.getInstance().isSettingCenterMode()) {
            titleBar.setTitle("设置中心")
            personalPageLayout.visibility = View.GONE
            logoutButton.visibility = View.VISIBLE
        }

        bindBackPressView(R.id.ib_back)

        observeGlobal(User::class.java, userObserver)

        headerLayout.setOnClickListener(this)
        genderLayout.setOnClickListener(this)
        birthdayLayout.setOnClickListener(this)
        logoutButton.setOnClickListener(this)
        setOnClickListenerById(R.id.lly_area, this)

        // Asks for the latest profile of the stored user id, converted to a string.
        presenter.getUserInfo(User.getInstance().userId.toString())
        completeButton.setOnClickListener(this)
        birthdayText.setOnClickListener(this)
        personalPageText.setOnClickListener(this)
        phoneText.setOnClickListener(this)

        // onTextChanged stores the current text and afterTextChanged shows its length over
        // maxSignLength. For example, 12 characters gives "12/400". The counter is only a display;
        // this code does not limit input length.
        signEditText.addTextChangedListener(object : TextWatcher {
            private var lastText: CharSequence = ""
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable) {
                limitText.text = "${lastText.length}/$maxSignLength"
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                lastText = s
            }
        })
    }

    /**
     * Overwrites the form from the User singleton, including genderCode. Area and constellation
     * are only overwritten when the user has a non-empty value.
     */
    private fun fillUserInfo() {
        val user = User.getInstance()
        genderCode = user.genderCode

        // 初始化头像
        headerImage.loadImage(user.avatar) {
            centerCrop()
                .placeholder(R.drawable.ic_default_head_img)
        }


        userNameField.setText(user.nickname)
        userNameField.moveCursorToEnd()
        phoneText.text = user.phone

        // Codes 1 and 2 set the text. Any other code only sets a hint, which shows only while the
        // view's text is empty.
        when (user.gender) {
            1 -> {
                genderText.text = "男"
            }
            2 -> {
                genderText.text = "女"
            }
            else -> {
                genderText.hint = "完善性别信息"
            }
        }

        if (user.birthday.isNullOrEmpty()) {
            birthdayText.hint = "完善生日信息"
        } else {
            birthdayText.text = user.birthday
        }

        growUpText.text = user.growthValue.toString()

        if (!user.area.isNullOrEmpty()) {
            areaText.text = user.area
        }

        if (!user.constellation.isNullOrEmpty()) {
            constellationText.text = user.constellation
        }

        // A whitespace-only signature counts as empty. This matches the save path, which sends " "
        // for an empty signature, so that value comes back as the hint and not as text.
        if (user.signature?.trim().isNullOrEmpty()) {
            signEditText.hint = "用几句话介绍自己吧～"
            signEditText.setText("")
        } else {
            signEditText.setText(user.signature)
        }
    }


    /**
     * Starts at 1, is replaced by user.genderCode in fillUserInfo, and is sent unchanged next to
     * the gender derived from the text.
     */
    private var genderCode : Int = 1
    //点击生日
    fun showBirthdayPicker() {
        val picker = BirthdayPickerDialog(this)
        picker.setOnDatePickedListener(this)
        val birthday = birthdayText.text.toString()
        if(birthday.isNotEmpty()) {
            val df = SimpleDateFormat("yyyy-MM-dd")
            val defaultDate = df.parse(birthday)
            val calendar = Calendar.getInstance()
            calendar.time = defaultDate
            picker.getWheelLayout().setDefaultValue(com.github.gzuliyujiang.wheelpicker.e.a_2.g(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)))
        }
        picker.show()
    }

    //生日回调
    override fun f0(year: Int, month: Int, day: Int) {
        birthdayValue = "$year" + "-" + (if (month < 10) "0" + month else "$month") + "-" + (if (day < 10) "0" + day else "$day")
        birthdayText.text = birthdayValue
        //生日改变同时改变星座
        val df = SimpleDateFormat("yyyy-MM-dd")
        val defaultDate = df.parse(birthdayValue)
        constellationText.text = ConstellationUtils.getConstellation(defaultDate)
    }

    /**
     * Used only as the denominator in the signature counter.
     */
    val maxSignLength = 400

    //监听头像
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 100) && (data != null)) {
            // Only the first selected path is used; safeGet(0) is used to read it from the result
            // list.
            val selected = data.getStringArrayListExtra("select_result")
            // Saving stays disabled while the image is compressed. It is enabled again in
            // onSuccess or onError.
            completeButton.isEnabled = false
            val path = selected.safeGet(0)
            Luban.with(context)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(FileDirs.getCompressDir().absolutePath)
                .filter {
                    !(TextUtils.isEmpty(it) || it.lowercase(Locale.getDefault())
                        .endsWith(".gif"))
                }
                .setCompressListener(object : OnCompressListener {
                    // Stores the compressed file for the next save, shows it as the avatar preview
                    // and re-enables saving.
                    override fun onSuccess(file: File) {
                        pickedFile = file
                        headerImage.loadImage(file) { centerCrop()
                            .placeholder(R.drawable.ic_default_head_img) }
                        completeButton.isEnabled = true
                    }

                    override fun onStart() {
                    }

                    // Only re-enables saving; pickedFile keeps any earlier successful pick.
                    override fun onError(e: Throwable) {
                        completeButton.isEnabled = true
                    }

                }).launch()
        }
    }

    /**
     * Dispatches every click listener this screen registered in notifyCreated.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // The picked area is not returned here. onResume reads it from KvStore when this
            // screen comes back.
            R.id.lly_area -> {
                ARouter.getInstance()
                    .build("/user/user_pick_area")
                    .navigation(ActivityStack.top())
            }
            R.id.rly_user_header -> {
                // Choice 1 opens a camera-only selector; any other choice opens a single-image
                // gallery with preview. Both crop and use request code 100, so both results reach
                // onActivityResult.
                PhotoSourceDialog(this) {
                    if (it == 1) {
                        ImageSelector.newBuilder().apply {
                            setOnlyTakePhoto(true)
                            setCrop(true)
                            start(this@PersonalInforActivity, 100)
                        }
                    } else {
                        ImageSelector.newBuilder().apply {
                            setUseCamera(false)
                            setSingle(true)
                            setCrop(true)
                            setPreview(true)
                            start(this@PersonalInforActivity, 100)
                        }
                    }
                }.show()
            }
            R.id.tv_phone -> {
                ARouter.getInstance()
                    .build("/user/modefy_phone_number")
                    .navigation(context)
            }
            R.id.lly_gender -> {
                showGenderPicker()
            }
            // Logout runs only after confirmation. onLogoutSuccess then shows a toast and closes
            // the screen.
            R.id.btn_out_login -> {
                val popDialog = ConfirmDialog(this)
                popDialog.setTitle(R.string.quit_login_dialog_hint)
                popDialog.setConfirmClickListener {
                    presenter.logout()
                    popDialog.dismiss()
                }
                popDialog.setCancelClickListener { popDialog.dismiss() }
                popDialog.show()
            }
            R.id.tv_complete -> {
                // Gender is derived from the shown text. An unset gender, which has only a hint
                // and empty text, maps to 0.
                val gender = when(genderText.text.toString()) {
                    "男" -> 1
                    "女" -> 2
                    else -> 0
                }
                val name = userNameField.text.toString()

                var sign = signEditText.text.toString()
                // An empty signature is sent as a single space.
                if (sign.isEmpty()) {
                    sign = " "
                }
                val bean = PersonalExtraBean()
                bean.setConstellation(constellationText.text.toString())
                bean.setArea(areaText.text.toString())

                // birthdayValue is only set by the date picker, so it stays empty unless a date
                // was picked on this screen.
                presenter.updateUserInfo(pickedFile, name, gender, birthdayValue, sign, genderCode, bean)
            }

            R.id.lly_birthday,  R.id.tv_birthday-> {
                showBirthdayPicker()
            }

            R.id.tv_personal_page -> {
                // 如果从个人主页进来的，点击立即跳回个人主页。
                if (fromPersonalPage) {
                    finish()
                    return
                }
                // Opens the current user's page with a flag marking that it was opened from this
                // screen.
                ARouter.getInstance()
                    .build("/user/personal_page")
                    .withString("user_id", User.getInstance().userId.toString())
                    .withBoolean("personal_info_to_personal_page", true)
                    .navigation(context)
            }
        }
    }

    /**
     * Runs each time the screen returns to the foreground, including after the area picker closes.
     */
    override fun onResume() {
        super.onResume()
        // 城市回来读取
        val areaName = readAreaName()
        if (areaName != null) {
            areaText.text = areaName
        }
    }

    /**
     * Reads the area once and then resets the key to "", so later resumes do not apply it again. A
     * missing or empty value gives null.
     */
    private fun readAreaName(): String? {
        val areaName = KvStore.getString("area_name_location") ?: return null
        KvStore.putString("area_name_location", "")
        return if (areaName.length > 0) areaName else null
    }



    private var birthdayValue:String = ""

    //设置页面
    override fun onLogoutSuccess() {
        context.toast(R.string.logout_success)
        finish()
    }

    /**
     * Called by the presenter after the profile update succeeds.
     */
    override fun onUpdateSuccess() {
        context.toast(R.string.update_user_info_success)
        finish()
    }

    /**
     * The preselection comes from the stored user's gender, not from the current text. Gender 1
     * passes index 0, gender 2 passes index 1, and any other value passes "女".
     */
    fun showGenderPicker() {
        val picker = c(this, true)
        picker.A(140)
        picker.H(this)
        picker.B().setOnOptionSelectedListener { position, _ -> picker.w().text = picker.C().r(position) }
        picker.E(listOf("男", "女"))
        val sex = User.getInstance().gender
        when (sex) {
            1 -> {
                picker.F(0)
            }
            2 -> {
                picker.F(1)
            }
            else -> {
                picker.G("女")
            }
        }
        picker.show()
    }

    override fun D1(position: Int, item: Any?) {
        // Position 0 sets R.string.male and any other position sets R.string.female. Saving
        // compares this text with "男" and "女", so those resources must hold exactly those strings
        // for the gender to map to 1 or 2.
        genderText.setText(getStringRes(if (position == 0) R.string.male else R.string.female))
    }
}
