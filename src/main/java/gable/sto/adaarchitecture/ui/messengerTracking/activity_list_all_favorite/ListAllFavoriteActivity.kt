/*
 * Shows the user's favorite templates in a vertical list and lets them pick several and remove
 * them from favorites. On create, MessengerTrackingPresenter is asked for page 0. The reply
 * reaches onGetListFavoriteTemplate, which parses the data array with Jackson and passes it to
 * ListAllFavoriteAdapter. Edit puts the adapter into selection mode, and each tap rebuilds
 * request.templates from the items' isSelected flags. Delete asks for confirmation, then sends
 * request through UnFavoritePresenter, and onUnFavorite reloads the list and leaves selection mode
 * through initEvent.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_list_all_favorite

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_favorite.DetailFavoriteActivity
import gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking.MessengerTrackingListener
import gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking.MessengerTrackingPresenter
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adacore.db.ADAListFavoriteTemplate
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.db.RequestListTracking
import gable.sto.adacore.db.RequestUnFavorite

import org.json.JSONObject

class ListAllFavoriteActivity : AppCompatActivity(), MessengerTrackingListener, UnFavoriteListener {

    private lateinit var adapter: ListAllFavoriteAdapter
    private var theme: ADAUserTheme = ADAApplication.applicationTheme
    private var messengerTrackingPresenter: MessengerTrackingPresenter? = null
    private var requestListTracking = RequestListTracking()
    /**
     * Last parsed list. The adapter is given this same list, so the isSelected flags it toggles
     * are read back from here when the ids are collected.
     */
    private var dataTracking: List<ADAListFavoriteTemplate> = ArrayList()
    /**
     * Page size sent with every fetch. callListFavorite always asks for page 0 with this size.
     */
    private var pageSize = 10
    private var unFavoritePresenter: UnFavoritePresenter? = null
    /**
     * Holds the template ids picked in selection mode. It is sent as is to UnFavoritePresenter and
     * reset to an empty list by initEvent.
     */
    private var request = RequestUnFavorite()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_all_favorite)
        findViewById<TextView>(R.id.abTitle).text = getString(R.string.all_favorite)
        findViewById<ImageView>(R.id.abIconLeftImageView).setOnClickListener { this.onBackPressed() }
        // Enters selection mode: Done and Delete replace Edit, and every row is rebound so
        // checkboxes appear and taps toggle selection instead of opening details.
        findViewById<TextView>(R.id.abIconEditTextView).setOnClickListener {
            findViewById<TextView>(R.id.abIconDoneTextView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.abIconDeleteTextView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.abIconEditTextView).visibility = View.GONE
            adapter.flag = true
            adapter.notifyDataSetChanged()

        }
        findViewById<TextView>(R.id.abIconDeleteTextView).setOnClickListener {
            // The confirmation dialog only appears when at least one id is collected. With a null
            // or empty list, tapping Delete does nothing.
            if(request.templates!=null) {
                if (request.templates!!.isNotEmpty()) {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(
                        resources.getString(
                            R.string.txt_delete_favorite
                        )
                    ).setCancelable(false).setPositiveButton(
                        resources.getString(
                            R.string.label_room_reservation_o365_confirm
                        )
                    ) { _, _ ->
                        unFavoritePresenter = UnFavoritePresenter(this, this)
                        unFavoritePresenter?.unFavorite(request)
                    }.setNegativeButton(resources.getString(R.string.label_cancel_send_picture)) { dialog, _ -> dialog.cancel() }
                    val dialog = builder.create()
                    dialog.setTitle(
                        resources.getString(
                            R.string.title_delete_favorite
                        )
                    )
                    dialog.show()
                }
            }

        }
        // Done leaves selection mode without deleting anything and drops the collected ids.
        findViewById<TextView>(R.id.abIconDoneTextView).setOnClickListener {
            initEvent()
        }

        callListFavorite()
        findViewById<RecyclerView>(R.id.listAllFavoriteRecyclerView).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The third argument is the adapter's flag at tap time, so true means the tap happened in
        // selection mode.
        adapter = ListAllFavoriteAdapter(this) { data, _, checked ->

            // In edit mode collect the selected template ids, otherwise open the detail screen
            if (checked) {
                // The id list is rebuilt from scratch on every toggle, so it always mirrors the
                // isSelected flags. For example, selecting ids 4 and 7 and then unselecting 4
                // leaves [7].
                request.templates = ArrayList()
                dataTracking.forEach {
                    if (it.isSelected) {
                        request.templates?.add(
                            it.template_id
                        )
                    }

                }
            } else {
                val myIntent = Intent(this, DetailFavoriteActivity::class.java)
                // The id is sent as a string under FAVORITE_ID, so the receiving screen has to
                // read it as a string extra.
                myIntent.putExtra("FAVORITE_ID", data.template_id.toString())
                startActivity(myIntent)
            }

        }
        findViewById<RecyclerView>(R.id.listAllFavoriteRecyclerView).adapter = adapter

    }

    /**
     * Leaves selection mode: restores the Edit action, empties the pending id list and rebinds the
     * rows so their checkboxes hide.
     */
    private fun initEvent() {
        findViewById<TextView>(R.id.abIconDoneTextView).visibility = View.GONE
        findViewById<TextView>(R.id.abIconDeleteTextView).visibility = View.GONE
        findViewById<TextView>(R.id.abIconEditTextView).visibility = View.VISIBLE
        request.templates = ArrayList<Int>()
        adapter.flag = false
        adapter.notifyDataSetChanged()
    }

    /**
     * Always fetches the first page and replaces what is shown. It is used both at startup and
     * after a delete.
     */
    private fun callListFavorite(){
        messengerTrackingPresenter = MessengerTrackingPresenter(this, this)
        requestListTracking.page = 0
        requestListTracking.pageSize = pageSize
        messengerTrackingPresenter?.getListFavoriteTemplate(requestListTracking)
    }

    override fun onRequestGetTrackingException(ex: Exception?) {
        TODO("Not yet implemented")

    }

    override fun onRequestGetTracking(json: JSONObject) {
        TODO("Not yet implemented")
    }

    override fun onGetListFavoriteTemplateException(ex: Exception?) {

    }

    /**
     * The list is replaced only when result is true and a data array is present, otherwise the
     * current rows stay. For example, a reply with result true and a two-item data array replaces
     * the list with those two templates.
     */
    override fun onGetListFavoriteTemplate(json: JSONObject) {
        if (json != null) {
            if (json.has("result")) {
                if (json.getBoolean("result")) {
                    val data_template = if (json.has("data")) json.getJSONArray("data") else null
                    val page_result = if (json.has("pageResult")) json.getJSONObject("pageResult") else null
                    if (data_template != null) {
                        val mapper = jacksonObjectMapper()
                        val users: MutableList<ADAListFavoriteTemplate> =
                            mapper.readValue(data_template.toString(), object :
                                TypeReference<MutableList<ADAListFavoriteTemplate>>() {})
                        // Keeping the parsed list in dataTracking lets the adapter's selection and
                        // the id collection work on the same objects.
                        dataTracking = users
                        adapter.submitList(dataTracking)
                        adapter.notifyDataSetChanged()
                        adapter.page = adapter.page + 1
                    }
                }
            }
        }
    }

    /**
     * The reply's content is not inspected: any answer reloads the list from page 0 and leaves
     * selection mode.
     */
    override fun onUnFavorite(json: JSONObject?) {
        callListFavorite()
        initEvent()
    }


    override fun onUnFavoriteException(ex: Exception?) {
    }
}
