/*
 * Runs the sign-in screen, which offers two routes to the same result. The first is a
 * username@domain and password form sent through LoginPresenter. The second is an interactive MSAL
 * single-account sign-in whose access token is passed to ada.service.loginWithToken. Both routes
 * end in onLogin, which closes the loading dialog, opens MainActivity and finishes this screen.
 * Failures go to onException or to inline handlers, which all show the fading error banner through
 * showDisplayError. onCreate wires every listener, hides the manual form until it is toggled,
 * applies the stored language and starts the asynchronous MSAL app creation that loginWithToken
 * depends on.
 */
package gable.sto.adaarchitecture.ui.login

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.DimensionHelper
import gable.sto.adaarchitecture.utils.DrawableUtil
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.InternetHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAUserListener
import gable.sto.adacore.db.ADAClientCode
import gable.sto.adacore.db.ADAUser
import gable.sto.adacore.utils.ADALanguage
import gable.sto.adacore.utils.ADATrackScreen
import kotlinx.android.synthetic.main.activity_login.*
import java.util.EventListener
import java.util.Locale
import java.util.Objects

/**
 * Implements LoginListener so that LoginPresenter, created with this activity as its listener,
 * reports back through onLogin, onException and onClientCode.
 */
class LoginActivity : AppCompatActivity(), LoginListener {

    /**
     * Two DialogHelper instances exist: dialog drives the loading spinner on every login route,
     * while dialogHelper is used only for the exit confirmation in onBackPressed.
     */
    internal var dialog: DialogHelper? = null
    private var ada: ADA? = null
    private var loginPresenter: LoginPresenter? = null
    private var dialogHelper: DialogHelper? = null
    /**
     * Starts false to match the GONE state given to the form views later in onCreate; each tap on
     * btn_login_toggle flips it.
     */
    private var isShowUserLogin: Boolean = false
    /**
     * username and domain are filled by splitting the typed text at '@' in the login click
     * handler, and they keep their values between taps.
     */
    private var username: String? = null
    private var domain: String? = null
    /**
     * True while the password field masks its text; the trailing-icon touch handler flips it
     * together with the input type and the icon.
     */
    private var passwordEnable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("POM", "onCreate")
        dialogHelper = DialogHelper(this)
        LanguageHelper.initializeLanguage(applicationContext)
        setContentView(R.layout.activity_login)
        // Starts with the banner hidden; the false branch fades alpha from 1 to 0 and sets GONE
        // when the animation ends.
        showDisplayError(false, "")
        ada = ADA(this)
        dialog = DialogHelper(this)

