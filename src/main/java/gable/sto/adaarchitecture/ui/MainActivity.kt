/*
 * Runs the app's main screen: a five-tab bottom navigation bar that swaps fragments into the
 * mainFragment container, with custom overlay views inflated on top of each tab item to draw its
 * selected or unselected look and its unread badge. On creation it checks the logged-in user on a
 * background thread and loads personal data. A valid user then gets the consent check, the
 * phonebook cache, the bot room token and the QR button; any other user is logged out to the login
 * screen. Each onResume consumes a pending notification stored in shared preferences, routes by
 * its type, and registers the messaging token, adding a single location fix when permission
 * allows. Badge counts live in ADAApplication fields so they survive the overlays being
 * re-inflated on every tab change.
 */
package gable.sto.adaarchitecture.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.consent.ConsentActivity
import gable.sto.adaarchitecture.ui.consent.ConsentListener
import gable.sto.adaarchitecture.ui.consent.ConsentPresenter
import gable.sto.adaarchitecture.ui.contact.ContactFragment
import gable.sto.adaarchitecture.ui.home.HomeFragment
import gable.sto.adaarchitecture.ui.inbox.InboxDetailFragment
import gable.sto.adaarchitecture.ui.inbox.InboxFragment
import gable.sto.adaarchitecture.ui.login.LoginActivity
import gable.sto.adaarchitecture.ui.profile.ProfileFragment
import gable.sto.adaarchitecture.ui.services.ServicesFragment
import gable.sto.adaarchitecture.ui.services.qrcode.QRCodeActivity
import gable.sto.adaarchitecture.ui.services.room_reservation.RoomReservationFragment
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAChatGroupEventListener
import gable.sto.adacore.callback.ADAChatUnReadMessageListener
import gable.sto.adacore.callback.ADAInboxListener
import gable.sto.adacore.callback.ADAJSONCallback
import gable.sto.adacore.callback.ADAPersonalDataListener
import gable.sto.adacore.callback.ADASuccessListener
import gable.sto.adacore.callback.SuccessListener
import gable.sto.adacore.db.ADAChatGroupEvent
import gable.sto.adacore.db.ADAConsent
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAInbox
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADATrackScreen

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONObject

/**
 * The lint suppression covers the whole class; authen() checks both location permissions itself
 * before asking for updates, and registers the token without coordinates when neither is granted.
 */
