/*
 * Runs the app's launch screen, which decides where the user goes next. onCreate asks
 * VersionUpdatePresenter for version info, and the presenter answers through onGetVersion or
 * onException. Those either show an update dialog or call init. init needs internet, builds the
 * ADA client, reads referrer and dataType extras (possibly handing off to another app), and runs a
 * one-time migration of stored user data before reconnect. reconnect branches on the ms_authen
 * flag: either MSAL account loading, silent token and token login, or a plain ADA service
 * reconnect, and nearly every branch ends by opening LoginActivity and finishing this screen.
 */
package gable.sto.adaarchitecture.ui

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.SilentAuthenticationCallback
import com.microsoft.identity.client.exception.MsalException

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.login.LoginActivity
import gable.sto.adaarchitecture.ui.versionUpdate.VersionUpdateListener
import gable.sto.adaarchitecture.ui.versionUpdate.VersionUpdatePresenter
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.InternetHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAReconnectionListener
import gable.sto.adacore.callback.ADAUserListener
import gable.sto.adacore.callback.SuccessListener
import gable.sto.adacore.db.ADAUser
import gable.sto.adacore.db.ADAVersionUpdate
import gable.sto.adacore.utils.DeviceUtils

import java.net.URLDecoder

import org.json.JSONObject

/**
 * Implements VersionUpdateListener so the presenter created in onCreate can report back into
 * onGetVersion and onException, which start the rest of the launch flow.
 */
class SplashScreen : AppCompatActivity(), VersionUpdateListener {

