/*
 * Shows the detail of one tracked delivery and lets the user update, cancel or rate it. onCreate
 * reads the user theme on a background thread, then on the main thread styles the rating button,
 * reads the "PRESENT_ID" and "PAGE_TYPE" extras, requests the detail and wires the buttons. A
 * DetailPresentPresenter fetches the data and reports back through the DetailPresentListener
 * callbacks. A successful detail response is parsed into trackingDetail, which setData, setStatus
 * and setProgressBar render and the click handlers read later. Cancel and rating requests also go
 * through the presenter, and a rating reply triggers a fresh detail request.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_present

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.messengerTracking.activity_send_document.SendDocumentActivity
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADARequestCancelTracking
import gable.sto.adacore.db.ADARequestUpdateRating
import gable.sto.adacore.db.ADAResponseUpdateTracking
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.PathUtils

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_detail_present.*

import org.json.JSONObject

/**
 * Acts as its own DetailPresentListener, so every presenter it creates calls back into the
 * on...Request methods below.
 */
class DetailPresentActivity : AppCompatActivity(),DetailPresentListener{

    /**
     * Created in onCreate. It supplies the theme, CLIENT_CODE and the Glide URL wrapper that
     * setData and setSignature use for image loads.
     */
    private var ada : ADA?=null
    /**
     * Replaced by a new instance on every callApi and on each rating save. dialogCancel sends its
     * request only when one exists.
     */
    private var detailPresentPresenter : DetailPresentPresenter?=null
    /**
     * Set inside the runOnUiThread block of onCreate, so it is still null if onResume runs before
     * that block.
     */
    private var id : String?=null
    /**
     * Whole-star value last reported by ratingBar's listener, sent as task_rating when the rating
     * is saved.
     */
    var rating : Int =0
    private var theme : ADAUserTheme?=null
    /**
     * Starts as a default instance and is replaced by each successful detail response. The update,
     * cancel and rating handlers read whichever instance is current at click time.
     */
    private var trackingDetail : ADAResponseUpdateTracking= ADAResponseUpdateTracking()
    /**
     * One instance is reused for every cancel, with id and remark overwritten just before each
     * send.
     */
    private val requestCancelTracking : ADARequestCancelTracking = ADARequestCancelTracking()
    /**
     * "PRESENT" or "FAVORITE" decides the TYPE_REQUEST extra. A missing extra becomes the text
     * "null" through the string template and matches neither.
     */
    private var pageType : String = ""
    /**
     * Reused for every save, with its three fields overwritten each time.
     */
    private val updateRating = ADARequestUpdateRating()
    /**
     * setData uses index 0 when scheduled_send contains 12:00 and index 1 otherwise.
     */
    private val scheduleTimes : Array<String> = arrayOf("9.00-12.00","13.00-16.00")
    /**
     * Filled in onCreate, once resources can be read. setData's send_flag mapping indexes it in
     * the order S, R, B.
     */
    private var sendFlags : Array<String> = arrayOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_present)

        sendFlags = arrayOf(resources.getString(R.string.txt_send_flag_s),resources.getString(R.string.txt_send_flag_r),resources.getString(R.string.txt_send_flag_b))

        abTitle.text = getString(R.string.label_detail_doccument)
        abIconRight.visibility = View.GONE
        abIconLeft.setOnClickListener {
            onBackPressed()
        }

        ada = ADA(this,LanguageHelper.getApplicationLanguage(this))
        // The theme read runs on a background thread, and all view work that depends on it is
        // posted back through runOnUiThread.
        AsyncTask.execute {

            ADAApplication.applicationTheme = ada!!.theme

            //set Color Button
            theme =ada!!.theme
            // Only the theme is read off the main thread; views may be touched only on it.
            runOnUiThread {
            val gradientDrawable = GradientDrawable()
            // Stroke and fill both use the theme bgColor, so the border matches the fill.
            // Color.parseColor throws for a null or unparseable value.
            gradientDrawable.setStroke(4, Color.parseColor(theme?.bgColor))
            gradientDrawable.setColor(Color.parseColor(theme?.bgColor))
            gradientDrawable.cornerRadius = 10.0f

            saveRatingButton.background = gradientDrawable
            saveRatingButton.setTextColor(Color.parseColor(theme?.tintColor))

            // Extras are read only here, after the theme load has finished.
            id = intent?.getStringExtra("PRESENT_ID")
            pageType = "${intent?.getStringExtra("PAGE_TYPE")}"

            // When onResume has already run, its callApi found id null and skipped, so this call
            // performs the first load.
            callApi()

            saveUpdateButton.setOnClickListener {
                val intent = Intent(this,SendDocumentActivity::class.java)
                // Passes the current trackingDetail whole. If the button is pressed before the
                // first load finishes, this is still the default instance.
                intent.putExtra("DATA_REQUEST",trackingDetail as Serializable?)

                // Any other pageType, including "null", starts SendDocumentActivity without a
                // TYPE_REQUEST extra.
                if(pageType == "PRESENT"){
                    intent.putExtra("TYPE_REQUEST","UPDATE_PRESENT")
                }else if(pageType == "FAVORITE"){
                    intent.putExtra("TYPE_REQUEST","UPDATE_FAVORITE")
                }

                startActivity(intent)
            }

            cancelButton.setOnClickListener {
                // Uses the top-level parcel_status, whereas setStatus and setProgressBar read
                // tracing.parcel_status. Statuses below 4 open the cancel dialog; 4 and above show
                // the notice that cancelling is not possible.
                if(trackingDetail.parcel_status < 4){
                    dialogCancel()
                }else{
                    dialogUnable()
                }

            }

            saveRatingButton.setOnClickListener {

                Log.d("",""+rating)

                // task_id comes from the last loaded detail. rating comes from the bar's listener
                // rather than a fresh read of the bar.
                updateRating.task_id = trackingDetail.task.task_id
                updateRating.task_rating = rating
                updateRating.remark = editTextRemark.text.toString()

                // A new presenter is created per save, and its reply arrives in
                // onUpdateRatingRequest.
                detailPresentPresenter = DetailPresentPresenter(this,this)
                detailPresentPresenter!!.updateRatingRequest(updateRating)

            }

            // toInt drops fractions, so 3.5 stars is saved as 3. The listener also fires when
            // setData sets the bar for status 6, which copies task_rating into rating.
            ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener{ratingBar, mratig, fromuser ->
                rating = mratig.toInt()
            }
            }

        }

    }

    override fun onResume() {
        super.onResume()
        callApi()
    }

    private fun callApi(){
        // Each call creates a new presenter, and replies from earlier ones still reach this
        // activity's callbacks.
        detailPresentPresenter = DetailPresentPresenter(this,this)
        // The id comes from the "PRESENT_ID" extra as a string. A missing or non-numeric id skips
        // the request entirely.
        id?.toIntOrNull()?.let { detailPresentPresenter!!.getTrackingDetail(it) }

    }

    private fun dialogUnable(){
        // Informational only. The Confirm button just closes the dialog, and nothing is sent.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(this.resources.getString(R.string.txt_unable_cancel))
            .setCancelable(false)
            .setPositiveButton("Confirm"){dialog, i -> dialog.cancel() }

        val alert = builder.create()
        alert.setTitle(this.resources.getString(R.string.title_unable_cancel))

        alert.show()

    }

    private fun dialogCancel(){
        // Custom layout with its own OK and cancel views. Because setCancelable is false, the
        // dialog closes only through those views.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_cancel_tracking)
        dialog.setCancelable(false)

        val okTextView = dialog.findViewById<TextView>(R.id.okTextView)
        val cancelTextView = dialog.findViewById<TextView>(R.id.cancelTextView)
        val remarkEditText = dialog.findViewById<EditText>(R.id.remarkEditText)

        // findViewById returns null when the layout lacks a view, so each listener is attached
        // only if its view exists.
        if(okTextView != null){
            okTextView.setOnClickListener {
                if(remarkEditText != null){
                    Log.d("",""+remarkEditText.text)
                    // The request carries the screen's PRESENT_ID as a number and the typed
                    // remark, which may be empty.
                    requestCancelTracking.id = id!!.toInt()
                    requestCancelTracking.remark = remarkEditText.text.toString()
                    // The request goes only through a presenter already created by callApi. The
                    // dialog closes either way.
                    if (detailPresentPresenter != null) detailPresentPresenter!!.cancelTrackingRequest(requestCancelTracking)
                    dialog.cancel()

                }
            }
        }

        if (cancelTextView != null) {
            cancelTextView.setOnClickListener {
                dialog.cancel()
            }
        }

        dialog.show()

    }

    /**
     * Only a response with result true and a data object changes anything. Otherwise the screen
     * keeps its previous content.
     */
    override fun onRequestGetDetail(json: JSONObject) {

        if(json!=null && json.has("result") && json.getBoolean("result")) {
            val data = if(json.has("data")) json.getJSONObject("data") else null
            val page = if(json.has("pageResult")) json.getJSONObject("pageResult") else null

            if(data!=null){

                val mapper = jacksonObjectMapper()

                Log.d("POM","data "+data)

                // Jackson maps the data object onto ADAResponseUpdateTracking, and the result
                // replaces the field, so later clicks use this instance.
                trackingDetail = mapper.readValue<ADAResponseUpdateTracking>(
                    data.toString(),
                    object : TypeReference<ADAResponseUpdateTracking>() {})

                Log.d("POM","trackingDetail "+trackingDetail)

                setData(trackingDetail)

            }
        }

    }

    @SuppressLint("SetTextI18n")
    private fun setData(trackingDetail : ADAResponseUpdateTracking){

        // The favourite glyph and theme tint are applied only when is_favorite is true, and
        // nothing resets them when it is false.
        if(trackingDetail.tracing.is_favorite){
            favoriteImageView.text = "\uf004"
            favoriteImageView.setTextColor(ColorStateList.valueOf(Color.parseColor(theme?.bgColor)))
        }

        codeTextView.text = trackingDetail.tracing.tracking_code
        fromNameTextView.text = trackingDetail.tracing.sender.name
        fromTelTextView.text = trackingDetail.tracing.sender.phone
        fromLocationTextView.text = trackingDetail.tracing.sender.location.name
        fromDesLocationTextView.text = trackingDetail.tracing.sender.location.address
        destinationNameTextView.text = trackingDetail.tracing.receiver.name
        destinationTelTextView.text = trackingDetail.tracing.receiver.phone
        destinationLocationTextView.text = trackingDetail.tracing.receiver.location.name
        destinationDesLocationTextView.text = trackingDetail.tracing.receiver.location.address
        noteDesLocationTextView.text = trackingDetail.tracing.remark

        nameTextView.text = trackingDetail.messenger.full_name
        phoneNoTextView.text = trackingDetail.messenger.phone

        if(trackingDetail.tracing.scheduled_send != null){

            // Any string containing 12:00 picks the morning slot. A time of 12:00:00.0 therefore
            // shows the date followed by 9.00-12.00, and every other time shows 13.00-16.00.
            val scheduledTimeSend = if(trackingDetail.tracing.scheduled_send.contains("12:00")){
                scheduleTimes[0]
            }else{
                scheduleTimes[1]
            }

            // scheduled_send must match this pattern, or SimpleDateFormat.parse throws
            // ParseException.
            val sf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0", Locale.US)
            val sf2 = SimpleDateFormat("dd MMM yyyy", Locale.US)

            scheduleDateTimeTextView.text = sf2.format(sf.parse(trackingDetail.tracing.scheduled_send))+" "+scheduledTimeSend

            Log.d("scheduled_send ",trackingDetail.tracing.scheduled_send)

        }else {
            scheduleDateTimeTextView.text = "-"
        }

        // When url_image is null, nothing is loaded and profile_imageView keeps whatever the
        // layout gave it.
        if(trackingDetail.messenger.url_image != null){
            val url  = PathUtils.BASE_URL +"view/"+ ada?.CLIENT_CODE +"/tracking/"+trackingDetail.messenger.url_image
            Glide.with(this).load(ada?.getGlideUrl(url)).into(profile_imageView)
        }

        // Status 5 shows an editable rating. Status 6 shows the saved task_rating read-only and
        // hides the remark and save button. Other statuses leave both cards unchanged.
        if(trackingDetail.parcel_status ==5){
            cardViewRating.visibility = View.VISIBLE
            cardViewSignature.visibility = View.VISIBLE
            setSignature(trackingDetail)
        }
        else if(trackingDetail.parcel_status ==6){
            cardViewRating.visibility = View.VISIBLE
            cardViewSignature.visibility = View.VISIBLE
            setSignature(trackingDetail)
            ratingBar.rating = trackingDetail.task.task_rating.toFloat()
            ratingBar.isEnabled = false
            editTextRemark.visibility = View.GONE
            saveRatingButton.visibility = View.GONE
        }

        if(trackingDetail.can_update){
            saveUpdateButton.visibility = View.VISIBLE
        }else{
            saveUpdateButton.visibility = View.GONE
        }

        // Cancel is hidden for statuses 5, 6 and 8 and shown for all others. This is separate from
        // the below-4 check that picks the dialog on click.
        if(trackingDetail.parcel_status == 5||trackingDetail.parcel_status == 8 || trackingDetail.parcel_status == 6){
            cancelButton.visibility = View.GONE
        }else{
            cancelButton.visibility = View.VISIBLE
        }

        // R and B select indexes 1 and 2. S and any other or missing flag fall back to index 0.
        when(trackingDetail.tracing.send_flag){
            "R"->{
                sendFlagDescTextView.text = sendFlags[1]
            }"B"->{
                sendFlagDescTextView.text = sendFlags[2]
            }"S"->{
                sendFlagDescTextView.text = sendFlags[0]
            }else->{
                sendFlagDescTextView.text = sendFlags[0]
            }
        }

        // Must run after the field is set, because setStatus reads trackingDetail from the field
        // rather than from this parameter.
        setStatus()
    }

    private fun setSignature(trackingDetail : ADAResponseUpdateTracking){
        // With no signature, the whole signature block is hidden. Otherwise the image loads, and
        // tapping it hands the URL to an app that handles a VIEW intent.
        if(trackingDetail.task.signature != null) {
            val signatureUrl =
                PathUtils.BASE_URL + "view/" + ada?.CLIENT_CODE + "/signature/" + trackingDetail.task.signature
            Glide.with(this).load(ada?.getGlideUrl(signatureUrl)).into(signatureImageView)

            signatureImageView.setOnClickListener {
                Log.d("POM", "Signature Clicked " + signatureUrl)
                val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(signatureUrl))
                startActivity(viewIntent)
            }
        }else{
            signatureConstraintLayout.visibility = View.GONE
        }
    }

    //set processbar
    private fun setProgressBar(progress : Int){
        // Colour comes from tracing.parcel_status and fill level from progress. An unknown status
        // keeps the current progressDrawable and sets dot to null, which clears the coloured dots.
        val dot : Drawable?
        when(trackingDetail.tracing.parcel_status) {
            1 -> {
                progressBar.progressDrawable = getDrawable(R.drawable.progress_draft)
                dot = getDrawable(R.drawable.ic_dot_start_draft)
            }
            2 -> {
                progressBar.progressDrawable = getDrawable(R.drawable.progress_pick_up)
                dot = getDrawable(R.drawable.ic_dot_start_pickup)
            }
            3 -> {
                progressBar.progressDrawable = getDrawable(R.drawable.progress_print_label)
                dot = getDrawable(R.drawable.ic_dot_start_print_label)
            }
            4 -> {
                progressBar.progressDrawable = getDrawable(R.drawable.progress_assign_job)
                dot = getDrawable(R.drawable.ic_dot_start_assign_job)
            }
            5 -> {
                progressBar.progressDrawable = getDrawable(R.drawable.progress_complete)
                dot = getDrawable(R.drawable.ic_dot_start_complete)
            }
            6 -> {
                progressBar.progressDrawable = getDrawable(R.drawable.progress_complete)
                dot = getDrawable(R.drawable.ic_dot_start_complete)
            }
            7 -> {
                progressBar.progressDrawable = getDrawable(R.drawable.progress_pending)
                dot = getDrawable(R.drawable.ic_dot_start_pending)
            }
            8 -> {
                progressBar.progressDrawable = getDrawable(R.drawable.progress_canceled)
                dot = getDrawable(R.drawable.ic_dot_start_canceled)
                // Status 8 has no middle step, and setStatus also hides the middle text.
                dotMidImageView.visibility = View.GONE
            }else -> {
                dot = null
            }
        }
        // 25 colours only the start dot, 50 and 75 colour the start and middle, and 100 colours
        // all three. Any other value changes no dots.
        when (progress) {
            25 -> {

                dotStartImageView.setImageDrawable(dot)
                dotMidImageView.setImageDrawable(getDrawable(R.drawable.ic_dot_start_defult))
                dotEndImageView.setImageDrawable(getDrawable(R.drawable.ic_dot_start_defult))
            }

            50 -> {
                dotStartImageView.setImageDrawable(dot)
                dotMidImageView.setImageDrawable(dot)
                dotEndImageView.setImageDrawable(getDrawable(R.drawable.ic_dot_start_defult))
            }

            75 -> {
                dotStartImageView.setImageDrawable(dot)
                dotMidImageView.setImageDrawable(dot)
                dotEndImageView.setImageDrawable(getDrawable(R.drawable.ic_dot_start_defult))
            }

            100 -> {
                dotStartImageView.setImageDrawable(dot)
                dotMidImageView.setImageDrawable(dot)
                dotEndImageView.setImageDrawable(dot)
            }

        }

    }

    //set status
    @SuppressLint("SetTextI18n")
    private fun setStatus(){
        val wait = getString(R.string.txt_wait_msg)

        // sendFlag holds the status after the current one; for example, status 2 gives 3.
        val sendFlag = trackingDetail.tracing.parcel_status +1

        when {
            // Statuses below 5 show the current, next and following steps. Status 2 shows Pickup,
            // then the wait text plus Print Label, then Assign Job at 25%. Status 4 is special:
            // its next is 5, so it shows Assign Job, the delivery label and Complete at 75%.
            trackingDetail.tracing.parcel_status < 5 -> {
                //STEP 1

                dotStartTextView.text = checkStatusText(trackingDetail.tracing.parcel_status)
                if(sendFlag == 5){
                    dotMidTextView.text = getString(R.string.status_delivery)
                    dotEndTextView.text =checkStatusText(sendFlag)
                    progressBar.progress = 75
                    setProgressBar(75)
                }
                else {
                    dotMidTextView.text = wait + checkStatusText(sendFlag)
                    dotEndTextView.text = checkStatusText(trackingDetail.tracing.parcel_status + 2)
                    progressBar.progress = 25
                    setProgressBar(25)
                }
            }
            // Cancelled parcels go straight from Draft to Canceled with the bar full.
            trackingDetail.tracing.parcel_status == 8 -> {
                dotStartTextView.text = getString(R.string.status_Draft)
                dotMidTextView.visibility = View.GONE
                dotMidImageView.visibility = View.GONE
                dotEndTextView.text = getString(R.string.status_Canceled)
                progressBar.progress = 100
                setProgressBar(100)
            }
            // Pending sits between Assign Job and Complete at half progress.
            trackingDetail.tracing.parcel_status == 7 -> {
                dotStartTextView.text = getString(R.string.status_Assign_Job)
                dotMidTextView.text = checkStatusText(trackingDetail.tracing.parcel_status)
                dotEndTextView.text = getString(R.string.status_Complete)
                progressBar.progress = 50
                setProgressBar(50)
            }
            // Status 6 gets its end label, reviewed, through checkStatusText.
            trackingDetail.tracing.parcel_status == 6 -> {
                dotStartTextView.text = getString(R.string.status_Assign_Job)
                dotMidTextView.text = getString(R.string.status_Complete)
                dotEndTextView.text = checkStatusText(trackingDetail.tracing.parcel_status)
                progressBar.progress = 100
                setProgressBar(100)
            }
            else -> {
                // Reached for status 5 and for values above 8. Status 5 shows Complete, then
                // waiting for review, then reviewed at 50%. Above 8, the start label is null and
                // shows as empty.
                dotStartTextView.text = checkStatusText(trackingDetail.tracing.parcel_status)
                dotMidTextView.text = wait + getString(R.string.status_review)
                dotEndTextView.text = getString(R.string.status_reviewed)
                progressBar.progress = 50
                setProgressBar(50)
            }
        }
    }

    /**
     * Maps statuses 1 to 8 to their labels. Anything else returns null, which a TextView shows as
     * empty text.
     */
    private fun checkStatusText(parcelStatus: Int): CharSequence? {
        return when(parcelStatus){
            1->{
                getText(R.string.status_Draft)
            }
            2->{
                getText(R.string.status_Pickup)
            }
            3->{
                getText(R.string.status_Print_Label)
            }
            4->{
                getText(R.string.status_Assign_Job)
            }
            5->{
                getText(R.string.status_Complete)
            }
            6->{
                getText(R.string.status_reviewed)
            }
            7->{
                getText(R.string.status_Pending)
            }
            8->{
                getText(R.string.status_Canceled)
            }else->{
                null
            }

        }
    }


    /**
     * Failures are ignored, and the screen keeps whatever it showed before.
     */
    override fun onRequestGetDetailException(ex: Exception?) {

    }

    /**
     * The reply's content is not read. Any response reaching here shows the success dialog, whose
     * OK leaves the screen through onBackPressed.
     */
    override fun onCancelTrackingRequest(json: JSONObject) {
        val dialog = androidx.appcompat.app.AlertDialog.Builder(this)
        dialog.setTitle(getString(R.string.title_cancel_success))
        dialog.setCancelable(false)
        dialog.setPositiveButton(getString(R.string.inbox_label_ok)) { d: DialogInterface?, which: Int ->

            onBackPressed()

        }

        val alertDialog: androidx.appcompat.app.AlertDialog = dialog.create()
        alertDialog.show()

    }

    /**
     * Errors are ignored. The cancel dialog is already closed and the screen stays unchanged.
     */
    override fun onCancelTrackingRequestException(ex: java.lang.Exception?) {

    }

    /**
     * Whatever the result, the detail is requested again, so the rating card reflects the state
     * the server now returns.
     */
    override fun onUpdateRatingRequest(json: JSONObject) {

        if(json!=null) {
            if(json.has("result")){
                json.getBoolean("result")
            }

            callApi()

        }


    }

    /**
     * Errors are ignored, and the entered rating and remark stay on screen.
     */
    override fun onUpdateRatingRequestException(ex: java.lang.Exception?) {}
}
