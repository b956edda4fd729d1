/*
 * Shows the user's inbox messages in a list with search, multi-select, mark-as-read and delete.
 * onCreateView wires the views, then a background task reads the user theme and calls loadInbox,
 * which builds an InboxPresenter whose getInbox result arrives through onInbox. onInbox hands the
 * list to setUpListInbox, which sorts it, drops duplicate ids and installs a new InboxAdapter. The
 * adapter reports ticked rows back through selectItemCheckBox, and read or delete actions send a
 * user setting through the ADA service and reload the list on success. The detail screen returns
 * read or delete requests through onActivityResult with request codes 801 and 802.
 */
package gable.sto.adaarchitecture.ui.inbox

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.inbox.adapter.InboxAdapter
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.DimensionHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADAJSONCallback
import gable.sto.adacore.callback.ADAPersonalDataListener
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAInbox
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADATrackScreen

import java.util.ArrayList
import java.util.Collections

import org.json.JSONException
import org.json.JSONObject

/**
 * Creates a fresh presenter on each call and starts a fetch whose result comes back through
 * onInbox. It runs from the background task in onCreateView and after a read or delete succeeds,
 * and does nothing once the fragment has no context.
 */
fun InboxFragment.loadInbox() {
    if (context != null) {
        inboxPresenter = InboxPresenter(requireContext(), this as InboxListener)
        inboxPresenter?.getInbox()
    }
}

class InboxFragment : Fragment(), InboxListener {

    /**
     * Set by loadInbox or by the swipe-refresh listener; each loadInbox call replaces it.
     */
    internal var inboxPresenter: InboxPresenter? = null

    private var recyclerViewInbox: RecyclerView? = null
    var mAdapter: InboxAdapter? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    var ada: ADA? = null
    var dialog: DialogHelper? = null
    /**
     * Read from the ADA instance on the background thread in onCreateView; setUpListInbox needs it
     * to be non-null when it builds the adapter.
     */
    private var theme: ADAUserTheme? = null

    /**
     * Rows ticked in the adapter, passed in by selectItemCheckBox; null until the first tick and
     * reset to null by each onInbox.
     */
    private var selectItemList: ArrayList<ADAInbox>? = null
    /**
     * Copy of the last list given to onInbox, in the order received, because setUpListInbox then
     * sorts the original list in place.
     */
    private var allItemList: ArrayList<ADAInbox>? = null
    /**
     * Whether the adapter is in checkbox mode; toggled by the Edit label and cleared after a
     * successful read or delete.
     */
    private var isClickSelect: Boolean? = false
    private var tvNoInbox: TextView? = null
    private var tvReadInbox: TextView? = null
    private var tvDeleteInbox: TextView? = null
    private var layoutReadInbox: LinearLayout? = null
    private var layoutDeleteInbox: LinearLayout? = null
    private var layoutAlpha: LinearLayout? = null
    private var tvLabelMessages: TextView? = null
    private var tvAppName: TextView? = null
    private var tvLabelInbox: TextView? = null
    private var tvLabelInboxDetail: TextView? = null
    private var etSearchInbox: EditText? = null
    private var tvLabelEdit: TextView? = null
    private var tvLabelRead: TextView? = null

    private var icReadInbox: TextView? = null
    private var icDeleteInbox: TextView? = null
    var layoutReadDeleteInbox: LinearLayout? = null