@SuppressLint("MissingPermission")
class MainActivity : AppCompatActivity(), FragmentManager.OnBackStackChangedListener, ConsentListener {
    /**
     * Core client for the login check, theme and service calls. updateInboxNoti,
     * updateChatMessageCount and authen build their own ADA instances instead of reading this
     * field.
     */
    private var ada: ADA? = null
    private var mBottomNavigationView: BottomNavigationView? = null
    /**
     * Tab item views in menu index order: 0 home, 1 people, 2 services, 3 inbox, 4 profile.
     * onClickMenu reads them again from the menu view on each tab change.
     */
    private var mBottomNavigationItemView0: BottomNavigationItemView? = null
    private var mBottomNavigationItemView1: BottomNavigationItemView? = null
    private var mBottomNavigationItemView2: BottomNavigationItemView? = null
    private var mBottomNavigationItemView3: BottomNavigationItemView? = null
    private var mBottomNavigationItemView4: BottomNavigationItemView? = null
    private var mBottomNavigationMenuView: BottomNavigationMenuView? = null
    /**
     * The same five menu children as plain Views, kept before the cast to
     * BottomNavigationItemView.
     */
    private var viewMenuView0: View? = null
    private var viewMenuView1: View? = null
    private var viewMenuView2: View? = null
    private var viewMenuView3: View? = null
    private var viewMenuView4: View? = null
    /**
     * Overlay views for all five tabs, not only inbox. Each is inflated from a click or unclick
     * layout and added as an extra child of its tab item. Every tab change replaces them, so older
     * references point at detached views.
     */
    private var viewMenuInbox0: View? = null
    private var viewMenuInbox1: View? = null
    private var viewMenuInbox2: View? = null
    private var viewMenuInbox3: View? = null
    private var viewMenuInbox4: View? = null
    /**
     * Badge text views found inside overlay 3 (inbox) and overlay 1 (people). They must be looked
     * up again after every re-inflation, or badge updates would land on views that are no longer
     * shown.
     */
    private var tvCountOnInbox: TextView? = null
    private var tvCountUnInbox: TextView? = null
    private var tvCountOnPeople: TextView? = null
    private var tvCountUnPeople: TextView? = null
    private var callPermissionLocation: Boolean = false
    private lateinit var dialogPermission: Dialog
    var dialogHelper: DialogHelper? = null
    /**
     * Copied from the inbox flag on each onClickMenu call, so it is true only while the inbox tab
     * was the last one selected.
     */
    var isInboxSelecting: Boolean = false
    private var theme: ADAUserTheme? = null
    private var consentPresenter: ConsentPresenter? = null
    /**
     * Handles both real taps and the performClick calls made by the *TabClick methods and
     * onResume.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener{ item ->
        for (i in 0 until supportFragmentManager.backStackEntryCount) {
            supportFragmentManager.popBackStack()
        }
        // Each branch restyles the overlays before replacing the container's fragment. Returning
        // true lets the navigation view mark the item as selected.
        when (item.itemId) {
            R.id.navigation_home -> {
                onClickMenu(true,false,false,false,false)
                val homeFragment = HomeFragment.newInstance()
                supportFragmentManager
                    .beginTransaction()
                    .replace(mainFragment.id,homeFragment)
                    .commit()
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_contact -> {
                onClickMenu(false,true,false,false,false)
                val contactFragment = ContactFragment.newInstance()
                supportFragmentManager
                    .beginTransaction()
                    .replace(mainFragment.id,contactFragment)
                    .commit()
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_services -> {
                onClickMenu(false,false,true,false,false)
                val servicesFragment = ServicesFragment.newInstance()
                supportFragmentManager
                    .beginTransaction()
                    .replace(mainFragment.id,servicesFragment)
                    .commit()
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_inbox -> {
                onClickMenu(false,false,false,true,false)
                val inboxFragment = InboxFragment.newInstance()
                supportFragmentManager
                    .beginTransaction()
                    .replace(mainFragment.id,inboxFragment)
                    .commit()
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_profile -> {
                onClickMenu(false,false,false,false,true)
                val profileFragment = ProfileFragment.newInstance()
                supportFragmentManager
                    .beginTransaction()
                    .replace(mainFragment.id,profileFragment)
                    .commit()
                return@OnNavigationItemSelectedListener true
            }
        }
        // An id outside the five tabs leaves the current selection and fragment unchanged.
        false
    }

    @SuppressLint("BatteryLife")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Firebase is initialized before super.onCreate, and so before any messaging token request
        // made from this activity.
        Log.d("POM","FirebaseApp.initializeApp(this)")
        FirebaseApp.initializeApp(this)
        super.onCreate(savedInstanceState)
        ada = ADA(this)

        // This runs before setContentView, so any locale it applies is in place when the layout is
        // inflated.
        LanguageHelper.initializeLanguage(this)
        setContentView(R.layout.activity_main)
        // The activity is registered both statically and on the application instance, so other
        // classes can reach it through either path.
        ADAApplication.mainActivity = this
        (applicationContext as ADAApplication).mainActivity = this

        dialogPermission = Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen)
        mBottomNavigationView = findViewById(R.id.navigation)
        // Child 0 of the BottomNavigationView is cast to the menu view that holds one item view
        // per tab. setMenuFirst below depends on this reference being set.
        mBottomNavigationMenuView = mBottomNavigationView?.getChildAt(0) as BottomNavigationMenuView?
        setMenuFirst()

        mBottomNavigationView?.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        // These lookups rely on setMenuFirst having already inflated the overlays; before that
        // call the overlay fields are null and every lookup would yield null.
        tvCountOnInbox = viewMenuInbox3?.findViewById(R.id.tv_count_on_click)
        tvCountUnInbox = viewMenuInbox3?.findViewById(R.id.tv_count_un_click)
        tvCountOnPeople = viewMenuInbox1?.findViewById(R.id.tv_count_people_on_click)
        tvCountUnPeople = viewMenuInbox1?.findViewById(R.id.tv_count_people_un_click)
        FontHelper.setFontRegular(this,tvCountOnInbox,tvCountUnInbox,tvCountOnPeople,tvCountUnPeople)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The first inbox badge refresh. Its callback writes into tvCountUnInbox, which is why it
        // comes after the badge lookups above.
        updateInboxNoti()

        dialogHelper = DialogHelper(this)
        // Replaces the ADA instance created at the start of onCreate.
        ada = ADA(this)

        // On Android 13 and later, notification posting needs a runtime grant. The result comes
        // back through onRequestPermissionsResult with request code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,arrayOf(Manifest.permission.POST_NOTIFICATIONS),101)
        }

        // The login check and theme read run off the main thread. The only direct UI change here,
        // the fab tint, is posted back with runOnUiThread.
        AsyncTask.execute {
            val user = ada?.isUserLogin()
            // A null user means nobody is logged in. doExpiredUser runs and the rest of the block
            // is skipped, so no theme or personal data is loaded.
            if (user != null) {
                ADAApplication.currentUser = user
                // Called only after currentUser is stored, because updateChatMessageCount reads
                // the user group and usid from ADAApplication.currentUser.
                updateChatMessageCount(null)
            } else {
                doExpiredUser()
                return@execute
            }
            val theme = ada?.theme
            if (theme != null) {
                ADAApplication.applicationTheme = theme
                // The FAB tint comes from the theme's bgColor string through Color.parseColor,
                // which accepts forms such as #RRGGBB and #AARRGGBB.
                runOnUiThread { fab.backgroundTintList = ColorStateList.valueOf(Color.parseColor(theme.bgColor)) }
            }
            val usid = ADAApplication.currentUser.usid
            val userGroup = ADAApplication.currentUser.userGroup
            Log.d("POM Personal",usid+" "+userGroup)
            // A non-null result stores the email and contact info and continues with doValidUser.
            // A null result or an exception is treated the same as an expired session.
            ada?.service?.getPersonalData(usid, userGroup, object: ADAPersonalDataListener {
                override fun onSuccess(personalData: ADAContactUser?) {
                    if (personalData != null) {
                        Log.d("POM Personal", "$personalData")
                        ADAApplication.userEmail = personalData.email
                        ADAApplication.currentUserInfo = personalData
                        doValidUser()
                    } else {
                        doExpiredUser()
                    }
                }

                override fun onException(exception: Exception?) {
                    Log.e("POM Personal", "$exception")
                    exception?.localizedMessage?.let { Log.e("POM", it) }
                    doExpiredUser()
                }

            })
        }

        // Logs every extra the activity was started with, one key and value per line.
        if (intent.extras != null) {
            for (key in intent.extras!!.keySet()) {
                Log.d("POM", "Key: $key Value: " + intent.extras!![key])
            }
        }
    }

    /**
     * Runs after personal data loads successfully. The consent check reports back through
     * onGetConsent or onException, and both of those place the first HomeFragment. The phonebook
     * and bot room requests run alongside it, and their results are only cached.
     */
    fun doValidUser() {
        consentPresenter = ConsentPresenter( this,this)
        consentPresenter!!.validateConsent()
        ada?.service?.getAllPhonebook(object : ADAJSONCallback {
            override fun onSuccess(data: JSONObject?) {
                try {
                    if(data != null) {
                        // The phonebook is cached only when the response has "result" set to true
                        // and a "data" array. That array is stored as a JSON string under
                        // "all_phone_book". JSON errors are caught and logged, leaving the cache
                        // unchanged.
                        if (data.has("result") && data.getBoolean("result")){
                            val rs = if (data.has("data")) data.getJSONArray("data") else null
                            if (rs != null){
                                SharedPreferencesUtil(this@MainActivity).saveValue("all_phone_book",rs.toString())
                            }
                        }
                    }
                } catch (e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onException(exception: Exception?) {
                exception?.printStackTrace()
            }
        })
        // Only the first room's apiKey is kept as webChatToken. A null or empty list leaves the
        // stored token as it was, and exceptions and cache results are ignored.
        ada?.service?.getBotRoom(object : ADAChatGroupEventListener {
            override fun onSuccess(room: MutableList<ADAChatGroupEvent>?) {
                val getBotRoom = room
                if (getBotRoom != null && getBotRoom.isNotEmpty()) {
                    ADAApplication.webChatToken = getBotRoom[0].apiKey
                }
            }
            override fun onException(exception: java.lang.Exception?) {}
            override fun onCache(room: MutableList<ADAChatGroupEvent>?) {}
        })
        // The QR button is wired only for valid users. It opens QRCodeActivity with the boolean
        // extra "event" set to true.
        fab.setOnClickListener {
            val qrcode = Intent(this, QRCodeActivity::class.java)
            val b = Bundle()
            b.putBoolean("event", true)
            qrcode.putExtras(b)
            startActivity(qrcode)
        }
    }

    /**
     * Marks the session as ended before logging out: the access token is set to the "EXPIRED"
     * marker and "ms_authen" is saved as false. The login screen opens only if logout succeeds; on
     * failure the user stays here. This can be called from the background thread in onCreate.
     */
    fun doExpiredUser() {
        ADAApplication.accessToken = "EXPIRED"
        SharedPreferencesUtil(this@MainActivity).saveValue("ms_authen", false)
        ada?.service?.logout(object: SuccessListener {
            override fun onSuccess() {
                val i = Intent(this@MainActivity, LoginActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(i)
            }

            override fun onException(exception: Exception?) {
                exception?.printStackTrace()
            }

        })
    }

    /**
     * Fetches the inbox and counts the entries whose read flag is false. For example, 5 messages
     * with 2 unread set the badge to "2" and make it visible, while 0 unread hides it. The count
     * is also stored in ADAApplication.countInboxNotify, so re-inflated overlays and onBackPressed
     * can show it again without another fetch.
     */
    fun updateInboxNoti(){
        ADA(this@MainActivity).service?.getInbox(object : ADAInboxListener {
            override fun onSuccess(result: MutableList<ADAInbox>) {
                val inboxNoti = result
                var countUnread = 0
                for (inbox :ADAInbox in inboxNoti){
                    if (!inbox.read){
                        countUnread += 1
                    }
                }
                showBadge(tvCountUnInbox, countUnread)
                ADAApplication.countInboxNotify = countUnread
            }

            override fun onException(exception: Exception?) {
                exception?.printStackTrace()
            }

        })
    }

    /**
     * Updates the people badge and ADAApplication.chatUnReadMessages first, then forwards the
     * count to the optional listener. On failure the badge keeps its old value and only the
     * listener hears of the exception. Passing null just refreshes the badge.
     */
    fun updateChatMessageCount(chatUnReadMessageListener: ADAChatUnReadMessageListener?){
        val ada = ADA(this@MainActivity)
        val currentUser = ADAApplication.currentUser
        ada.service?.getChatUnReadMessage(currentUser?.userGroup, currentUser?.usid, object : ADAChatUnReadMessageListener{
            override fun onSuccess(count: Int) {
                Log.d("POM","message count: $count")
                showBadge(tvCountUnPeople, count)
                ADAApplication.chatUnReadMessages = count
                chatUnReadMessageListener?.onSuccess(count)
            }

            override fun onException(exception: Exception?) {
                chatUnReadMessageListener?.onException(exception)
                exception?.printStackTrace()
            }

        })
    }

    /**
     * Request code 100 starts authen() only when the first result is a grant. Code 101 goes on to
     * the overlay permission request only if READ_CALL_LOG is currently granted. Code 501 starts
     * authen() whatever the results are.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            100 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    authen()
                }
            }
            101 -> {
                if (ContextCompat.checkSelfPermission(
                        this@MainActivity, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                    requestOverOtherApp()
                }
            }
            501 -> {
                authen()
            }
        }
    }

    /**
     * With an empty back stack, back asks for confirmation, and a positive answer calls
     * finishAffinity to close every activity in this task. Otherwise the fragment on top is
     * inspected first, then the default handling pops the back stack.
     */
    override fun onBackPressed() {
        Log.d("POM","MainActivity onBackPressed")
        if (supportFragmentManager.backStackEntryCount == 0) {
            if (dialogHelper != null) {
                dialogHelper!!.confirmDialog(getString(R.string.label_exit_app), object: DialogHelper.ConfirmListener{
                    override fun onPositive() {
                        finishAffinity()
                    }

                    override fun onNegative() {}

                }, getString(R.string.dialog_default_positive), getString(R.string.dialog_default_negative))
            }
        } else {
            val fragment = supportFragmentManager.findFragmentById(mainFragment.id)
            // Leaving an inbox detail lets the fragment update its notification state, then the
            // inbox badge is redrawn from the shared count.
            if (fragment is InboxDetailFragment) {
                fragment.updateNotification()
                showBadge(tvCountUnInbox, ADAApplication.countInboxNotify)
            } else if (fragment is RoomReservationFragment) {

            }
            super.onBackPressed()
        }
    }

    /**
     * Request code 201 is the return from the overlay settings screen opened by
     * requestOverOtherApp. It always records "confirm_identification", and it records
     * "show_identification" and shows a toast only if drawing over other apps is now allowed.
     * Every other result is forwarded to the fragment currently in the container.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 201){
            SharedPreferencesUtil(this@MainActivity).saveValue("confirm_identification",true)
            if (Settings.canDrawOverlays(this)) {
                SharedPreferencesUtil(this@MainActivity).saveValue("show_identification",true)
                Toast.makeText(this,"Enabled call identification" ,Toast.LENGTH_SHORT).show()
            }
        } else {
            val fragment = supportFragmentManager.findFragmentById(mainFragment.id)
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Adds the fragment on top of the current one instead of replacing it, and pushes the change
     * onto the back stack under the fragment's tag. Back or any tab selection removes it again.
     */
    fun addFragment(fragment: Fragment){
        supportFragmentManager
            .beginTransaction()
            .addToBackStack(fragment.tag)
            .add(mainFragment.id,fragment)
            .commit()
    }

    /**
     * Runs on every resume and after the location permission results. It records the home screen
     * view, then waits for the messaging token. With neither location permission granted, the
     * token is registered with empty coordinates. Otherwise high-accuracy updates are requested
     * every 1000 ms on the main looper, and the first fix registers the token with coordinates
     * before the updates stop. The VoIP registration follows in both cases.
     */
    private fun authen() {
        val ada = ADA(this@MainActivity)
        ada.service?.trackScreenName(
            getString(R.string.global_tracker),
            ADATrackScreen.HOME_SCREEN)
        FirebaseMessaging.getInstance().token.addOnSuccessListener {registrationToken->
            Log.d("POM","token: $registrationToken")
            // Both checks must fail to take the no-location branch; either fine or coarse
            // permission alone is enough to request a fix.
            if (ActivityCompat.checkSelfPermission(
                    this@MainActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    this@MainActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                ada.service?.registerToken(registrationToken,"","")
            } else {
                val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
                val mLocationRequest = LocationRequest.create()
                mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                mLocationRequest.interval = 1000

                fusedLocationClient.requestLocationUpdates(
                    mLocationRequest, object : LocationCallback() {
                        override fun onLocationResult(locationResult: LocationResult?) {
                            if (locationResult == null) {
                                return
                            }
                            // Coordinates are formatted to six decimals, so a latitude of
                            // 13.7563309 is sent as "13.756331".
                            val lat = String.format("%.6f", locationResult.lastLocation.latitude)
                            val long =String.format("%.6f", locationResult.lastLocation.longitude)
                            ada.service?.registerToken(registrationToken,lat,long)
                            // Removing the callback after the first result makes this a single
                            // fix, so the token is registered with coordinates once per authen()
                            // call.
                            fusedLocationClient.removeLocationUpdates(this)
                        }
                    }, Looper.getMainLooper()
                )
                // The dialog appears when both the GPS and network providers are off. In that case
                // the update request above may never deliver a fix.
                if (!checkLocationIsEnable()) {
                    showDialogEnableLocationService()
                }
            }
            ada.service?.registerVoip(registrationToken, object: ADASuccessListener {
                override fun onSuccess() {

                }

                override fun onFail() {

                }
            })
        }
    }

    /**
     * Sets the initial overlays: home uses its click layout and the other four tabs use unclick
     * layouts. Each overlay is inflated without attaching (attachToRoot false) and added to its
     * tab item only at the end.
     */
    private fun setMenuFirst(){
        //Home
        viewMenuView0 = mBottomNavigationMenuView?.getChildAt(0)
        mBottomNavigationItemView0 = viewMenuView0 as BottomNavigationItemView?
        viewMenuInbox0 = LayoutInflater.from(this).inflate(R.layout.custom_menu_home_click, mBottomNavigationMenuView, false)

        //People
        viewMenuView1 = mBottomNavigationMenuView?.getChildAt(1)
        mBottomNavigationItemView1 = viewMenuView1 as BottomNavigationItemView?
        viewMenuInbox1 = LayoutInflater.from(this).inflate(R.layout.custom_menu_people_unclick, mBottomNavigationMenuView, false)

        //Services
        viewMenuView2 = mBottomNavigationMenuView?.getChildAt(2)
        mBottomNavigationItemView2 = viewMenuView2 as BottomNavigationItemView?
        viewMenuInbox2 = LayoutInflater.from(this).inflate(R.layout.custom_menu_service_unclick, mBottomNavigationMenuView, false)

        //Inbox
        viewMenuView3 = mBottomNavigationMenuView?.getChildAt(3)
        mBottomNavigationItemView3 = viewMenuView3 as BottomNavigationItemView?
        viewMenuInbox3 = LayoutInflater.from(this).inflate(R.layout.custom_menu_inbox_unclick, mBottomNavigationMenuView, false)

        //Profile
        viewMenuView4 = mBottomNavigationMenuView?.getChildAt(4)
        mBottomNavigationItemView4 = viewMenuView4 as BottomNavigationItemView?
        viewMenuInbox4 = LayoutInflater.from(this).inflate(R.layout.custom_menu_profile_unclick, mBottomNavigationMenuView, false)

        mBottomNavigationItemView0?.addView(viewMenuInbox0)
        mBottomNavigationItemView1?.addView(viewMenuInbox1)
        mBottomNavigationItemView2?.addView(viewMenuInbox2)
        mBottomNavigationItemView3?.addView(viewMenuInbox3)
        mBottomNavigationItemView4?.addView(viewMenuInbox4)
    }

    /**
     * Removes all five overlays, then inflates each one again from its click or unclick layout
     * according to its flag; the navigation listener always passes exactly one true. Selecting
     * people refreshes the chat count and selecting inbox refreshes the inbox count. The new
     * overlays start with their layout's default badge text, so the badges are looked up again and
     * filled from the stored counts.
     */
    private fun onClickMenu(home: Boolean, people: Boolean,service: Boolean,inbox: Boolean, profile: Boolean){
        isInboxSelecting = inbox
        mBottomNavigationItemView0?.removeView(viewMenuInbox0)
        mBottomNavigationItemView1?.removeView(viewMenuInbox1)
        mBottomNavigationItemView2?.removeView(viewMenuInbox2)
        mBottomNavigationItemView3?.removeView(viewMenuInbox3)
        mBottomNavigationItemView4?.removeView(viewMenuInbox4)
        if (home){
            viewMenuView0 = mBottomNavigationMenuView?.getChildAt(0)
            mBottomNavigationItemView0 = viewMenuView0 as BottomNavigationItemView?
            viewMenuInbox0 = LayoutInflater.from(this).inflate(R.layout.custom_menu_home_click, mBottomNavigationMenuView, false)
            mBottomNavigationItemView0?.addView(viewMenuInbox0)
        } else {
            viewMenuView0 = mBottomNavigationMenuView?.getChildAt(0)
            mBottomNavigationItemView0 = viewMenuView0 as BottomNavigationItemView?
            viewMenuInbox0 = LayoutInflater.from(this).inflate(R.layout.custom_menu_home_unclick, mBottomNavigationMenuView, false)
            mBottomNavigationItemView0?.addView(viewMenuInbox0)
        }
        if (people){
            viewMenuView1 = mBottomNavigationMenuView?.getChildAt(1)
            mBottomNavigationItemView1 = viewMenuView1 as BottomNavigationItemView?
            viewMenuInbox1 = LayoutInflater.from(this).inflate(R.layout.custom_menu_people_click, mBottomNavigationMenuView, false)
            mBottomNavigationItemView1?.addView(viewMenuInbox1)
            // Runs after overlay 1 is replaced but before tvCountUnPeople is looked up again. The
            // callback, when it arrives, writes into the field as it stands at that time.
            updateChatMessageCount(null)
        } else {
            viewMenuView1 = mBottomNavigationMenuView?.getChildAt(1)
            mBottomNavigationItemView1 = viewMenuView1 as BottomNavigationItemView?
            viewMenuInbox1 = LayoutInflater.from(this).inflate(R.layout.custom_menu_people_unclick, mBottomNavigationMenuView, false)
            mBottomNavigationItemView1?.addView(viewMenuInbox1)
        }
        if (service){
            viewMenuView2 = mBottomNavigationMenuView?.getChildAt(2)
            mBottomNavigationItemView2 = viewMenuView2 as BottomNavigationItemView?
            viewMenuInbox2 = LayoutInflater.from(this).inflate(R.layout.custom_menu_service_click, mBottomNavigationMenuView, false)
            mBottomNavigationItemView2?.addView(viewMenuInbox2)
        } else {
            viewMenuView2 = mBottomNavigationMenuView?.getChildAt(2)
            mBottomNavigationItemView2 = viewMenuView2 as BottomNavigationItemView?
            viewMenuInbox2 = LayoutInflater.from(this).inflate(R.layout.custom_menu_service_unclick, mBottomNavigationMenuView, false)
            mBottomNavigationItemView2?.addView(viewMenuInbox2)
        }
        if (inbox){
            viewMenuView3 = mBottomNavigationMenuView?.getChildAt(3)
            mBottomNavigationItemView3 = viewMenuView3 as BottomNavigationItemView?
            viewMenuInbox3 = LayoutInflater.from(this).inflate(R.layout.custom_menu_inbox_click, mBottomNavigationMenuView, false)
            mBottomNavigationItemView3?.addView(viewMenuInbox3)
            updateInboxNoti()
        } else {
            viewMenuView3 = mBottomNavigationMenuView?.getChildAt(3)
            mBottomNavigationItemView3 = viewMenuView3 as BottomNavigationItemView?
            viewMenuInbox3 = LayoutInflater.from(this).inflate(R.layout.custom_menu_inbox_unclick, mBottomNavigationMenuView, false)
            mBottomNavigationItemView3?.addView(viewMenuInbox3)
        }
        if (profile){
            viewMenuView4 = mBottomNavigationMenuView?.getChildAt(4)
            mBottomNavigationItemView4 = viewMenuView4 as BottomNavigationItemView?
            viewMenuInbox4 = LayoutInflater.from(this).inflate(R.layout.custom_menu_profile_click, mBottomNavigationMenuView, false)
            mBottomNavigationItemView4?.addView(viewMenuInbox4)
        } else {
            viewMenuView4 = mBottomNavigationMenuView?.getChildAt(4)
            mBottomNavigationItemView4 = viewMenuView4 as BottomNavigationItemView?
            viewMenuInbox4 = LayoutInflater.from(this).inflate(R.layout.custom_menu_profile_unclick, mBottomNavigationMenuView, false)
            mBottomNavigationItemView4?.addView(viewMenuInbox4)
        }
        tvCountOnInbox = viewMenuInbox3?.findViewById(R.id.tv_count_on_click)
        tvCountUnInbox = viewMenuInbox3?.findViewById(R.id.tv_count_un_click)
        tvCountOnPeople = viewMenuInbox1?.findViewById(R.id.tv_count_people_on_click)
        tvCountUnPeople = viewMenuInbox1?.findViewById(R.id.tv_count_people_un_click)
        FontHelper.setFontRegular(this,tvCountOnInbox,tvCountUnInbox,tvCountOnPeople,tvCountUnPeople)
        // Shows the last known counts at once; the refresh started above overwrites them if its
        // callback returns.
        showBadge(tvCountUnInbox, ADAApplication.countInboxNotify)
        showBadge(tvCountUnPeople, ADAApplication.chatUnReadMessages)
    }

    /**
     * The text is always set, but the badge is visible only for a count above zero, so 0 and
     * negative counts are hidden. A null view does nothing.
     */
    private fun showBadge(tv: TextView?, count: Int) {
        tv?.text = count.toString()
        tv?.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /**
     * Without the overlay permission, the system settings page for this package opens and its
     * result returns to onActivityResult as 201. If the permission is already granted, the
     * confirmation flag is saved right away.
     */
    private fun requestOverOtherApp(){
        if (!Settings.canDrawOverlays(this)) {
            val myIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
            startActivityForResult(myIntent, 201)
        }else {
            SharedPreferencesUtil(this@MainActivity).saveValue("confirm_identification", true)
        }
    }

    /**
     * When a room reservation fragment comes to the top while goToCalendarList is set, it switches
     * to its calendar tab once and the flag is cleared. Later back stack changes therefore do not
     * repeat the switch.
     */
    override fun onBackStackChanged() {
        val fragment = supportFragmentManager.findFragmentById(mainFragment.id)
        if (fragment is RoomReservationFragment && ADAApplication.goToCalendarList) {
            fragment.goToCalendarTap()
            ADAApplication.goToCalendarList = false
        }
    }

    private fun showDialogEnableLocationPermission(){

    }

    /**
     * Each call builds a new full-screen dialog. Its button opens the system location settings and
     * dismisses the dialog.
     */
    private fun showDialogEnableLocationService(){

            val dialogEnableLocation = Dialog(this,android.R.style.Theme_NoTitleBar_Fullscreen)
            dialogEnableLocation.setContentView(R.layout.custom_dialog_enable_location)

            val btnEnableLocation = dialogEnableLocation.findViewById<Button>(R.id.btnEnableLocation)
            btnEnableLocation.setOnClickListener {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                dialogEnableLocation.dismiss()
            }

            dialogEnableLocation.show()
    }

    /**
     * These three methods let other classes switch tabs. performClick on a tab item goes through
     * the same selection listener as a user tap.
     */
    fun inboxTabClick(){
        mBottomNavigationItemView3?.performClick()
    }

    fun homeTabClick(){
        mBottomNavigationItemView0?.performClick()
    }

    fun contactTabClick(){
        mBottomNavigationItemView1?.performClick()
    }

    /**
     * A notification stored under "notification" is read once per resume. Its "messageType" and
     * "json" fields default to empty and "{}" when absent, and the type is added into the parsed
     * json. The result is published through ADAApplication.messageJSON and schemeType, and the
     * stored entry is then cleared. A notification is therefore handled only once.
     */
    override fun onResume() {
        super.onResume()
        val notificationObj =
            SharedPreferencesUtil(this@MainActivity).getString("notification", null)
        if (notificationObj != null ){
            Log.d("POM","notification: $notificationObj")
            val notificationJSON = JSONObject(notificationObj)
            var messageType = ""
            if (notificationJSON.has("messageType")){
                messageType = notificationJSON.getString("messageType")
            }
            var json = "{}"
            if (notificationJSON.has("json")){
                json = notificationJSON.getString("json")
            }
            Log.d("POM","messageType: $messageType")
            Log.d("POM","json: $json")
            val data = JSONObject(json)
            data.put("type", messageType)
            ADAApplication.messageJSON = data.toString()
            ADAApplication.schemeType = messageType
            SharedPreferencesUtil(this@MainActivity).saveValue("notification",null)
        }
        // The types "inbox", "message" and "contact" are only cleared here. Any other type selects
        // the services tab at index 2. schemeType can also be set elsewhere before this resume.
        if (ADAApplication.schemeType != null){
            runOnUiThread{
                when {
                    ADAApplication.schemeType == "inbox" -> {
                        ADAApplication.schemeType = null
                    }
                    ADAApplication.schemeType == "message" -> {
                        ADAApplication.schemeType = null
                    }
                    ADAApplication.schemeType == "contact" -> {
                        ADAApplication.schemeType = null
                    }
                    else -> {
                        mBottomNavigationItemView2?.performClick()
                        ADAApplication.schemeType = null
                    }
                }
            }
        }
        authen()
    }

    /**
     * Location counts as enabled when either the GPS or the network provider is on. An exception
     * from either check leaves that provider counted as off.
     */
    private fun checkLocationIsEnable(): Boolean {
        var gps_enabled = false
        var network_enabled = false
        val lm = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (e: Exception) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (e: Exception) {
        }
        return gps_enabled || network_enabled
    }

    /**
     * This is the consent failure path, and it falls back to HomeFragment. commitAllowingStateLoss
     * does not throw if the activity's state has already been saved. Nothing is done once the
     * fragment manager is destroyed.
     */
    override fun onException(exception: java.lang.Exception) {
        if (!supportFragmentManager.isDestroyed) {
            supportFragmentManager
                .beginTransaction()
                .replace(mainFragment.id,HomeFragment.newInstance())
                .commitAllowingStateLoss()
            supportFragmentManager.addOnBackStackChangedListener(this)
        }
    }

    /**
     * When consent must be displayed, ConsentActivity is started with the HTML and this activity
     * finishes, so home is not shown behind it. Otherwise HomeFragment is placed and the back
     * stack listener is registered, as in onException.
     */
    override fun onGetConsent(result: ADAConsent) {
        if (result.display!!) {
            val intent = Intent(this, ConsentActivity::class.java)
                intent.putExtra("html", result.html.toString())
                startActivity(intent)
                finish()
        } else {
            if (!supportFragmentManager.isDestroyed) {
                supportFragmentManager
                    .beginTransaction()
                    .replace(mainFragment.id, HomeFragment.newInstance())
                    .commit()
                supportFragmentManager.addOnBackStackChangedListener(this)
            }
        }
    }
}