        // Checks for an existing session off the main thread; a non-null isUserLogin() result
        // skips this screen and goes straight to MainActivity.
        AsyncTask.execute {
            if (ada?.isUserLogin() != null) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
        loginPresenter = LoginPresenter(this,this)
        // Records that the sign-in screen was shown, under the tracker name from resources.
        ada?.service?.trackScreenName(getString(R.string.global_tracker), ADATrackScreen.SIGNIN_SCREEN)
        //Set Font
        ic_login_employee_id.text = "\uf007"
        ic_login_password.text = "\uf023"
        iconMS.text = "\uf17a"
        FontHelper.setFontRegular(
                this, edit_text_login_username, edit_text_login_password, txt_login, text_login_changeLanguage,
                text_login_version_v, text_login_version_name, text_login_tips, btn_login_toggle)
        FontHelper.setFontAwesome(this, ic_login_employee_id, ic_login_password, iconMS)

        //Click Show User Login page
        btn_login_toggle.setOnClickListener {
            isShowUserLogin = !isShowUserLogin
            if (isShowUserLogin) {
                //Show user login page
                layout_login_employee_id.visibility = View.VISIBLE
                layout_login_password.visibility = View.VISIBLE
                button_login.visibility = View.VISIBLE
            } else {
                //Hide user login page
                layout_login_employee_id.visibility = View.GONE
                layout_login_password.visibility = View.GONE
                button_login.visibility = View.GONE
            }
        }
        // This initial hidden state must agree with isShowUserLogin being false; otherwise the
        // first toggle tap would hide a form that is already visible.
        layout_login_employee_id.visibility = View.GONE
        layout_login_password.visibility = View.GONE
        button_login.visibility = View.GONE

        //Show tips balloon while the username field has focus
        edit_text_login_username.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus){
                layout_login_balloon_tips.visibility = View.VISIBLE
            }else {
                layout_login_balloon_tips.visibility = View.GONE
            }
        }

        //Show Password
        val textAwesome = TextView(this)
        textAwesome.text = "\uf06e"
        textAwesome.textSize = resources.getDimension(R.dimen.font_text6)
        textAwesome.gravity = Gravity.CENTER
        textAwesome.setTextColor(resources.getColor(R.color.light_grizzly, theme))
        FontHelper.setFontAwesome(this, textAwesome)

        val drawableImg = DrawableUtil().textViewToDrawable(this, textAwesome, DimensionHelper.convertDpToPx(25).toInt(), DimensionHelper.convertDpToPx(25).toInt())
        drawableImg!!.setTint(resources.getColor(R.color.light_grizzly, theme))

        val textAwesome2 = TextView(this)
        textAwesome2.text = "\uf070"
        textAwesome2.textSize = resources.getDimension(R.dimen.font_text6)
        textAwesome2.gravity = Gravity.CENTER
        textAwesome2.setTextColor(resources.getColor(R.color.light_grizzly, theme))
        FontHelper.setFontAwesome(this, textAwesome2)

        val drawableImg2 = DrawableUtil().textViewToDrawable(this, textAwesome2, DimensionHelper.convertDpToPx(25).toInt(), DimensionHelper.convertDpToPx(25).toInt())
        drawableImg2!!.setTint(resources.getColor(R.color.light_grizzly, theme))

        //Set text right
        edit_text_login_password.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableImg, null)
        // On ACTION_UP, a touch counts as hitting the trailing icon when rawX is at least the
        // field's right edge minus the icon width. For example, with right = 1000 and an icon 70
        // px wide, rawX 930 or more toggles visibility.
        edit_text_login_password.setOnTouchListener(object : EventListener, View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event != null && event.action == MotionEvent.ACTION_UP) {
                    if (event.rawX >= (edit_text_login_password.right - edit_text_login_password.compoundDrawables[2].bounds.width())) {
                        if (passwordEnable) {
                            // Dropping the password variation shows the text, and restoring
                            // TYPE_TEXT_VARIATION_PASSWORD masks it again; the icon is swapped to
                            // match each state.
                            edit_text_login_password.inputType = InputType.TYPE_CLASS_TEXT
                            passwordEnable = false
                            edit_text_login_password.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableImg2, null)
                        } else {
                            edit_text_login_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                            passwordEnable = true
                            edit_text_login_password.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableImg, null)
                        }
                        // Moves the cursor to the end of the current text after the input type has
                        // been replaced.
                        edit_text_login_password.setSelection(edit_text_login_password.text.length)
                        // A tap on the icon returns here without calling the view's onTouchEvent;
                        // every other touch is forwarded below.
                        return false
                    }
                }
                return v?.onTouchEvent(event) ?: false
            }
        })

        button_login.setOnClickListener {
            // With no connection the banner is shown, but the handler continues and still opens
            // the loading dialog below.
            if (!InternetHelper().isInternetOn(this)) {
                val message = resources.getString(R.string.text_user_incorrect)
                showDisplayError(true, message)
            }
            runOnUiThread {
                dialog?.loadingDialog()
            }

            if (edit_text_login_username != null && edit_text_login_password != null) {
                val password = edit_text_login_password.text.toString()
                val mData = edit_text_login_username.text.toString()
                // Both fields must be non-empty; otherwise the text_user_id_password message is
                // shown instead.
                if (password != "" && mData != "") {
                    //Check @ Symbol
                    val parts = mData.split("@")
                    if (parts.size > 1) {
                        username = parts[0]
                        domain = parts[1]

                    } else {
                        dialog?.dismissDialog()
                        val message = resources.getString(R.string.text_user_incorrect)
                        showDisplayError(true, message)
                        runOnUiThread {
                            // Each error path hides the banner again after 3000 ms.
                            Handler().postDelayed({
                                showDisplayError(false, "")
                            }, 3000)
                        }
                        return@setOnClickListener
                    }
                    // Input such as "@corp" passes the split but leaves username empty, so it
                    // falls to the text_fill_user_pass message.
                    if (username != null && username!!.isNotEmpty() && password.isNotEmpty()
                            && Objects.nonNull(domain)) {
                        dialog?.loadingDialog()
                        // The presenter's result comes back asynchronously through onLogin or
                        // onException, and each of them dismisses the loading dialog.
                        loginPresenter?.getLogin(username.toString(), password, domain.toString())
                    } else {
                        dialog?.dismissDialog()
                        val message = resources.getString(R.string.text_fill_user_pass)
                        showDisplayError(true, message)
                        runOnUiThread {
                            Handler().postDelayed({
                                showDisplayError(false, "")
                            }, 3000)
                        }
                    }
                } else {
                    dialog?.dismissDialog()
                    val message = resources.getString(R.string.text_user_id_password)
                    showDisplayError(true, message)
                    runOnUiThread {
                        Handler().postDelayed({
                            showDisplayError(false, "")
                        }, 3000)
                    }
                }
            } else {
                dialog?.dismissDialog()
                val message = resources.getString(R.string.text_user_id_password)
                showDisplayError(true, message)
                runOnUiThread {
                    Handler().postDelayed({
                        showDisplayError(false, "")
                    }, 3000)
                }
            }
        }

        // Switches between English and Thai; any stored language other than English is treated as
        // Thai, and setLanguageText refreshes the labels right away.
        text_login_changeLanguage.setOnClickListener {
            Log.d("POM", "Language : " + LanguageHelper.getApplicationLanguage(this))
            if (LanguageHelper.getApplicationLanguage(this) == ADALanguage.ENGLISH) {
                LanguageHelper.setApplicationLanguage(this, ADALanguage.THAI)
                Locale.setDefault(Locale("th"))
            }else{
                LanguageHelper.setApplicationLanguage(this, ADALanguage.ENGLISH)
                Locale.setDefault(Locale.ENGLISH)
            }
            setLanguageText()
        }
        // Aligns the JVM default locale with the stored application language before the labels are
        // first set.
        if (LanguageHelper.getApplicationLanguage(this) == ADALanguage.ENGLISH) {
            Locale.setDefault(Locale.ENGLISH)
        }else{
            Locale.setDefault(Locale("th"))
        }
        setLanguageText()

        text_login_version_name.text = "1.2.74"

        // Creation is asynchronous: onCreated assigns mSingleAccountApp, while onError only shows
        // a toast and leaves the field unassigned, so loginWithToken later just closes its dialog.
        PublicClientApplication.createSingleAccountPublicClientApplication(this,
            gable.sto.adacore.R.raw.auth_config_single_account, object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                override fun onCreated(application: ISingleAccountPublicClientApplication?) {
                    if (application != null)
                        mSingleAccountApp = application
                }

                override fun onError(ex: MsalException?) {
                    ex?.printStackTrace()
                    Toast.makeText(this@LoginActivity, "Error : ${ex?.localizedMessage}", Toast.LENGTH_LONG).show()
                }
            })

        // Opens the loading dialog before loginWithToken; every exit from that flow, including an
        // early return, dismisses it.
        button_login_ms.setOnClickListener {
            dialog?.loadingDialog()
            loginWithToken()
        }
    }

    /**
     * Reloads every visible label and hint from string resources; it is called after each language
     * change and in onResume.
     */
    private fun setLanguageText(){
        btn_login_toggle.text = getString(R.string.text_login_toggle)
        btn_login_toggle.paint?.isUnderlineText = true
        text_login_changeLanguage.text = getString(R.string.text_ChangeLanguage)
        lbl_or.text = getString(R.string.text_or)
        edit_text_login_username.hint = getString(R.string.text_Username)
        edit_text_login_password.hint = getString(R.string.text_Password)
        txt_login_ws.text = getString(R.string.button_Login_ws)
        txt_login.text = getString(R.string.button_Login)
    }

    override fun onResume() {
        super.onResume()
        // When the shared token holds the "EXPIRED" marker, it is cleared before the toast is
        // shown, so the message appears only once rather than on every resume.
        if (ADAApplication.accessToken == "EXPIRED") {
            ADAApplication.accessToken = null
            Toast.makeText(this, "User expired or no user information", Toast.LENGTH_LONG).show()
        }
        // Re-applies the stored language on each resume so the locale and labels follow any change
        // made while this screen was in the background.
        LanguageHelper.initializeLanguage(applicationContext)
        if (LanguageHelper.getApplicationLanguage(this) == ADALanguage.ENGLISH) {
            Locale.setDefault(Locale.ENGLISH)
        }else{
            Locale.setDefault(Locale("th"))
        }
        setLanguageText()
    }

    companion object {
        /**
         * Splits the space-separated list into a five-element array that is passed to signIn as
         * the requested scopes.
         */
        fun getScopes() = "openid profile User.Read email Calendars.ReadWrite".split(" ").toTypedArray()
    }

    private fun loginWithToken() {
        // Clears WebView cookies and removes the current-account key from MSAL's single-account
        // credential preferences, so that entry is gone before the interactive signIn starts.
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        val sp : SharedPreferences = this.getSharedPreferences("com.microsoft.identity.client.single_account_credential_cache", Context.MODE_PRIVATE)
        val spe : SharedPreferences.Editor = sp.edit()
        spe.remove("com.microsoft.identity.client.single_account_credential_cache.current_account")
        spe.apply()
        // mSingleAccountApp is only assigned in onCreated of the async factory call. A tap on the
        // button before that callback arrives only closes the loading dialog.
        if (!this::mSingleAccountApp.isInitialized) {
            dialog?.dismissDialog()
            return
        }
        // The empty login hint means no account name is prefilled in the sign-in prompt.
        mSingleAccountApp.signIn(this, "", LoginActivity.getScopes(), getAuthInteractiveCallback())
    }
    private lateinit var mSingleAccountApp : ISingleAccountPublicClientApplication
    /**
     * The chain is MSAL token, then backend exchange through ada.service.loginWithToken, then
     * onLogin. A null result in onSuccess does nothing, which leaves the loading dialog open.
     */
    private fun getAuthInteractiveCallback(): AuthenticationCallback {
        return object : AuthenticationCallback {
            override fun onSuccess(authenticationResult: IAuthenticationResult?) {
                authenticationResult?.let {
                    // Stores the token globally before the backend exchange, so it is set even
                    // when that exchange fails.
                    ADAApplication.accessToken = it.accessToken
                    ada?.service?.loginWithToken(it.accessToken, object : ADAUserListener {
                        override fun onSuccess(adaUser: ADAUser) {
                            val sharedPref = SharedPreferencesUtil(this@LoginActivity)
                            // Saves an ms_authen flag of true so that a login made through this
                            // route is recorded before MainActivity opens.
                            sharedPref.saveValue("ms_authen", true)
                            onLogin(adaUser)
                        }

                        override fun onException(ex: Exception) {
                            Toast.makeText(this@LoginActivity, "Invalid user account", Toast.LENGTH_LONG).show()
                            dialog?.dismissDialog()
                        }
                    })
                }
            }

            override fun onCancel() {
                dialog?.dismissDialog()
            }

            override fun onError(exception: MsalException?) {
                exception?.printStackTrace()
                dialog?.dismissDialog()
            }
        }
    }

    /**
     * The client-code callback only dismisses the loading dialog; the codes themselves are not
     * used on this screen.
     */
    override fun onClientCode(clientCodes: List<ADAClientCode>?) {
        dialog?.dismissDialog()
    }

    /**
     * With an empty fragment back stack, back opens an exit confirmation: the positive choice
     * calls finishAffinity, and the negative choice leaves the screen as it is.
     */
    override fun onBackPressed() {
        Log.d("POM", "MainActivity onBackPressed")
        val fragmentManager: FragmentManager = supportFragmentManager
        if (fragmentManager.backStackEntryCount == 0) {
            dialogHelper?.confirmDialog(getString(R.string.label_exit_app), object : DialogHelper.ConfirmListener {
                override fun onPositive() {
                    finishAffinity()
                }

                override fun onNegative() {

                }
            }, getString(R.string.dialog_default_positive), getString(R.string.dialog_default_negative))
        } else {
            super.onBackPressed()
        }
    }

    override fun onLogin(user: ADAUser) {
        dialog?.dismissDialog()
        // Saves the current language again before MainActivity starts.
        LanguageHelper.setApplicationLanguage(this, LanguageHelper.getApplicationLanguage(this))
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * Shows the exception message for 3 seconds; a null message is shown as the text "null"
     * because toString is called on the nullable value.
     */
    override fun onException(exception: Exception) {
        dialog?.dismissDialog()
        exception?.printStackTrace()
        showDisplayError(true,exception?.message.toString())
        runOnUiThread {
            Handler().postDelayed({
                showDisplayError(false,"")
            }, 3000)
        }
    }

    /**
     * Every change runs through runOnUiThread, so background callbacks can call this safely.
     * setListener(null) on show removes a pending hide listener that would otherwise set GONE when
     * an earlier fade-out ends.
     */
    private fun showDisplayError(showError: Boolean, txtError: String) {
        runOnUiThread {
            if (showError) {
                layout_login_error.visibility = View.VISIBLE
                text_login_error.text = txtError
                layout_login_error.alpha = 0f
                layout_login_error.animate()
                        .alpha(1f)
                        .setListener(null)
            } else {
                layout_login_error.alpha = 1f
                layout_login_error.animate()
                        .alpha(0f)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {

                            }

                            override fun onAnimationEnd(animation: Animator) {
                                layout_login_error.visibility = View.GONE
                            }

                            override fun onAnimationCancel(animation: Animator) {

                            }

                            override fun onAnimationRepeat(animation: Animator) {

                            }
                        }
                        )
            }
        }
    }

    /**
     * Returns whether READ_PHONE_STATE was already granted and requests it with code 100 when it
     * was not; the result reflects the state before the request, so it is false on the call that
     * triggers the prompt.
     */
    private fun checkReadPhoneState(): Boolean {
        val phoneState = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_PHONE_STATE)
        if (phoneState != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(android.Manifest.permission.READ_PHONE_STATE),
                    100)
        }
        return phoneState == PackageManager.PERMISSION_GRANTED
    }
}