    /**
     * Refreshes the inbox badge in MainActivity each time the screen comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).updateInboxNoti()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_inbox, container, false)

        // Uses the app's chosen language; the same instance serves tracking, the theme, cover
        // image URLs and the read and delete requests.
        ada = ADA(context, LanguageHelper.getApplicationLanguage(this.requireContext()))

        ada?.service?.trackScreenName(getString(R.string.global_tracker), ADATrackScreen.INBOX_SCREEN)

        dialog = DialogHelper(requireContext())

        val spUtil = SharedPreferencesUtil(requireContext())
        // A cover URL cached on an earlier visit is shown at once; the personal-data call below
        // replaces it and rewrites this key, and the bundled drawable is used only when nothing
        // has been cached.
        val newspaperCoverImage = spUtil.getString("inbox_cover_image", null)
        if (newspaperCoverImage != null) {
            if (ada == null) {
                ada = ADA(context)
            }

            GlideApp.with(requireContext())
                .load(ada?.getGlideUrl(newspaperCoverImage)).into(v.findViewById<ImageView>(R.id.imageRecentCoverInbox)!!)
        } else {
            v.findViewById<ImageView>(R.id.imageRecentCoverInbox)?.let { it.setImageDrawable(resources.getDrawable(R.drawable.im_inbox_cover)) }
        }

        layoutAlpha = v.findViewById(R.id.layoutAlphaInbox)
        layoutAlpha?.layoutParams?.let {
            // The alpha layout's height becomes half the value from getHeightOfScreen, in integer
            // math: 1920 gives 50 * 1920 / 100 = 960.
            var oneFifth = 50 * DimensionHelper.getHeightOfScreen((context as MainActivity)).toInt() / 100
            it.height = oneFifth
        }

        tvAppName = v.findViewById(R.id.tvAppName)
        tvLabelInbox = v.findViewById(R.id.tvLabelInbox)
        tvLabelInboxDetail = v.findViewById(R.id.tvLabelInboxDetail)
        etSearchInbox = v.findViewById(R.id.etSearchInbox)
        tvLabelMessages = v.findViewById(R.id.tvLabelMessages)
        tvLabelEdit = v.findViewById(R.id.tvLabelEdit)

        recyclerViewInbox = v.findViewById(R.id.recyclerViewInbox)
        tvNoInbox = v.findViewById(R.id.tvNoInbox)

        layoutReadDeleteInbox = v.findViewById(R.id.layoutReadDeleteInbox)
        layoutReadInbox = v.findViewById(R.id.layoutReadInbox)
        icReadInbox = v.findViewById(R.id.icReadInbox)
        tvReadInbox = v.findViewById(R.id.tvReadInbox)
        layoutDeleteInbox = v.findViewById(R.id.layoutDeleteInbox)
        icDeleteInbox = v.findViewById(R.id.icDeleteInbox)
        tvLabelRead = v.findViewById(R.id.tvLabelRead)

        // Background

        AsyncTask.execute {
            // Returns early only when both context and theme are null. This block runs on a
            // background thread; text colors are set on the main thread, and the inbox load
            // starts from here.
            if (context == null && theme == null)
                return@execute
            // theme has to be assigned before the loadInbox call below, because setUpListInbox
            // builds the adapter with theme!!.
            theme = ada?.theme
            activity?.runOnUiThread {
                // Both labels use the theme's bgColor string, which Color.parseColor turns into a
                // color int.
                tvLabelEdit?.setTextColor(Color.parseColor(theme?.bgColor))
                tvLabelRead?.setTextColor(Color.parseColor(theme?.bgColor))
            }

            loadInbox()

            // Fetches the contact data to get a newer cover image; a failure is ignored, leaving
            // the cached or default cover in place.
            ada?.service?.getPersonalData(object : ADAPersonalDataListener {
                override fun onSuccess(contact: ADAContactUser?) {
                    contact?.let { contactUser ->
                        if (context != null) {
                            // The context check skips the update once the fragment is detached,
                            // since requireContext would throw then.
                            GlideApp.with(requireContext())
                                .load(ada?.getGlideUrl(contactUser.messageConverImage))
                                .into(v.findViewById<ImageView>(R.id.imageRecentCoverInbox))
                            val spUtil = SharedPreferencesUtil(requireContext())
                            spUtil.saveValue("inbox_cover_image", contactUser.messageConverImage)
                        }
                    }
                }

                override fun onException(exception: java.lang.Exception?) {
                }
            })
        }

        // Refresh
        v.findViewById<SwipeRefreshLayout>(R.id.swipeContactInbox)!!.isRefreshing = true

        // The spinner starts on and stays on until onInbox turns it off; a pull reuses the current
        // presenter and creates one only if loadInbox has not run yet.
        v.findViewById<SwipeRefreshLayout>(R.id.swipeContactInbox)?.setOnRefreshListener {
            if (inboxPresenter == null) {
                this.inboxPresenter = InboxPresenter(requireContext(), this)
            }
            inboxPresenter?.getInbox()
        }

        etSearchInbox?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Each text change runs the adapter's filter; Filter does its matching off the
                // main thread, and the adapter's publishResults redraws once the matches are
                // ready.
                mAdapter?.filter?.filter(s)
                mAdapter?.notifyDataSetChanged()

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        etSearchInbox?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the Done action is consumed, to hide the keyboard; other actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    var imm: InputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(etSearchInbox?.windowToken, 0)

                    return true
                }
                return false
            }
        })

        // Toggles the adapter's checkbox mode and the read/delete bar together;
        // notifyDataSetChanged rebinds every row so the checkboxes appear or disappear.
        tvLabelEdit?.setOnClickListener {
            if (isClickSelect == false) {
                mAdapter?.selectItemData(true)
                isClickSelect = true
                layoutReadDeleteInbox?.visibility = View.VISIBLE
            } else {
                mAdapter?.selectItemData(false)
                isClickSelect = false
                layoutReadDeleteInbox?.visibility = View.GONE
            }

            mAdapter?.notifyDataSetChanged()
        }

        tvLabelRead?.setOnClickListener {
            // Marks every loaded message as read, not just the filtered or selected ones.
            // allItemList is non-null only after onInbox has run, so a tap before the first load
            // does nothing.
            if (allItemList == null) return@setOnClickListener
            val listID = ArrayList<Int>()
            for (i in 0 until allItemList!!.size) {
                listID.add(allItemList!![i].id)
            }
            readInbox(listID)
        }

        // These codes are drawn through the font that setFontAwesome applies to these two views
        // below.
        icReadInbox?.text = "\uf05d"
        icDeleteInbox?.text = "\uf014"


        // Marks only the ticked rows as read; with nothing ticked since the last load, a warning
        // dialog asks the user to pick a message.
        layoutReadInbox?.setOnClickListener {
            if (selectItemList != null && selectItemList!!.size > 0) {
                var listID = ArrayList<Int>()
                for (i in 0 until selectItemList!!.size) {
                    listID.add(selectItemList!![i].id)
                }
                readInbox(listID)
            } else {
                dialog?.warningDialog(requireContext().getString(R.string.inbox_label_please_select_message), object : DialogHelper.WarningListener {
                    override fun onPositive() {
                    }
                }, requireContext().getString(R.string.inbox_label_ok))
            }
        }

        // Same flow as the read action, but sends the ticked ids for removal.
        layoutDeleteInbox?.setOnClickListener {
            if (selectItemList != null && selectItemList!!.size > 0) {
                var listID = ArrayList<Int>()
                for (i in 0 until selectItemList!!.size) {
                    listID.add(selectItemList!![i].id)
                }
                deleteInbox(listID)
            } else {
                dialog?.warningDialog(requireContext().getString(R.string.inbox_label_please_select_message), object : DialogHelper.WarningListener {
                    override fun onPositive() {
                    }
                }, requireContext().getString(R.string.inbox_label_ok))
            }
        }

        // Setup font
        FontHelper.setFontBold(context, tvLabelMessages, tvNoInbox, tvReadInbox, tvDeleteInbox, tvAppName, tvLabelInbox)
        FontHelper.setFontAwesome(context, icReadInbox, icDeleteInbox)
        FontHelper.setFontRegular(context, tvLabelInboxDetail, etSearchInbox, tvLabelEdit, tvLabelRead)

        return v
    }

    /**
     * Receives the presenter's result; the list and views are updated on the main thread, and
     * nothing happens once the fragment has no context.
     */
    override fun onInbox(inboxList: List<ADAInbox>) {
        if (context != null) {
            activity?.runOnUiThread {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeContactInbox)?.let {
                    it.isRefreshing = false
                }
                allItemList = ArrayList(inboxList)
                // The new list's adapter has nothing ticked, so the selection starts empty.
                selectItemList = null
                setUpListInbox(inboxList)
            }
        }
    }

    /**
     * Shows the error message from the presenter or service in a long toast.
     */
    override fun onException(exception: java.lang.Exception) {
        Toast.makeText(context, "Error: ${exception?.message}", Toast.LENGTH_LONG).show()
    }

    /**
     * Shows the list or the empty message, then refreshes the inbox badge. A non-empty list is
     * sorted by descending date string, and of the rows sharing an id only the first after sorting
     * is kept, so ids [7, 3, 7] become [7, 3]. Each call installs a new adapter, which starts with
     * checkbox mode off and no ticks.
     */
    private fun setUpListInbox(inboxList: List<ADAInbox>?) {
        if (inboxList != null && inboxList.isNotEmpty()) {
            recyclerViewInbox?.visibility = View.VISIBLE
            tvNoInbox?.visibility = View.GONE

            // Sorts the caller's list in place and returns that same list.
            val newInboxList = this.sortArrayListByDate(inboxList)

            val finalInboxList = ArrayList<ADAInbox>()
            var idInboxList = ArrayList<Int>()
            for(inbox in newInboxList) {
                if (!idInboxList.contains(inbox.id)) {
                    idInboxList.add(inbox.id)
                    finalInboxList.add(inbox)
                }
            }

            mLayoutManager = LinearLayoutManager(context)

            recyclerViewInbox?.setHasFixedSize(true)

            recyclerViewInbox?.layoutManager = mLayoutManager
            context?.let {
                // theme must already be set by the background task in onCreateView.
                mAdapter = InboxAdapter(it, finalInboxList, this, theme!!)
            }

            recyclerViewInbox?.let { recyclerView ->
                mAdapter?.let { adapter ->
                    recyclerView.adapter = adapter
                    recyclerViewInbox?.requestLayout()

                    // A pending message in ADAApplication.messageJSON opens that message's detail
                    // screen once the list is ready; its id is compared as a string with each
                    // row's id, so {"id":"12"} opens the row with id 12. The field is cleared
                    // afterwards, matched or not, so it is handled only once.
                    if (ADAApplication.messageJSON != null) {
                        AsyncTask.execute {
                            val dataJSON = JSONObject(ADAApplication.messageJSON)
                            val messageID = if (dataJSON.has("id")) {
                                dataJSON.getString("id")
                            } else {
                                null
                            }
                            if (messageID != null) {
                                val inbox = finalInboxList.firstOrNull {
                                    it.id.toString() == messageID
                                }
                                if (inbox != null) {
                                    // Go to detail page
                                    val newFragment = InboxDetailFragment.newInstance()
                                    val args = Bundle()
                                    args.putSerializable("inbox", inbox)
                                    newFragment.arguments = args
                                    // Request codes 801 and 802 are the ones onActivityResult
                                    // checks for read and delete results.
                                    newFragment.setTargetFragment(this@InboxFragment, 801)
                                    newFragment.setTargetFragment(this@InboxFragment, 802)
                                    (context as MainActivity).addFragment(newFragment)
                                }
                            }
                            ADAApplication.messageJSON = null
                        }
                    }
                }
            }

            (activity as MainActivity).updateInboxNoti()
        } else {
            // An empty list shows the no-inbox text in place of the RecyclerView.
            recyclerViewInbox?.visibility = View.GONE
            tvNoInbox?.visibility = View.VISIBLE
        }
        mAdapter?.notifyDataSetChanged()
        (context as MainActivity).updateInboxNoti()
    }

    /**
     * Orders by date string, descending: date2.compareTo(date1) puts "b" before "a". The
     * comparison is lexicographic, so it follows time order only when the strings sort that way.
     */
    private fun sortArrayListByDate(inboxList: List<ADAInbox>): List<ADAInbox> {
        Collections.sort(inboxList) { o1, o2 ->
            var date1 = ""
            var date2 = ""
            try {
                date1 = o1.date as String
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            try {
                date2 = o2.date as String
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            date2.compareTo(date1)
        }
        return inboxList
    }


    /**
     * Receives the adapter's own selection list object, so the read and delete actions see every
     * tick made in that adapter.
     */
    fun selectItemCheckBox(selectInboxList: ArrayList<ADAInbox>) {
        this.selectItemList = selectInboxList
    }


    /**
     * Handles the detail screen's result: code 801 carries ids under readDetail to mark as read,
     * 802 carries ids under deleteDetail to remove; other codes or a result that is not OK do
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 801 && resultCode == Activity.RESULT_OK) {
            readInbox(data?.getSerializableExtra("readDetail") as ArrayList<Int>?)
        }
        if (requestCode == 802 && resultCode == Activity.RESULT_OK) {
            deleteInbox(data?.getSerializableExtra("deleteDetail") as ArrayList<Int>?)
        }
    }

    /**
     * Sends one user-setting key per id, so ids [4, 9] become
     * {"inbox-read-4":true,"inbox-read-9":true}, with a loading dialog shown until the service
     * answers. On success it refreshes the badge, reloads the list through loadInbox and leaves
     * checkbox mode; on failure it shows a toast and the list stays as it was.
     */
    private fun readInbox(listID: ArrayList<Int>?) {
        (context as Activity).runOnUiThread {
            val jsonObject = JSONObject()
            for (i in listID!!) {
                jsonObject.put("inbox-read-$i", true)
            }
            dialog?.loadingDialog()
            Log.d("Lumi", "readInbox: $jsonObject")
            ada?.service?.sendUserSetting(jsonObject, object : ADAJSONCallback {
                override fun onSuccess(settingJSON: JSONObject?) {
                    Log.d("Lumi", "onSuccess: " + settingJSON)
                    dialog?.dismissDialog()
                    (activity as MainActivity).updateInboxNoti()
                    this@InboxFragment.loadInbox()
                    layoutReadDeleteInbox?.visibility = View.GONE
                    isClickSelect = false
                    mAdapter?.notifyDataSetChanged()

                }

                override fun onException(exception: Exception?) {
                    Log.d("Lumi", "onException: " + exception)
                    exception?.printStackTrace()
                    dialog?.dismissDialog()
                    Toast.makeText(context, "Cannot update : ${exception?.localizedMessage ?: ""}", Toast.LENGTH_LONG)
                        .show()
                }
            })
        }
    }

    /**
     * Same flow as readInbox, with keys of the form inbox-remove-<id>, so id 4 sends
     * {"inbox-remove-4":true}.
     */
    private fun deleteInbox(listID: ArrayList<Int>?) {
        (context as Activity).runOnUiThread {
            val jsonObject = JSONObject()
            for (i in listID!!) {
                jsonObject.put("inbox-remove-$i", true)
            }
            dialog?.loadingDialog()
            Log.d("Lumi", "deleteInbox: $jsonObject")
            ada?.service?.sendUserSetting(jsonObject, object : ADAJSONCallback {
                override fun onSuccess(settingJSON: JSONObject?) {
                    dialog?.dismissDialog()
                    (activity as MainActivity).updateInboxNoti()
                    // As in readInbox, the list reloads only after the server confirms the removal.
                    this@InboxFragment.loadInbox()
                    layoutReadDeleteInbox?.visibility = View.GONE
                    isClickSelect = false
                    mAdapter?.notifyDataSetChanged()
                }

                override fun onException(exception: Exception?) {
                    dialog?.dismissDialog()
                    Toast.makeText(context, "Cannot delete : ${exception?.localizedMessage ?: ""}", Toast.LENGTH_LONG)
                        .show()
                    exception?.printStackTrace()
                }
            })
        }
    }

    companion object {
        fun newInstance(): InboxFragment = InboxFragment()
    }
}
