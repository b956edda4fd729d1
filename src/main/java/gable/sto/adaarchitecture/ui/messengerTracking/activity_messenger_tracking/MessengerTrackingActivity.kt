/*
 * Shows a messenger tracking screen that combines favorite templates and recent tracking requests
 * in one RecyclerView. Each onResume creates a presenter and requests recent tracking.
 * onRequestGetTracking stores the parsed list in dataTracking and then asks for favorite
 * templates. onGetListFavoriteTemplate stores those, rebuilds the shared list through
 * setDataForResponse and refreshes the adapter. The adapter's click callback turns event names
 * into navigation to detail, list-all or send screens, while dataAvailable remembers whether any
 * response had rows so the empty-state view is shown only while nothing has arrived.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.google.android.material.floatingactionbutton.FloatingActionButton

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_favorite.DetailFavoriteActivity
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_present.DetailPresentActivity
import gable.sto.adaarchitecture.ui.messengerTracking.activity_list_all_favorite.ListAllFavoriteActivity
import gable.sto.adaarchitecture.ui.messengerTracking.activity_list_all_present.ListAllPresentActivity
import gable.sto.adaarchitecture.ui.messengerTracking.activity_send_document.SendDocumentActivity
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adacore.db.ADAListFavoriteTemplate
import gable.sto.adacore.db.ADAListTracking
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.db.ListDataTracking
import gable.sto.adacore.db.ListTrackingItem
import gable.sto.adacore.db.RequestListTracking

import org.json.JSONArray
import org.json.JSONObject

class MessengerTrackingActivity : AppCompatActivity(), MessengerTrackingListener {
    /**
     * Created anew in every callApi, so each resume sends its requests through a fresh presenter.
     */
    private var messengerTrackingPresenter: MessengerTrackingPresenter? = null
    private var theme: ADAUserTheme? = null
    /**
     * The same request object is used for both the tracking and the favorite call, and callApi
     * sets recent to 1 before each tracking call.
     */
    private var requestListTracking = RequestListTracking()
    /**
     * Holds the latest tracking and favorite lists between the two chained callbacks until
     * setDataForResponse flattens it into list.
     */
    private var dataTracking = ListDataTracking()
    private lateinit var adapter: MessengerTrackingAdapter
    /**
     * The same instance is passed to the adapter and is only cleared and refilled in place, never
     * reassigned.
     */
    private var list = ArrayList<ListTrackingItem>()
    /**
     * Becomes true once any tracking or favorite response has at least one row and then stays true
     * until onCreate runs again.
     */
    private var dataAvailable = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messenger_tracking)
        dataAvailable = false

        // The action bar title comes from the launching intent and is null when the extra is
        // absent.
        val pageName = intent.getStringExtra("PAGE_NAME")
        theme = ADAApplication.applicationTheme

        findViewById<TextView>(R.id.abTitle).text = pageName
        // The right icon opens the full list of present requests.
        findViewById<ImageView>(R.id.abIconRight).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.abIconRight).apply {
            this.setOnClickListener {
                startActivity(Intent(this@MessengerTrackingActivity, ListAllPresentActivity::class.java))
            }
        }

        findViewById<ImageView>(R.id.abIconLeft).apply {
            this.setOnClickListener {
                onBackPressed()
            }
        }

        // Set Border Button
        val gradient = GradientDrawable()
        // Stroke and fill use the same theme colour, so the 4 px border blends into a solid button
        // with 10 px rounded corners.
        gradient.setStroke(4, Color.parseColor(theme?.bgColor))
        gradient.setColor(Color.parseColor(theme?.bgColor))
        gradient.cornerRadius = 10F
        findViewById<Button>(R.id.sendButton).background = gradient
        findViewById<Button>(R.id.sendButton).setTextColor(Color.parseColor(theme?.tintColor))
        // setEvent gives the fab and the send button the same new-request action.
        setEvent()

        findViewById<FloatingActionButton>(R.id.fab).backgroundTintList = ColorStateList.valueOf(Color.parseColor(theme?.bgColor))
        findViewById<RecyclerView>(R.id.trackingRecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // theme!! throws if the application theme is null. The id is passed as an Int for
        // favorites but as a String for present items, so each detail screen must read the
        // matching type; event names not listed here are ignored.
        adapter = MessengerTrackingAdapter(this, list, theme!!) { type, id ->
            when(type) {
                "FAVORITE_DETAIL" -> {
                    val intent = Intent(this@MessengerTrackingActivity, DetailFavoriteActivity::class.java)
                    intent.putExtra("FAVORITE_ID", id)
                    intent.putExtra("PAGE_TYPE", "FAVORITE")
                    this@MessengerTrackingActivity.startActivity(intent)
                }

                "PRESENT_DETAIL" -> {
                    val intent = Intent(this@MessengerTrackingActivity, DetailPresentActivity::class.java)
                    intent.putExtra("PRESENT_ID", id.toString())
                    intent.putExtra("PAGE_TYPE", "PRESENT")
                    this@MessengerTrackingActivity.startActivity(intent)
                }

                "SEE_ALL_PRESENT" -> {
                    val intent = Intent(this@MessengerTrackingActivity, ListAllPresentActivity::class.java)
                    this@MessengerTrackingActivity.startActivity(intent)
                }


                "SEE_ALL_FAVORITE" -> {
                    val intent = Intent(this@MessengerTrackingActivity, ListAllFavoriteActivity::class.java)
                    this@MessengerTrackingActivity.startActivity(intent)
                }
            }
        }
        findViewById<RecyclerView>(R.id.trackingRecyclerView).adapter = adapter
    }

    /**
     * Adds one item with id 0; because onOptionsItemSelected returns false, selecting it is not
     * consumed by this activity.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(0, 0, 0, "Show All Request")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    /**
     * Running from onResume refreshes both lists whenever the screen returns to the foreground,
     * for example after SendDocumentActivity closes.
     */
    private fun callApi() {
        messengerTrackingPresenter = MessengerTrackingPresenter(this, this)
        requestListTracking.recent = 1
        messengerTrackingPresenter?.getListTracking(requestListTracking)
    }

    override fun onResume() {
        super.onResume()
        callApi()
    }

    private fun setEvent() {
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            val intent = Intent(this@MessengerTrackingActivity, SendDocumentActivity::class.java)
            intent.putExtra("TYPE_REQUEST", "NEW_REQUEST")
            startActivity(intent)
        }

        findViewById<Button>(R.id.sendButton).setOnClickListener {
            val intent = Intent(this@MessengerTrackingActivity, SendDocumentActivity::class.java)
            intent.putExtra("TYPE_REQUEST", "NEW_REQUEST")
            startActivity(intent)
        }
    }

    /**
     * First of the two chained callbacks. A successful response with data is parsed, and only then
     * are favorite templates requested. A false or missing result still requests favorites, so
     * they can show without tracking data. A success without a data key issues no favorite request
     * and hides the fab unless earlier data was seen.
     */
    override fun onRequestGetTracking(response: JSONObject) {
        if(response != null) {
            if(response.has("result") && response.getBoolean("result") ) {
                var data: JSONArray? = null
                if(response.has("data"))
                    data = response.getJSONArray("data")

                if(response.has("pageResult"))
                    response.getJSONObject("pageResult")

                if(data != null) {
                    // The OR keeps the flag set: an earlier 3-row response followed by one with 0
                    // rows leaves it true.
                    dataAvailable = dataAvailable || data.length() > 0
                    findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.emptyConstraintLayout).visibility = View.GONE

                    val mapper = jacksonObjectMapper()
                    // Jackson infers the element type from the declared ArrayList<ADAListTracking>
                    // and throws if an element cannot be mapped.
                    val obj: ArrayList<ADAListTracking> = mapper.readValue(data.toString())

                    this.dataTracking.listTracking = obj
                    // Favorites are fetched only after the tracking list is stored, so the later
                    // rebuild sees both lists.
                    messengerTrackingPresenter?.getListFavoriteTemplate(requestListTracking)
                }
                else {
                    if(!dataAvailable)
                        findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
                }
            }
            else {
                messengerTrackingPresenter?.getListFavoriteTemplate(requestListTracking)
            }
        }
        else {
            // A null response hides the fab, and shows the empty view only if no earlier response
            // had rows.
            findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE

            if(!dataAvailable)
                findViewById<ConstraintLayout>(R.id.emptyConstraintLayout).visibility = View.VISIBLE
        }
    }

    override fun onRequestGetTrackingException(ex: Exception?) {
    }

    /**
     * Second callback, which stores the favorites, rebuilds the row list and refreshes the
     * adapter. When result is false, the rows are rebuilt from whatever dataTracking already
     * holds, such as tracking from the first callback plus favorites kept from an earlier resume.
     */
    override fun onGetListFavoriteTemplate(response: JSONObject) {
        val mapper = jacksonObjectMapper()

        if(response != null) {
            if(response.has("result") && response.getBoolean("result") ) {
                var data: JSONArray? = null
                if(response.has("data"))
                    data = response.getJSONArray("data")

                if(response.has("pageResult"))
                    response.getJSONObject("pageResult")

                if(data != null) {
                    dataAvailable = dataAvailable || data.length() > 0
                    findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.emptyConstraintLayout).visibility = View.GONE

                    val obj: ArrayList<ADAListFavoriteTemplate> = mapper.readValue(data.toString())

                    this.dataTracking.listFavoriteTemplate = obj

                    setDataForResponse(dataTracking)
                    adapter.notifyDataSetChanged()
                }
                else {
                    // Without a data key the fab is hidden and the displayed rows are left as they
                    // were.
                    findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
                }
            }
            else {
                setDataForResponse(dataTracking)
                adapter.notifyDataSetChanged()
            }
        }
        else {
            findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE

            if(!dataAvailable)
                findViewById<ConstraintLayout>(R.id.emptyConstraintLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Flattens dataTracking into adapter rows. When favorites are non-empty it adds one
     * ON_FAVORITE row carrying the whole favorite list. When tracking is non-empty it adds a TITLE
     * row and then one ON_PRESENT row per tracking entry. For example, 2 favorites and 3 entries
     * give 1 + 1 + 3 = 5 rows, and no favorites with 3 entries gives 4.
     */
    private fun setDataForResponse(response: ListDataTracking) {
        // Clearing first stops repeated responses from appending duplicate rows to the shared
        // list.
        this.list.clear()

        if(response.listFavoriteTemplate != null && response.listFavoriteTemplate?.size!! > 0)
            this.list.add(ListTrackingItem("ON_FAVORITE", false, null, response.listFavoriteTemplate as ArrayList<ADAListFavoriteTemplate>?))

        if(response.listTracking != null && response.listTracking?.size!! > 0) {
            // 1. Add Title
            this.list.add(ListTrackingItem("TITLE", true, null, response.listFavoriteTemplate as ArrayList<ADAListFavoriteTemplate>?))
            // 2. Add Present ListData
            response.listTracking!!.forEach {
                this.list.add(ListTrackingItem("ON_PRESENT", false, it, null))
            }
        }
    }

    override fun onGetListFavoriteTemplateException(ex: Exception?) {
        // Nothing
    }
}
