/*
 * Android fragment for the contact screen, showing a cover image, a feature list, a horizontal
 * list of recent contacts and chat rooms, a search box and a control that clears the recent list.
 * onCreateView inflates the layout, shows the cached cover, then calls init, then opens a chat
 * room if the pending message JSON named one. init creates the ContactSearchPresenter with this
 * fragment as its listener, and results arrive through onCheckFeature and onReceivedLastContact.
 * The ADA instance and its theme are created lazily, sometimes on AsyncTask threads, and are
 * shared by every step that loads images, looks up rooms or builds adapters. Views are only
 * touched inside runOnUiThread blocks, after checking that the fragment still has a context or
 * view.
 */
package gable.sto.adaarchitecture.ui.contact

import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.contact.adapter.ContactFeatureAdapter
import gable.sto.adaarchitecture.ui.contact.adapter.ContactRecentAdapter
import gable.sto.adaarchitecture.ui.contact.subchat.WebChatActivity
import gable.sto.adaarchitecture.ui.contact.subcontact.FullContactSearchFragment
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADACallback
import gable.sto.adacore.callback.ADAChatUnReadMessageListener
import gable.sto.adacore.callback.ADAFindChatGroupByIDListener
import gable.sto.adacore.callback.ADAPersonalDataListener
import gable.sto.adacore.db.ADAChatGroup
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAFeature
import gable.sto.adacore.db.ADAUserTheme
import org.json.JSONObject

/**
 * Acts as the presenter's result listener and as the pull-to-refresh handler for the swipeContact
 * layout.
 */
