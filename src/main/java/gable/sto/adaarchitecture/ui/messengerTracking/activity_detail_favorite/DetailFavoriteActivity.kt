/*
 * Shows one favorite delivery template: sender and receiver contact details in the header, and the
 * template's tracking requests in a RecyclerView. The template id arrives as the FAVORITE_ID
 * intent extra. callApi asks DetailFavoritePresenter for the detail, and the answer comes back as
 * JSON through onGetTemplateDetail. That callback parses the data object with Jackson, fills the
 * header through setData and submits the requests to the adapter. It also keeps a sender, receiver
 * and template id copy in responseUpdateTracking, which the send button hands to
 * SendDocumentActivity. Tapping a row opens DetailPresentActivity for that request.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_favorite

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_present.DetailPresentActivity
import gable.sto.adaarchitecture.ui.messengerTracking.activity_send_document.SendDocumentActivity
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adacore.db.ADAResponseListTemplateDetail
import gable.sto.adacore.db.ADAResponseUpdateTracking
import gable.sto.adacore.db.ADAUpdateTracking
import gable.sto.adacore.db.RequestsListTracking

import org.json.JSONObject

class DetailFavoriteActivity : AppCompatActivity(), DetailFavoriteListener {
    private var detailFavoritePresenter: DetailFavoritePresenter? = null
    private var id: String? = null
    /**
     * The theme is read once, when the activity is constructed. Its bgColor and tintColor strings
     * must be parseable by Color.parseColor, or onCreate throws IllegalArgumentException.
     */
    private var theme = ADAApplication.applicationTheme
    private lateinit var favoriteTemplateDetail: ADAResponseListTemplateDetail
    private lateinit var requestsListTracking: ArrayList<RequestsListTracking>
    private lateinit var responseUpdateTracking: ADAResponseUpdateTracking
    private lateinit var adapter : DetailFavoriteAdapter

    /**
     * These empty defaults let the send button be tapped before any data has loaded, in which case
     * it forwards the default ADAResponseUpdateTracking.
     */
    init {
        favoriteTemplateDetail = ADAResponseListTemplateDetail()
        requestsListTracking = arrayListOf()
        responseUpdateTracking = ADAResponseUpdateTracking()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_favorite)
        findViewById<TextView>(R.id.abTitle).text = getString(R.string.label_send_doccument)
        findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE
        findViewById<ImageView>(R.id.abIconLeft).apply {
            setOnClickListener { onBackPressed() }
        }
        // The send button gets a filled rounded rectangle in the theme background color, with a
        // 4px stroke of the same color, and tint-colored text.
        val backgroundLeft = GradientDrawable()
        backgroundLeft.setStroke(4, Color.parseColor(theme.bgColor))
        backgroundLeft.setColor(Color.parseColor(theme.bgColor))
        backgroundLeft.cornerRadius = 10f
        findViewById<Button>(R.id.sendButton).background = backgroundLeft
        findViewById<Button>(R.id.sendButton).setTextColor(Color.parseColor(theme.tintColor))



        val backgroundHeader = GradientDrawable()
        backgroundHeader.setColor(Color.parseColor(theme.bgColor))
        findViewById<ConstraintLayout>(R.id.topConstraintLayout).background = backgroundHeader



        findViewById<RecyclerView>(R.id.recyclerViewDetail).apply {
            layoutManager = LinearLayoutManager(this@DetailFavoriteActivity, LinearLayoutManager.VERTICAL, false)
        }

        // Adapter setup
        adapter = DetailFavoriteAdapter(this) { requestsListTracking, position ->
            Intent(this, DetailPresentActivity::class.java).also {
                // This requestsListTracking is the lambda parameter, which shadows the field: it
                // is the tapped row's item, and its id becomes PRESENT_ID.
                it.putExtra("PRESENT_ID", requestsListTracking.id.toString())
                it.putExtra("PAGE_TYPE", "FAVORITE")
                startActivity(it)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewDetail).adapter = adapter


        // This is null when the extra is missing, and callApi then does nothing.
        id = intent.getStringExtra("FAVORITE_ID")

        detailFavoritePresenter = DetailFavoritePresenter(this, this)
        // Loads only when an id was passed.
        if (id != null) {
            callApi()
        }
        findViewById<Button>(R.id.sendButton).setOnClickListener {
            val intent = Intent(this, SendDocumentActivity::class.java)
            // The extra carries only what onGetTemplateDetail has set so far. The putExtra
            // overloads for objects require ADAResponseUpdateTracking to be Serializable or
            // Parcelable.
            intent.putExtra("DATA_REQUEST", responseUpdateTracking)
            intent.putExtra("TYPE_REQUEST", "NEW_REQUEST_FAVORITE")
            startActivity(intent)
        }

    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate on first start. With a valid id, the detail is
        // therefore requested both here and in onCreate. It is requested again each time the
        // screen returns to the foreground, for example after DetailPresentActivity or
        // SendDocumentActivity closes.
        callApi()
    }

    private fun callApi() {
        // Does nothing if FAVORITE_ID is missing or is not an integer string.
        id?.toIntOrNull()?.let { detailFavoritePresenter?.getFavoriteTemplateDetail(it) }
    }

    override fun onGetTemplateDetail(json: JSONObject) {
        if(json != null){
            // The screen changes only when result is present and true and a data object exists.
            // Any other response leaves it as it was. getBoolean throws JSONException if result
            // cannot be read as a boolean.
            if(json.has("result")){
                if(json.getBoolean("result")){
                    var data: JSONObject? = null
                    if(json.has("data")){
                        data = json.getJSONObject("data")
                    }
                    Log.d("POM", "Fav " + data)
                    if(json.has("pageResult")){
                        json.getJSONObject("pageResult")
                    }

                    if(data != null){
                        val mapper = jacksonObjectMapper()
                        // readValue throws on JSON it cannot map onto
                        // ADAResponseListTemplateDetail. Nothing here catches that exception, so
                        // it propagates out of the callback.
                        favoriteTemplateDetail = mapper.readValue(data.toString(), object: TypeReference<ADAResponseListTemplateDetail>(){})
                        // Only sender, receiver and template_id are copied into the tracking that
                        // the send button forwards.
                        val adaUpdateTracking = ADAUpdateTracking()
                        adaUpdateTracking.sender = favoriteTemplateDetail.sender
                        adaUpdateTracking.receiver = favoriteTemplateDetail.receiver
                        adaUpdateTracking.id = favoriteTemplateDetail.template_id
                        responseUpdateTracking.tracing = adaUpdateTracking
                        setData(favoriteTemplateDetail)
                        requestsListTracking = favoriteTemplateDetail.requests
                        // Each load replaces the adapter's whole list rather than extending it.
                        // page still rises by one on every successful load, including each reload
                        // from onResume.
                        adapter.submitList(requestsListTracking)
                        adapter.notifyDataSetChanged()
                        adapter.page = adapter.page + 1
                    }
                }
            }
        }
    }

    override fun onGetTemplateDetailException(ex: Exception?) {
    }

    /**
     * Sender fields fill the "from" views and receiver fields fill the "destination" views, with
     * each location's name and address shown in separate text views.
     */
    private fun setData(favoriteTemplateDetail: ADAResponseListTemplateDetail) {
        findViewById<TextView>(R.id.fromNameTextView).text = favoriteTemplateDetail.sender.name
        findViewById<TextView>(R.id.fromTelTextView).text = favoriteTemplateDetail.sender.phone
        findViewById<TextView>(R.id.fromLocationTextView).text =
            favoriteTemplateDetail.sender.location.name
        findViewById<TextView>(R.id.fromLocationDetailTextView).text =
            favoriteTemplateDetail.sender.location.address

        findViewById<TextView>(R.id.destinationNameTextView).text =
            favoriteTemplateDetail.receiver.name
        findViewById<TextView>(R.id.destinationTelTextView).text =
            favoriteTemplateDetail.receiver.phone
        findViewById<TextView>(R.id.destinationLocationTextView).text =
            favoriteTemplateDetail.receiver.location.name
        findViewById<TextView>(R.id.destinationLocationDetailTextView).text =
            favoriteTemplateDetail.receiver.location.address
    }
}