    /**
     * Assigned only in init and null before it, so the safe calls on it in reconnect and the token
     * callbacks do nothing if they run before init.
     */
    var ada: ADA? = null
    /**
     * Assigned only inside the onCreated callback in reconnect; loadAccount and refreshToken read
     * it, so they must run only after that callback has set it.
     */
    private lateinit var mSingleAccountApp: ISingleAccountPublicClientApplication
    private var versionUpdatePresenter : VersionUpdatePresenter? = null
    /**
     * Set by updateVersion when the user leaves for the update URL; onResume consumes it to run
     * the version check again once the user comes back.
     */
    private var alreadyClickedUpdate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copies intent extras into the shared ADAApplication state before anything else runs;
        // onResume repeats this for the current intent.
        doProcessIntentExtras()
        LanguageHelper.initializeLanguage(this)
        setContentView(R.layout.activity_splash_screen)
            versionUpdatePresenter = VersionUpdatePresenter(this , this)
            // Nothing else here starts init; the launch flow continues only from the presenter's
            // callbacks.
            versionUpdatePresenter!!.getVersionUpdate()
    }

    override fun onResume() {
        super.onResume()
        doProcessIntentExtras()
        // Cleared before re-checking so later resumes don't re-run the check unless the update
        // button was pressed again.
        if (alreadyClickedUpdate) {
            alreadyClickedUpdate = false
            versionUpdatePresenter?.getVersionUpdate()
        }
        LanguageHelper.initializeLanguage(this)
    }

    /**
     * Stores messageType in ADAApplication.schemeType, then parses a json extra, adds "type" set
     * to the current schemeType and stores the result in messageJSON. messageType is read first,
     * so when both extras are present the json gets this intent's type; for example messageType
     * "inbox" and json {"id":1} give messageJSON {"id":1,"type":"inbox"}. With only json present,
     * the type is whatever schemeType already held. A json extra that is not a JSON object makes
     * JSONObject throw.
     */
    private fun doProcessIntentExtras() {
        if (intent.extras != null) {
            intent.extras!!.getString("messageType")?.let {
                ADAApplication.schemeType = it
            }
            intent.extras!!.getString("json")?.let {
                val json = JSONObject(it)
                json.put("type", ADAApplication.schemeType)
                ADAApplication.messageJSON = json.toString()
            }
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
    }

    /**
     * 1) check migration
     * 2) reconnect
     */
    fun init() {
        // When offline, shows a retry dialog: the positive button runs init again, which checks
        // connectivity anew, and the negative one acts like back. The return keeps all later steps
        // from running until a connection exists.
        if (!InternetHelper().isInternetOn(this@SplashScreen)) {
            val xDialog = DialogHelper(this@SplashScreen)
            xDialog.confirmDialog(getString(R.string.label_check_internet),
                object : DialogHelper.ConfirmListener {
                    override fun onPositive() {
                        init()
                    }

                    override fun onNegative() {
                        onBackPressed()
                    }
                }, getString(R.string.label_try_again), getString(R.string.dialog_default_negative)
            )
            return
        }

        // A new ADA client is built on each init run and pointed at the service host; reconnect
        // and the token callbacks use this instance.
        ada = ADA(this@SplashScreen)
        ada!!.setServiceHost("https://api-host.example", "ada-saas")
        if (intent.extras != null && intent.extras!!.containsKey(Intent.EXTRA_REFERRER)) {
            val referrer = intent.extras!!.getCharSequence(Intent.EXTRA_REFERRER).toString()

            // For a referrer containing login?targetPage=, the text after the first "=" is
            // URL-decoded and kept as openQRCodeResult; for example targetPage=home%2Fnews gives
            // "home/news".
            if (referrer.contains("login?targetPage=", true)) {
                val strArray = referrer.split("=")
                val targetPage = URLDecoder.decode(strArray[1], "UTF-8")
                Log.i("targetPage", targetPage)
                ADAApplication.openQRCodeResult = targetPage
            }
        }
        // A dataType extra sets schemeType, which also overrides the value doProcessIntentExtras
        // may have stored.
        if (intent.extras != null && intent.extras!!.containsKey("dataType")) {
            val _type = (intent.extras!!.get("dataType") as String).toString()
            Log.i("dataType", _type)
            ADAApplication.schemeType = _type
            var _json: String? = null
            // A json extra is used only when it is a String; it gets the same "type" field
            // stamping as in doProcessIntentExtras.
            if (intent.extras!!.get("json") != null && intent.extras!!.get("json") is String) {
                _json = (intent.extras!!.get("json") as String).toString()
                _json = JSONObject(_json).apply {
                    put("type", _type)
                }.toString()
            }

            // "inbox" and "message" only store the JSON and fall through to migration and
            // reconnect, as do unlisted types; only the contact-request type hands off and
            // returns.
            when (_type) {
                "inbox" -> ADAApplication.messageJSON = _json
                "message" -> ADAApplication.messageJSON = _json
                "ada-contact-request-info" -> {
                    // Runs the login and theme lookup off the main thread. User data, theme,
                    // client code and device ID are passed on only when a user is logged in, a
                    // theme exists and the target package is signed with the same certificate as
                    // this app. Otherwise a toast is posted to the UI thread and the app opens
                    // with authen=false. Both branches close this task with finishAffinity.
                    AsyncTask.execute {
                        val user = ada!!.isUserLogin()
                        val theme = ada!!.theme
                        if (user != null && theme != null &&
                            packageManager.checkSignatures(packageName, "com.gable.sto.adacaller") == PackageManager.SIGNATURE_MATCH
                        ) {
                            val userJson = user.raw
                            // The theme object is serialized to JSON with Gson so it can travel as
                            // a String extra.
                            val themeJson = Gson().toJson(theme)
                            val launchIntent: Intent? = packageManager
                                .getLaunchIntentForPackage("com.gable.sto.adacaller")
                            val bundle = Bundle().apply {
                                putBoolean("authen", true)
                                putString("user", userJson)
                                putString("theme", themeJson)
                                // The client code comes from a fresh ADA instance, and the "token"
                                // extra carries the device ID.
                                putString("clientCode", ADA(this@SplashScreen).CLIENT_CODE)
                                putString("token", DeviceUtils.getDeviceID(this@SplashScreen))
                            }
                            // getLaunchIntentForPackage returns null when the package has no
                            // launch activity, and the safe call then skips adding extras.
                            launchIntent?.putExtras(bundle)
                            startActivity(launchIntent)
                            finishAffinity()
                        } else {
                            runOnUiThread {
                                Toast.makeText(
                                    this,
                                    "Not logged in to the ADA application.",
                                    Toast.LENGTH_LONG
                                )
                                    .show()
                            }
                            val launchIntent: Intent? = packageManager
                                .getLaunchIntentForPackage("com.gable.sto.adacaller")
                            val bundle = Bundle().apply {
                                putBoolean("authen", false)
                            }
                            launchIntent?.putExtras(bundle)
                            startActivity(launchIntent)
                            finishAffinity()
                        }
                    }
                    // Returning here skips migration and reconnect entirely for the hand-off case.
                    return
                }
            }
        }

        // Migration runs only when all three keys exist in the private "ada_preference" file; if
        // any of them is missing, reconnect is called directly.
        val preferences: SharedPreferences =
            getSharedPreferences("ada_preference", AppCompatActivity.MODE_PRIVATE);
        val stringUser = preferences.getString("stringUserForJSON", null);
        val stringTheme = preferences.getString("stringThemeForJSON", null);
        val nextClientCode = preferences.getString("ada_client_code", null);
        if (stringUser != null && stringTheme != null && nextClientCode != null) {
            ada?.service
                ?.migration(stringUser, stringTheme, nextClientCode, object : SuccessListener {
                    override fun onSuccess() {
                        // On success reconnect is called, then the three keys are removed, so the
                        // migration runs only once. On failure the keys stay and the migration is
                        // tried again on the next launch, while reconnect still runs.
                        reconnect()
                        preferences.edit().remove("stringUserForJSON").remove("stringThemeForJSON").remove("ada_client_code").apply()
                    }

                    override fun onException(e: Exception?) {
                        reconnect()
                    }
                })
        } else {
            reconnect()
        }

    }

    /**
     * 1) check ms_authen
     * 2) Get authorize
     */
    fun reconnect() {
        Log.d("POM", "reconnect")
        // The ms_authen flag picks between the MSAL account path and a plain ADA service
        // reconnect.
        val au = SharedPreferencesUtil(this).getBoolean("ms_authen", false)
        Log.d("POM", "au: " + au)
        if (au == true) {
            // Creates the single-account MSAL app asynchronously from the raw config in the
            // adacore resources; loadAccount runs only once it is created.
            PublicClientApplication.createSingleAccountPublicClientApplication(this,
                gable.sto.adacore.R.raw.auth_config_single_account,
                object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                    override fun onCreated(application: ISingleAccountPublicClientApplication?) {
                        // A null application skips assigning the field, so neither loadAccount nor
                        // any navigation runs.
                        application?.apply {
                            mSingleAccountApp = this
                            loadAccount()
                        }
                    }

                    // Creation failure clears ms_authen, so the next launch takes the plain
                    // reconnect branch, and also logs the user out of the ADA service.
                    override fun onError(exception: MsalException?) {
                        exception?.printStackTrace()
                        val intent = Intent(this@SplashScreen, LoginActivity::class.java)
                        startActivity(intent)
                        finish()
                        SharedPreferencesUtil(this@SplashScreen).saveValue("ms_authen", false)
                        ada?.service?.logout(object : SuccessListener {
                            override fun onSuccess() {
                                val intent = Intent(this@SplashScreen, LoginActivity::class.java)
                                startActivity(intent)
                                finish()
                            }

                            override fun onException(e: Exception?) {
                                e?.printStackTrace()
                            }
                        })
                    }

                })
        } else {
            // Success and failure both lead to LoginActivity; the reconnect outcome only changes
            // the service state that screen sees.
            ada?.service?.reconnect(object : ADAReconnectionListener {
                override fun onSuccess() {
                    val intent = Intent(this@SplashScreen, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }

                override fun onException(throwable: Exception?) {
                    val intent = Intent(this@SplashScreen, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
        }
    }

    private fun loadAccount() {
        Log.d("POM", "loadAccount " + mSingleAccountApp)

        // The current account is read asynchronously, and the result arrives through one of the
        // three callbacks below.
        mSingleAccountApp.getCurrentAccountAsync(object :
            ISingleAccountPublicClientApplication.CurrentAccountCallback {
            override fun onAccountLoaded(activeAccount: IAccount?) {

                Log.d("POM", "loadAccount.onAccountLoaded")

                // refreshToken runs whether or not activeAccount is null; a missing account
                // surfaces as a silent-token error.
                refreshToken()
            }

            override fun onAccountChanged(priorAccount: IAccount?, currentAccount: IAccount?) {
                Log.d("POM", "loadAccount.onAccountChanged")
                // Only a signed-out account (null current) navigates to login; a change to another
                // account does nothing here.
                if (currentAccount == null) {
                    val intent = Intent(this@SplashScreen, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onError(exception: MsalException) {
                Log.e("POM", exception.toString())
                exception.printStackTrace()
                val intent = Intent(this@SplashScreen, LoginActivity::class.java)
                startActivity(intent)
                finish()

            }
        })
    }

    private fun refreshToken() {
        // Requests a token silently with LoginActivity's scopes against the common authority; a
        // result is passed to sendTokenForRegister.
        mSingleAccountApp.acquireTokenSilentAsync(LoginActivity.getScopes(),
            "https://login.microsoftonline.com/common",
            object : SilentAuthenticationCallback {
                override fun onSuccess(authenticationResult: IAuthenticationResult?) {
                    Log.d("POM", "refreshToken.onSuccess")
                    this@SplashScreen.sendTokenForRegister(authenticationResult)
                }

                // A silent-token failure signs out of MSAL, then logs out of the ADA service.
                // After the ADA logout succeeds, LoginActivity opens with CLEAR_TOP and the task
                // is closed.
                override fun onError(exception: MsalException?) {
                    Log.e("POM", "refreshToken.onError")
                    Toast.makeText(this@SplashScreen, "Invalid token. Please login again.", Toast.LENGTH_SHORT).show()
                    mSingleAccountApp.signOut(object :
                        ISingleAccountPublicClientApplication.SignOutCallback {
                        override fun onSignOut() {
                            ada?.service?.logout(object : SuccessListener {
                                override fun onSuccess() {
                                    val intent =
                                        Intent(this@SplashScreen, LoginActivity::class.java)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    startActivity(intent)
                                    finishAffinity()
                                }

                                override fun onException(e: Exception?) {
                                    e?.printStackTrace()
                                }
                            })
                            // Finishes this screen right after the logout request, without waiting
                            // for its result.
                            finish()
                        }

                        // A sign-out error still ends at the login screen, with the task cleared
                        // the same way as after a successful logout.
                        override fun onError(msalE: MsalException) {
                            Log.e("POM", "mSingleAccountApp.signOut.onError $msalE")
                            Toast.makeText(
                                this@SplashScreen,
                                "Invalid token. Please login again.",
                                Toast.LENGTH_SHORT
                            ).show()
                            val intent = Intent(this@SplashScreen, LoginActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                            finishAffinity()
                        }
                    })
                }
            })
    }

    /**
     * Does nothing for a null result. Otherwise it stores the access token in ADAApplication, logs
     * in to the ADA service with it, and after a successful login reconnects. Every outcome then
     * ends at LoginActivity.
     */
    private fun sendTokenForRegister(authenticationResult: IAuthenticationResult?) {
        authenticationResult?.run {
            ADAApplication.accessToken = accessToken
            ada?.service?.loginWithToken(accessToken, object : ADAUserListener {
                override fun onSuccess(user: ADAUser?) {
                    ada?.service?.reconnect(object : ADAReconnectionListener {
                        override fun onSuccess() {
                            val intent = Intent(this@SplashScreen, LoginActivity::class.java)
                            startActivity(intent)
                            finish()
                        }

                        override fun onException(e: Exception?) {
                            Log.d("Login", e.toString())
                            val intent = Intent(this@SplashScreen, LoginActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    })
                }

                override fun onException(throwable: Exception?) {
                    throwable?.printStackTrace()
                    val intent = Intent(this@SplashScreen, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            })
        }
    }

    /**
     * Returns whether READ_PHONE_STATE is already granted. If it is not, it also requests the
     * permission with code 100 and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private fun checkReadPhoneState(): Boolean {
        val result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.READ_PHONE_STATE),
                100
            )
        }
        return result == PackageManager.PERMISSION_GRANTED
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d("POM", "requestCode: " + requestCode)
        when(requestCode) {
            100 -> {
                Log.d("Permission", "requestCode: " + grantResults + "[0]")
                // An empty grantResults, as after a cancelled request, counts as a denial and
                // closes the task; a grant continues with reconnect.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.d("POM", "finishAffinity")
                    finishAffinity()
                } else {
                    Log.d("POM", "reconnect")
                   reconnect()
                }
            }
        }

    }
    //checking for update
    override fun onGetVersion(result: ADAVersionUpdate?) {
        // need_update with force_update shows a dialog that cannot lead to init. need_update alone
        // skips the dialog when the version saved by "later" equals lastest_version, so a matching
        // saved value goes straight to init and a different one shows the dialog again. No update
        // needed goes to init.
        result?.run {
            if (this.need_update) {
                if (this.force_update) {
                    eventDialogForceUpdate(this)
                } else {
                    val selectedVersion = SharedPreferencesUtil(this@SplashScreen)
                        .getString("selected_update_version_later", "") //saved version
                    if (selectedVersion != null && selectedVersion == this.lastest_version) {
                        //already selected later
                        init()
                    } else {
                        eventDialogUpdate(this)
                    }
                }
            } else {
                //no update
                init()
            }
        }
        // The run block is skipped for null, so a missing result still reaches init, and each
        // outcome calls init exactly once.
        if (result == null) {
            //no result
            init()
        }
    }

    //checking for update
    override fun onException(exception: Exception?) {
        // A failed version check does not block startup.
        init()
    }

    private fun eventDialogUpdate(response : ADAVersionUpdate) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.title_ada))
        builder.setMessage(getString(R.string.message_force_update) + " (" + response.lastest_version + ")")
        builder.setCancelable(false)

        // Update opens update_url without calling init; the flow resumes through the
        // alreadyClickedUpdate check in onResume.
        builder.setPositiveButton(getString(R.string.txt_update_button)) { _, _ -> updateVersion(response) }

        builder.setNegativeButton(getString(R.string.txt_later_button)) { _, _ ->
            SharedPreferencesUtil(this).saveValue("selected_update_version_later", response.lastest_version) //save version selected
            init()
        }
        val dialog = builder.create()
        dialog.show()
    }

    private  fun updateVersion(response : ADAVersionUpdate) {
        // The flag is set before leaving so onResume knows to repeat the version check on return.
        this.alreadyClickedUpdate = true
        val url = response.update_url
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url))
        startActivity(intent)
    }

    //force update
    private fun eventDialogForceUpdate(response: ADAVersionUpdate) {
        // The only button is update and the dialog can't be cancelled, so the user can't continue
        // until a later check on return from the update URL no longer requires the update.
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.title_ada))
        builder.setCancelable(false)// to block use back button
        builder.setMessage(getString(R.string.message_update) + " (" + response.lastest_version + ")")

        builder.setPositiveButton(getString(R.string.txt_update_button)) { _, _ -> updateVersion(response) }
        val dialog = builder.create()
        dialog.show()
    }
}