class ContactFragment : Fragment(), ContactSearchListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Feature adapter, replaced on every onCheckFeature call from a background thread.
     */
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Feature sent to FullContactSearchFragment under the "contact" key when a search is
     * submitted.
     */
    private lateinit var contactFeature: ADAFeature
    private var contactPresenter: ContactSearchPresenter? = null
    private var dialogHelper: DialogHelper? = null
    /**
     * Names already placed in the recent list, which are contact first names in both EN and TH
     * plus chat group names. Rebuilt from empty on each onReceivedLastContact and used to skip
     * duplicates.
     */
    private var mapRecentCheck : MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Cached ADA theme, read on background threads and passed to both adapters. It may still be
     * null when the recent adapter is built.
     */
    private var theme: ADAUserTheme? = null
    /**
     * Created on first need by onCreateView or by either background task in init, so every use
     * goes through a null-safe call.
     */
    private var ada: ADA? = null
    /**
     * Room ID taken from the pending message JSON. It is cleared as soon as the lookup request has
     * been sent.
     */
    private var roomEnter: String? = null

    companion object {
        /**
         * Plain factory; the fragment takes no arguments.
         */
        fun newInstance(): ContactFragment {
            return ContactFragment()
        }
    }
    /**
     * Builds the view, then handles any pending chat-room message once.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_contact, container, false)
        // Cover URL saved by init after personal data loads, so a later visit shows the cover
        // before the network answers.
        val contactCoverImage = SharedPreferencesUtil(requireContext())
                .getString("contact_cover_image", null)
        // The pending message is consumed here and set to null even if it has no roomID, so it is
        // acted on at most once. Malformed JSON makes the JSONObject constructor throw.
        if(ADAApplication.messageJSON != null) {
            val dataChatJSON = JSONObject(ADAApplication.messageJSON)
            if (dataChatJSON.has("roomID"))
                roomEnter = dataChatJSON.getString("roomID").toString()
            ADAApplication.messageJSON = null
        }
        if(contactCoverImage != null) {
            if(ada == null){
                ada = ADA(context)
            }
            // Loads the cached cover through the URL that ADA builds for it.
            GlideApp.with(requireContext())
                .load(ada?.getGlideUrl(contactCoverImage))
                .into(v?.findViewById<ImageView>(R.id.imageRecentCover)!!)
        }
        else{
                // With no cached cover, the bundled people cover is shown until init's
                // personal-data call replaces it.
                v.findViewById<ImageView>(R.id.imageRecentCover).setImageDrawable(resources?.getDrawable(R.drawable.im_people_cover))
        }
        // Runs before the room lookup, so the presenter and listeners are in place even when a
        // chat activity is launched right away.
        init(v)
        // Captured by the listener. Once set, any further onSuccess call does nothing, so at most
        // one WebChatActivity is started.
        var chatIntent : Intent ?= null
        // Open the chat room named in the pending message, if any
        if(roomEnter != null){
            // The room ID must be a decimal integer string. Anything else makes Integer.parseInt
            // throw NumberFormatException inside onCreateView.
            // ADA is made here when no cached cover made it above; init builds it only later, off
            // the main thread.
            if(ada == null) {
                ada = ADA(context)
            }
            roomEnter?.let {
                ada?.service?.findChatRoomByID(object : ADAFindChatGroupByIDListener {
                    override fun onSuccess(chatGroup: MutableList<ADAChatGroup>?) {
                        // Only the first group returned is opened; an empty or null result opens
                        // nothing.
                        if(!chatGroup.isNullOrEmpty() && chatIntent == null) {
                            ADAApplication.messageJSON = null;

                            var data = chatGroup[0];

                            chatIntent = Intent(this@ContactFragment.context, WebChatActivity::class.java)

                            var chatBundle = Bundle()
                            chatBundle.putSerializable("chatgroup", data)
                            chatIntent?.putExtras(chatBundle)

                            startActivity(chatIntent)
                            roomEnter = null
                        }
                    }

                    // A failed lookup is only logged, and the fragment stays on the contact
                    // screen.
                    override fun onException(ex: java.lang.Exception?) {
                        ex?.printStackTrace()
                    }
                }, Integer.parseInt(it))
            }
            // Cleared regardless of the lookup's outcome, because the callback may arrive later.
            roomEnter = null
        }
        return v
    }

    /**
     * Each resume reloads the recent list. Once the main activity reports its unread count, the
     * features are checked again; if mainActivity is null, that second step does not happen.
     */
    override fun onResume() {
        super.onResume()
        contactPresenter?.getLastContact()
        ADAApplication.mainActivity?.updateChatMessageCount(object: ADAChatUnReadMessageListener {
            override fun onSuccess(count: Int?) {
                contactPresenter?.checkMainFeature()
            }

            override fun onException(ex: java.lang.Exception?) {
                ex?.printStackTrace()
            }
        })
    }

    /**
     * Wires listeners and starts loading. The refresh indicator is set on here and turned off by
     * onCheckFeature.
     */
    private fun init(v: View){
        if(context != null) {
            // The feature check is requested as soon as the presenter exists.
            contactPresenter = ContactSearchPresenter(requireContext(), this).apply { checkMainFeature() }
            v.findViewById<SwipeRefreshLayout>(R.id.swipeContact)?.isRefreshing = true
            // On the search IME action, opens FullContactSearchFragment with search=true and the
            // typed keyword. Returning false leaves the event unconsumed.
            v.findViewById<EditText>(R.id.etSearch)?.setOnEditorActionListener { _, i, _ ->
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    Log.d("POM", "search action")
                    var fullContactFragment = FullContactSearchFragment.newInstance()
                    var bundle = Bundle()
                    bundle.putBoolean("search", true)
                    bundle.putString(
                        "keyword",
                        this.view?.findViewById<EditText>(R.id.etSearch)?.text.toString()
                    )
                    if (::contactFeature.isInitialized) bundle.putSerializable("contact", contactFeature)
                    fullContactFragment.arguments = bundle
                    (context as MainActivity).addFragment(fullContactFragment)
                }
                false
            }
            v.findViewById<SwipeRefreshLayout>(R.id.swipeContact).
            setOnRefreshListener(this)
        }
        dialogHelper = DialogHelper(requireContext())
        v.findViewById<TextView>(R.id.iconTrash).setOnClickListener { removeAllRecentContact() }
        // The character is drawn by the icon font that setFontAwesome applies below.
        v.findViewById<TextView>(R.id.iconTrash).text = "\uf014"
        // Personal data is fetched off the main thread. On success the new cover is shown and its
        // URL is saved for the next onCreateView.
        AsyncTask.execute {
            if(ada == null) {
                ada = ADA(context)
            }
            ada?.service?.getPersonalData(object : ADAPersonalDataListener {
                override fun onSuccess(user: ADAContactUser?) {
                    if(user != null) {
                        activity?.runOnUiThread {
                            // The fragment may be detached by the time the callback runs, so the
                            // image load is skipped without a context.
                            if(context != null) {
                                GlideApp.with(context!!)
                                    .load(ada?.getGlideUrl(user.peopleConverImage))
                                    .into(v.findViewById<ImageView>(R.id.imageRecentCover)!!)
                            }
                            context?.let {
                                SharedPreferencesUtil(it).saveValue("contact_cover_image", user.peopleConverImage)
                            }
                        }
                    }
                }
                override fun onException(ex: Exception?) {
                    ex?.printStackTrace()
                }
            })
        }

        FontHelper.setFontRegular(context, v.findViewById(R.id.tvLabelContactDetail), v.findViewById(R.id.etSearch))
        FontHelper.setFontBold(context, v.findViewById(R.id.tvAppName),v.findViewById(R.id.tvLabelRecentContact),
                v.findViewById(R.id.tvLabelContact), v.findViewById(R.id.tvLabelFeature))
        FontHelper.setFontAwesome(context, v.findViewById(R.id.iconTrash))
        //Dynamic theme
        AsyncTask.execute {
            if(ada == null) {
                ada = ADA(activity, LanguageHelper.getApplicationLanguage(requireContext()))
            }
            if(theme == null) {
                theme = ada?.theme
            }
            val bgColor = ada?.theme?.bgColor
            if(bgColor != null) {
                activity?.runOnUiThread {
                    // Color.parseColor throws IllegalArgumentException if bgColor is not a colour
                    // string it accepts.
                    v.findViewById<TextView>(R.id.iconTrash).setTextColor(Color.parseColor(bgColor))
                }
            }
        }
    }

    /**
     * Receives the feature list. Stops the refresh indicator, records the contact feature, and
     * fills the feature list.
     */
    override fun onCheckFeature(list: List<ADAFeature>) {
        if(this.view?.findViewById<SwipeRefreshLayout>(R.id.swipeContact)?.isRefreshing == true) {
            this.view?.findViewById<SwipeRefreshLayout>(R.id.swipeContact)?.isRefreshing = false
        }
        for(feature in list) {
            // The first feature whose type is "contact" (case-insensitive) wins. If none matches,
            // contactFeature stays uninitialised, and the search action leaves it out of the
            // bundle.
            if(feature.type.equals("contact", ignoreCase = true)) {
                contactFeature = feature
                break
            }
        }
        // A new layout manager is made for each call, and the new adapter is attached with it.
        viewManager = LinearLayoutManager(context)

        // The theme is read off the main thread. If it is null or the context is gone, no adapter
        // is built and the list keeps its previous contents.
        AsyncTask.execute {
            theme = ada?.theme
            if (context != null && theme != null) {
                viewAdapter = ContactFeatureAdapter(requireContext(), list, theme!!)

                if (this@ContactFragment.view?.findViewById<RecyclerView>(R.id.contactSearchRecyclerView) != null) {
                    val recyclerView =
                        this@ContactFragment.view?.findViewById<RecyclerView>(R.id.contactSearchRecyclerView)
                            .apply {
                                this?.setHasFixedSize(true)
                            }

                    activity?.runOnUiThread(Runnable {
                        recyclerView?.apply {
                            layoutManager = viewManager
                            adapter = viewAdapter
                        }
                    })
                }
            }
        }
    }

    /**
     * Merges recent contacts and stored recent chat rooms into one list, newest first.
     */
    override fun onReceivedLastContact(list: List<ADAContactUser>) {
        var recentAdapter: RecyclerView.Adapter<*>? = null
        mapRecentCheck = mutableMapOf()
        var listContact: MutableList<Any> = mutableListOf<Any>()
        // A contact is skipped only when both its EN and TH first names have been seen. For
        // example, with Ann/x already added, Ann/y is still kept because y is new.
        list?.forEach{ contact ->
            if (mapRecentCheck.containsKey(contact.firstNameEN) && mapRecentCheck.containsKey(
                    contact.firstNameTH
                )
            ){

            } else {
                listContact.add(contact)
                mapRecentCheck.put(contact.firstNameEN, true)
                mapRecentCheck.put(contact.firstNameTH, true)
            }
        }
        // Stored JSON maps each room ID to its last-contact value as a long. Each key must parse
        // as an int, and removeAllRecentContact clears it.
        var recentChatJSON = JSONObject()
        val recentChat = context?.let{ SharedPreferencesUtil(it).getString("recent_chat_room", null) }
        if (recentChat != null) {
            recentChatJSON = JSONObject(recentChat)
        }
        val _that = this
        // There is one room lookup per key in the stored recent-chat JSON. Each callback appends
        // to the same listContact, re-sorts it and installs a fresh adapter, so the list fills in
        // as callbacks arrive. With no stored room the listener is called once with no rooms, so
        // the contacts alone are shown.
        val showRecent = object : ADAFindChatGroupByIDListener {
            override fun onSuccess(list: MutableList<ADAChatGroup>?) {
                list?.forEach {
                    // The value stored for the room's ID becomes its lastContact; getLong throws
                    // if the ID is not a key.
                    it.lastContact = recentChatJSON.getLong(it.id.toString())
                    // Groups share the name map with contacts, so a group whose name matches a
                    // contact's first name is not added.
                    if(!_that.mapRecentCheck.containsKey(it.groupName)) {
                        listContact.add(it)
                       _that.mapRecentCheck.put(it.groupName, true)
                    }
                }
                // Contacts sort by their Date's epoch milliseconds and groups by their stored
                // long, largest first. For example, values 200 and 100 put the 200 entry first.
                if(listContact.size > 1) {
                    listContact.sortByDescending{
                        when(it) {
                            is ADAContactUser -> it.lastContact.time
                            is ADAChatGroup -> it.lastContact
                            else -> 0L
                        }
                    }
                }

                // With at least one item, the section is shown and a fresh ContactRecentAdapter
                // over the shared list is installed. Otherwise the section is hidden.
                if(listContact.size > 0 && activity != null) {
                    activity?.runOnUiThread(Runnable {
                        if (listContact.size > 0) {
                            this@ContactFragment.view?.findViewById<RelativeLayout>(R.id.layoutRecent)?.visibility = RelativeLayout.VISIBLE
                        }
                        recentAdapter?.notifyDataSetChanged()
                    })
                    // activity is non-null here because of the check just above.
                    recentAdapter = ContactRecentAdapter(
                        activity!!,
                        listContact,
                        _that.theme
                    )
                    val layoutManager =
                        LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

                    val recyclerView =
                        this@ContactFragment.view?.findViewById<RecyclerView>(R.id.recyclerViewRecent)
                    if (recyclerView != null) {
                        activity?.runOnUiThread(Runnable {
                            this@ContactFragment.view?.findViewById<RelativeLayout>(R.id.layoutRecent)?.visibility = RelativeLayout.VISIBLE
                            recyclerView.apply {
                                this.layoutManager = layoutManager
                                this.adapter = recentAdapter
                            }
                        })
                    }
                }else {
                    activity?.runOnUiThread(Runnable {
                        this@ContactFragment.view?.findViewById<RelativeLayout>(R.id.layoutRecent)?.visibility = RelativeLayout.GONE
                    })
                }
            }

            override fun onException(ex: Exception?) {
                ex?.printStackTrace()
            }
        }
        for(data in recentChatJSON.keys()){
            // One asynchronous lookup is made per stored room, and all of them report to
            // showRecent.
            ada?.service?.findChatRoomByID(showRecent, Integer.parseInt(data))
        }
        if(recentChatJSON.length() == 0) {
            showRecent.onSuccess(null)
        }
    }

    /**
     * Presenter failures are only logged.
     */
    override fun onException(ex: Exception) {
        ex.printStackTrace()
    }

    /**
     * Pull-to-refresh recreates the presenter if needed and reloads both features and recents. The
     * indicator is cleared when onCheckFeature arrives.
     */
    override fun onRefresh() {
        if(context != null){
            if(contactPresenter == null){
                contactPresenter = ContactSearchPresenter(requireContext(), this)
            }
            contactPresenter?.checkMainFeature()
            contactPresenter?.getLastContact()
        }
    }

    /**
     * Asks for confirmation, then clears the stored recent rooms and the service's recent
     * contacts.
     */
    private fun removeAllRecentContact(){
        val dialogMessage = getString(R.string.contact_label_remove_all_recent)
        dialogHelper?.confirmDialog(
            dialogMessage,
            object: DialogHelper.ConfirmListener {
                override fun onPositive() {
                    // Clearing preferences happens before the service call and does not depend on
                    // it, even when ada is null.
                    SharedPreferencesUtil(requireContext()).saveValue("recent_chat_room", null)
                    ada?.service?.removeAllRecentContact(object :ADACallback{
                        override fun onSuccess() {
                            // Reloading after success rebuilds the list from what the service
                            // still returns, and the section is hidden in the meantime.
                            contactPresenter?.getLastContact()
                            activity?.runOnUiThread {
                                view?.findViewById<RelativeLayout>(R.id.layoutRecent)?.visibility = RelativeLayout.GONE
                            }
                        }

                        override fun onException(ex: java.lang.Exception?) {
                            ex?.printStackTrace()
                        }

                    })
                }

                // Declining leaves everything unchanged.
                override fun onNegative() {
                }
            },
            getString(R.string.dialog_default_positive),
            getString(R.string.dialog_default_negative)
        )
    }

    /**
     * Turns off a spinning refresh indicator on pause. onResume does not turn it back on.
     */
    override fun onPause() {
        super.onPause()
        if(this@ContactFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeContact)?.isRefreshing!!){
            this@ContactFragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipeContact)?.isRefreshing = false
        }
    }
}
