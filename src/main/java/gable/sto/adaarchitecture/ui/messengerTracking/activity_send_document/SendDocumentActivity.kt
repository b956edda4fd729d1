/*
 * Collects the sender and receiver details, map locations, remark, schedule slot and toggles for a
 * document-delivery tracking request, then submits it to SendDocumentPresenter as a new request or
 * an update. onCreate reads TYPE_REQUEST and, for every type except NEW_REQUEST, a serialized
 * ADAResponseUpdateTracking. initData pre-fills the form from it, and setEvent then wires the
 * listeners. ProfilePresenter loads the logged-in user into contactUser through onProfile, which
 * fills that user's side of the form. Locations come back from WebViewLocationActivity as JSON in
 * onActivityResult. The presenter callbacks show success or error dialogs, and calPage then leaves
 * the screen according to requestType.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_send_document

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.google.android.material.textfield.TextInputLayout
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking.MessengerTrackingActivity
import gable.sto.adaarchitecture.ui.profile.ProfileListener
import gable.sto.adaarchitecture.ui.profile.ProfilePresenter
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADALocation
import gable.sto.adacore.db.ADARequestAddTracking
import gable.sto.adacore.db.ADARequestLocation
import gable.sto.adacore.db.ADAResponseUpdateTracking
import gable.sto.adacore.db.RequestTracking
import gable.sto.adacore.db.ResponseNewRequest
import gable.sto.adacore.utils.ADALanguage
import gable.sto.adacore.utils.PathUtils
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_send_document.*
import org.json.JSONObject

/**
 * Implements both listener interfaces so that SendDocumentPresenter and ProfilePresenter, each
 * built with this activity as context and listener, report their results back here.
 */
class SendDocumentActivity : AppCompatActivity(), SendDocumentListener, ProfileListener {
    /**
     * Stays null until the first save click, which builds a new presenter on every click.
     */
    private var sendDocumentPresenter: SendDocumentPresenter? = null
    private var dialogHelper: DialogHelper? = null
    /**
     * Holds the date last chosen in the DatePickerDialog and starts at the current moment.
     * initData shows scheduled_send in dateTextView without copying it here, so the picker opens
     * on this value, not on the shown date.
     */
    private var cal = Calendar.getInstance()
    /**
     * Its bgColor and tintColor strings go through Color.parseColor throughout, so they must be
     * colour strings that method accepts.
     */
    private var theme = ADAApplication.applicationTheme
    /**
     * Stays a default ADAContactUser until onProfile receives a non-null user. Anything read from
     * it before then, such as the map URL query or the name fill in initData, sees the defaults.
     */
    private var contactUser = ADAContactUser()
    /**
     * A single request object that is built up in steps. send_flag is set in onCreate, initData or
     * the flag dialog, and every other field is written on save. The same instance is reused if
     * save is pressed again after an error.
     */
    private var requestAddTracking = ADARequestAddTracking()
    private var profilePresenter : ProfilePresenter? = null
    /**
     * Mirrors the favourite card. Only the card's click listener and initData in update flows
     * change it.
     */
    private var isFavorite = false
    /**
     * Set only from the return-parcel switcher and sent as has_return_pacel on save.
     */
    private var hasReturnPacel = false
    /**
     * Starts true, which matches the on-state notification colours that onCreate applies for new
     * requests.
     */
    private var isNotifyWhenUpdate = true
    /**
     * Starts false and becomes true on the first save click. Until then the name and phone
     * watchers stay silent, so a fresh form shows no errors while the user is typing.
     */
    private var firstInPage = false
    /**
     * The last location decoded from the map result. setDataLocation copies it into senderLocation
     * or receiverLocation.
     */
    private var location: ADALocation? = null
    private var ada: ADA? = null
    /**
     * Passed to the map screen as defaultData and updated field by field in setDataLocation. In
     * flows that call initData, it is the same object as requestData.tracing.sender.location, so
     * edits also change requestData.
     */
    private var senderLocation = ADARequestLocation()
    private var receiverLocation = ADARequestLocation()
    /**
     * Expected values are "NEW_REQUEST", "NEW_REQUEST_FAVORITE", "UPDATE_FAVORITE" and
     * "UPDATE_PRESENT". A missing extra becomes the string "null" through toString, and that
     * string falls into the else branches of the later when blocks.
     */
    private var requestType = ""
    /**
     * Left as an empty default for NEW_REQUEST. The other flows replace it from the DATA_REQUEST
     * extra before initData reads tracing.
     */
    private var requestData = ADAResponseUpdateTracking()
    /**
     * The two delivery slots. On save, index 0 becomes the hour "12:00" and any other slot becomes
     * "16:00". initData maps back by checking whether scheduled_send contains "12:00".
     */
    private val scheduleTimes = arrayOf("9.00-12.00", "13.00-16.00")
    /**
     * Localized labels, filled in onCreate in the order S, R, B. Index 0, 1 and 2 line up with the
     * one-letter codes that the flag dialog and initData use.
     */
    private var sendFlags = arrayOf<String>()
    /**
     * Written only by the checkbox listeners, as "sender" or "receiver". On save, it decides which
     * side gets contactUser's userID and userGroup. While it is null, neither side gets them from
     * the profile.
     */
    private var flagSetUserId:String? = null

    /**
     * Selects the branch in validate. FROM_LOCATION is used for both the location fields and the
     * free-text location detail fields.
     */
    enum class ValidateType {
        FULL_NAME,
        PHONE_NUMBER,
        FROM_LOCATION,
        REMARK
    }

    /**
     * The order of steps matters. requestData must be loaded before initData dereferences tracing.
     * setEvent runs last so that the setText and setChecked calls in initData neither trigger
     * validation nor fire the checkbox listeners that clear fields. The profile request starts
     * before initData, but its result arrives separately in onProfile.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_document)

        dialogHelper = DialogHelper(this)

        abTitle.text = getString(R.string.label_send_doccument)
        abIconRight.visibility = View.GONE
        abIconLeft.setOnClickListener { onBackPressed() }

        sendFlags = arrayOf(resources.getString(R.string.txt_send_flag_s), resources.getString(R.string.txt_send_flag_r), resources.getString(R.string.txt_send_flag_b))

        fromCheckBox.buttonTintList = ColorStateList.valueOf(Color.parseColor(theme.bgColor))
        destinationCheckBox.buttonTintList = ColorStateList.valueOf(Color.parseColor(theme.bgColor))
        switcher.thumbTintList = ColorStateList.valueOf(Color.parseColor(theme.bgColor))
        switcher.trackTintList = ColorStateList.valueOf(Color.parseColor(theme.bgColor))
        dateTimeSwitcher.thumbTintList = ColorStateList.valueOf(Color.parseColor(theme.bgColor))
        dateTimeSwitcher.trackTintList = ColorStateList.valueOf(Color.parseColor(theme.bgColor))
        // The switcher is checked and hidden, so the user cannot turn it off. Save therefore takes
        // the scheduled_send branch, and whether a time is attached depends on
        // dateConstraintLayout being enabled.
        dateTimeSwitcher.isChecked = true
        dateTimeSwitcher.visibility = View.GONE

        val shape = GradientDrawable()
        shape.apply {
            setStroke(4, Color.parseColor(theme.bgColor))
            setColor(Color.parseColor(theme.bgColor))
            cornerRadius = 10F
        }
        saveButton.background = shape
        saveButton.setTextColor(Color.parseColor(theme.tintColor))

        // Defaults shown for a new request: today's date in the same "dd MMM yyyy" pattern that
        // save parses back, and the first time slot.
        val sdf = SimpleDateFormat("dd MMM yyyy", Locale.US)
        dateTextView.text = sdf.format(Date()).toString()
        timeTextView.text = scheduleTimes[0]
        descriptionTextView.setTextColor(Color.parseColor(theme.bgColor))
        descriptionTextView.visibility = View.GONE

        // Both location text fields are hidden. setDataLocation still writes the chosen place into
        // them, and their watchers still validate.
        fromLocationTextInputEditText.visibility = View.GONE
        destinationLocationTextInputEditText.visibility = View.GONE

         // getStringExtra can return null. toString turns that into "null", which is neither
         // "NEW_REQUEST" nor any other known type.
         requestType = intent.getStringExtra("TYPE_REQUEST").toString()

        // Every type except NEW_REQUEST expects an ADAResponseUpdateTracking under DATA_REQUEST.
        // The cast is unchecked at compile time and is evaluated here, before initData uses the
        // data.
        if(requestType != "NEW_REQUEST"){
            requestData = intent.getSerializableExtra("DATA_REQUEST") as ADAResponseUpdateTracking
        }

        // getProfile runs asynchronously from this method's point of view. Its result reaches
        // onProfile, which may run after setEvent has attached the checkbox listeners.
        profilePresenter = ProfilePresenter(this, this)
        profilePresenter?.getProfile()

        // Picks the initial visuals and pre-fill per flow. NEW_REQUEST skips initData and keeps an
        // empty form apart from the profile fill. The other three types pre-fill from
        // requestData.tracing.
        when(requestType){
            "NEW_REQUEST" -> {
                notificationImageView.setTextColor(ColorStateList.valueOf(Color.parseColor(theme.tintColor)))
                notificationCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(theme.bgColor)))
                // The flag sent to the server is a one-letter code ("S", "R", "B"). The TextView
                // shows the localized label instead. Here "S" is paired with sendFlags[0], the
                // label from txt_send_flag_s.
                requestAddTracking.send_flag = "S"
                sendFlagTextView.text = sendFlags[0]
            }
            "NEW_REQUEST_FAVORITE" -> {
                // The favourite card is drawn in its on-state for a request made from a favourite.
                // initData, called with this flow, skips copying is_favorite and
                // notify_when_update, so both flags keep their field defaults.
                favoriteImageView.text = "\uf08a"
                favoriteImageView.setTextColor(resources.getColor(R.color.white))
                favoriteCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(theme.bgColor)))

                notificationImageView.setTextColor(ColorStateList.valueOf(Color.parseColor(theme.tintColor)))
                notificationCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(theme.bgColor)))
                initData("NEW_REQUEST_FAVORITE")
            }
            "UPDATE_FAVORITE" -> {
                // Both update flows only retitle the screen here. initData sets their toggles from
                // the stored request.
                abTitle.text = getString(R.string.label_modify_doccument)
                initData("UPDATE_FAVORITE")
            }
            "UPDATE_PRESENT" -> {
                abTitle.text = getString(R.string.label_modify_doccument)
                initData("UPDATE_PRESENT")
            }
        }

        setEvent()
    }

    /**
     * Copies the stored request into the form and sets which controls can be edited. It requires
     * requestData.tracing, with its sender, receiver and their locations, to be non-null. Editable
     * state is applied in passes that overwrite each other: first by flow, then by which side
     * carries a user_id. The last pass decides.
     */
    private fun initData(flowType: String) {

        fromNameTextInputEditText.setText(requestData.tracing.sender.name)
        fromPhoneNoTextInputEditText.setText(requestData.tracing.sender.phone)
        fromLocationTextInputEditText.setText(requestData.tracing.sender.location.name)
        fromDesLocationTextInputEditText.setText(requestData.tracing.sender.location_detail)

        destinationNameTextInputEditText.setText(requestData.tracing.receiver.name)
        destinationPhoneNoTextInputEditText.setText(requestData.tracing.receiver.phone)
        destinationLocationTextInputEditText.setText(requestData.tracing.receiver.location.name)
        destinationDesLocationTextInputEditText.setText(requestData.tracing.receiver.location_detail)

        // These are assignments by reference, not copies. Map picks later change the location
        // objects inside requestData.tracing.
        senderLocation = requestData.tracing.sender.location
        receiverLocation = requestData.tracing.receiver.location

        destinationMarkTextInputEditText.setText(requestData.tracing.remark)

        // Only update flows copy the stored favourite and notification flags. A new request built
        // from a favourite disables the favourite row, so that toggle cannot be changed there.
        if(flowType != "NEW_REQUEST_FAVORITE") {
            isFavorite = requestData.tracing.is_favorite
            if (requestData.tracing.is_favorite) {
                favoriteImageView.text = "\uf08a"
                favoriteImageView.setTextColor(resources.getColor(R.color.white))
                favoriteCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(theme.bgColor)))
            } else {
                favoriteImageView.text = "\uf004"
                favoriteImageView.setTextColor(resources.getColor(R.color.txt_gray))
                favoriteCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(theme.tintColor)))
            }
            isNotifyWhenUpdate = requestData.tracing.notify_when_update
            if (requestData.tracing.notify_when_update) {
                notificationImageView.text = "\uf0a2"
                notificationImageView.setTextColor(resources.getColor(R.color.white))
                notificationCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(theme.bgColor)))
            } else {
                notificationImageView.text = "\uf0f3"
                notificationImageView.setTextColor(resources.getColor(R.color.txt_gray))
                notificationCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(theme.tintColor)))
            }
            // A null stored flag falls back to "S". The label set here is replaced by the
            // send_flag mapping further down.
            requestAddTracking.send_flag = requestData.tracing.send_flag ?: "S"
            sendFlagTextView.text = sendFlags[0]
        }else {
            favConstraintLayout.isEnabled = false
        }

        // scheduled_send is expected as "yyyy-MM-dd HH:mm:ss.0". For example, a value ending in
        // "16:00:00.0" does not contain "12:00", so it selects slot "13.00-16.00". Any other
        // format makes parse throw ParseException.
        if(requestData.tracing.scheduled_send != null) {

            val scheduledSend: String = requestData.tracing.scheduled_send as String
            if(scheduledSend.contains("12:00")) {
                timeTextView.text = scheduleTimes[0]
            }else{
                timeTextView.text = scheduleTimes[1]
            }
            timeConstraintLayout.isEnabled = true
            dateTimeSwitcher.isChecked = true

            // Reformats the stored timestamp to "dd MMM yyyy", the pattern used by
            // updateDateInView and by the save-time parser.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0", Locale.US)
            val outputFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)
            val outputText: String = outputFormat.format(inputFormat.parse(requestData.tracing.scheduled_send as String) as Date)
            dateTextView.text = outputText

            Log.d("scheduled_send ", requestData.tracing.scheduled_send as String)
        }

        Log.d("POM", flowType)
        // Update flows keep every field editable at this point. initData is called with only three
        // flow values, so the else branch runs only for NEW_REQUEST_FAVORITE. It locks names,
        // phones, locations and both checkboxes before the user_id pass below re-enables some of
        // them.
        if(flowType == "UPDATE_PRESENT" || flowType == "UPDATE_FAVORITE") {

        }else{

            fromNameTextInputEditText.isEnabled = false
            fromPhoneNoTextInputEditText.isEnabled = false
            fromLocationTextInputEditText.isEnabled = false

            destinationNameTextInputEditText.isEnabled = false
            destinationPhoneNoTextInputEditText.isEnabled = false
            destinationLocationTextInputEditText.isEnabled = false

            fromCheckBox.isEnabled = false
            destinationCheckBox.isEnabled = false
        }

        // Maps the stored one-letter code to its localized label. Null or unknown codes show the
        // "S" label, which matches the fallback applied to send_flag above.
        when (requestData.tracing.send_flag) {
            "S" -> {
                sendFlagTextView.text = sendFlags[0]
            }
            "R" -> {
                sendFlagTextView.text = sendFlags[1]
            }
            "B" -> {
                sendFlagTextView.text = sendFlags[2]
            }
            else -> {
                sendFlagTextView.text = sendFlags[0]
            }
        }
        // The side that already has a user_id gets its checkbox checked and its name and phone
        // locked, while the other side stays editable. Because setEvent has not run yet, these
        // setChecked calls do not fire the listeners or change flagSetUserId.
        if(requestData.tracing.sender.user_id != null ){
            fromCheckBox.isChecked = true
            destinationCheckBox.isChecked = false

            if(requestType == "NEW_REQUEST_FAVORITE" || flowType == "UPDATE_FAVORITE" || flowType == "UPDATE_PRESENT") {
                fromNameTextInputEditText.isEnabled = false
                fromPhoneNoTextInputEditText.isEnabled = false

                destinationNameTextInputEditText.isEnabled = true
                destinationPhoneNoTextInputEditText.isEnabled = true
            }
        }else if(requestData.tracing.receiver.user_id != null) {
            fromCheckBox.isChecked = false
            destinationCheckBox.isChecked = true

            if(requestType == "NEW_REQUEST_FAVORITE" || flowType == "UPDATE_FAVORITE" || flowType == "UPDATE_PRESENT") {
                fromNameTextInputEditText.isEnabled = true
                fromPhoneNoTextInputEditText.isEnabled = true

                destinationNameTextInputEditText.isEnabled = false
                destinationPhoneNoTextInputEditText.isEnabled = false
            }
        }else if(requestData.tracing.sender.user_id == null && requestData.tracing.receiver.user_id == null) {
            // When neither side has a user_id, both checkboxes become selectable and the sender
            // side is filled from contactUser. If the profile has not arrived yet, that fill uses
            // the default contactUser, and onProfile fills the sender side again once it has the
            // user.
            fromCheckBox.isEnabled = true
            destinationCheckBox.isEnabled = true

            fromCheckBox.isChecked = true
            destinationCheckBox.isChecked = false
            setNameAndPhoneNo("sender",contactUser)

            if(requestType == "NEW_REQUEST_FAVORITE" || flowType == "UPDATE_FAVORITE" || flowType == "UPDATE_PRESENT") {
                fromNameTextInputEditText.isEnabled = false
                fromPhoneNoTextInputEditText.isEnabled = false

                destinationNameTextInputEditText.isEnabled = true
                destinationPhoneNoTextInputEditText.isEnabled = true
            }
        }

    }

    /**
     * Attaches every listener. It runs after initData, so only user actions and later programmatic
     * changes, such as onProfile and setDataLocation, trigger them.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setEvent(){

        // The target string travels to the map screen as fieldType. setDataLocation expects it
        // back as targetName in the result JSON and uses it to route the result to the right side.
        fromLocationTextInputEditText.setOnClickListener {
            openMap(senderLocation, "sender")
        }

        destinationLocationTextInputEditText.setOnClickListener {
            openMap(receiverLocation,"receiver" )
        }

        // The name and phone watchers validate only after the first save attempt. The location and
        // remark watchers further down validate on every change.
        fromNameTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                if (firstInPage) {
                    validate(fromNameTextInputEditText.text.toString(), fromNameTextInputLayout, ValidateType.FULL_NAME)
                }
            }
        })

        fromPhoneNoTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                if (firstInPage) {
                    validate(fromPhoneNoTextInputEditText.text.toString(), fromPhoneNoTextInputLayout, ValidateType.PHONE_NUMBER)
                }
            }
        })

        // Also triggered when setDataLocation writes a picked place, which clears this field's
        // error once the text is non-empty.
        fromLocationTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                validate(fromLocationTextInputEditText.text.toString(), fromLocationTextInputLayout, ValidateType.FROM_LOCATION)

            }
        })

        destinationNameTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                if (firstInPage) {
                    validate(destinationNameTextInputEditText.text.toString(), destinationNameTextInputLayout, ValidateType.FULL_NAME)
                }
            }
        })

        destinationPhoneNoTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                if (firstInPage) {
                    validate(destinationPhoneNoTextInputEditText.text.toString(), destinationPhoneNoTextInputLayout, ValidateType.PHONE_NUMBER)
                }
            }
        })

        destinationLocationTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                validate(destinationLocationTextInputEditText.text.toString(), destinationLocationTextInputLayout, ValidateType.FROM_LOCATION)

            }
        })

        destinationMarkTextInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {

                validate(destinationMarkTextInputEditText.text.toString(), destinationMarkTextInputLayout, ValidateType.REMARK)

            }
        })

        // Acts only on becoming checked, which makes the two boxes mutually exclusive. It disables
        // itself so the user cannot uncheck it directly. Checking the other box is the only way to
        // switch sides. Unchecking the destination box at the end does nothing in that box's
        // listener, because the listener ignores false.
        fromCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                flagSetUserId = "sender"
                fromNameTextInputEditText.isEnabled = false
                fromPhoneNoTextInputEditText.isEnabled = false

                destinationNameTextInputEditText.isEnabled = true
                destinationPhoneNoTextInputEditText.isEnabled = true

                // Switching sides wipes the other side's name and phone. After the first save, the
                // name and phone watchers then show their empty-field errors.
                destinationPhoneNoTextInputEditText.setText("")
                destinationNameTextInputEditText.setText("")

                fromCheckBox.isEnabled = false
                destinationCheckBox.isEnabled = true

                setNameAndPhoneNo("sender", contactUser)

                destinationCheckBox.isChecked = false

            }
        }

        // Mirror of the sender listener. It marks the receiver as the profile user, clears and
        // unlocks the sender's name and phone, and fills the receiver fields from contactUser.
        destinationCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                flagSetUserId = "receiver"

                destinationNameTextInputEditText.isEnabled = false
                destinationPhoneNoTextInputEditText.isEnabled = false

                fromNameTextInputEditText.isEnabled = true
                fromPhoneNoTextInputEditText.isEnabled = true

                fromNameTextInputEditText.setText("")
                fromPhoneNoTextInputEditText.setText("")

                fromCheckBox.isEnabled = true
                destinationCheckBox.isEnabled = false

                setNameAndPhoneNo("receiver", contactUser)

                fromCheckBox.isChecked = false
            }
        }

        // Only this switcher sets hasReturnPacel, so the flag starts false even when editing a
        // stored request.
        switcher.setOnCheckedChangeListener { _, isChecked ->
            hasReturnPacel = isChecked
        }

        // Enables or disables the date and time rows together. Save attaches a time only while
        // dateConstraintLayout is enabled.
        dateTimeSwitcher.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                dateConstraintLayout.isEnabled = true
                timeConstraintLayout.isEnabled = true
            }else{
                dateConstraintLayout.isEnabled = false
                timeConstraintLayout.isEnabled = false
            }
        }

        dateConstraintLayout.setOnClickListener {
            setDate()
        }

        timeConstraintLayout.setOnClickListener {
            setTime()
        }

        // Shows the localized labels, then turns the tapped index into a code. For example,
        // tapping index 1 sets send_flag to "R" and shows sendFlags[1].
        sendFlagConstraintLayout.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.txt_send_flag))
            builder.setItems(sendFlags) { dialog, which ->
                dialog.dismiss()
                // The label assigned here is immediately replaced by the code in the when below,
                // since each of the three indices has a branch.
                requestAddTracking.send_flag = sendFlags[which]
                when (which) {
                    0 -> {
                        requestAddTracking.send_flag = "S"
                    }
                    1 -> {
                        requestAddTracking.send_flag = "R"
                    }
                    2 -> {
                        requestAddTracking.send_flag = "B"
                    }
                }
                sendFlagTextView.text = sendFlags[which]
            }
            builder.show()

        }

        // Toggles between the on-state (white glyph on bgColor) and the off-state (grey glyph on
        // tintColor). The same colour pairs are used in initData.
        favConstraintLayout.setOnClickListener {
           if(isFavorite) {
               isFavorite = false
               favoriteImageView.text = "\uf004"
               favoriteImageView.setTextColor(resources.getColor(R.color.txt_gray))
               favoriteCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(theme.tintColor)))
           }else{
               isFavorite = true
               favoriteImageView.text = "\uf08a"
               favoriteImageView.setTextColor(resources.getColor(R.color.white))
               favoriteCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(theme.bgColor)))
           }
        }

        // Same two-state toggle as favourite, applied to isNotifyWhenUpdate.
        notiConstraintLayout.setOnClickListener {
            if(isNotifyWhenUpdate) {
                isNotifyWhenUpdate = false
                notificationImageView.text = "\uf0f3"
                notificationImageView.setTextColor(resources.getColor(R.color.txt_gray))
                notificationCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(theme.tintColor)))
            }else{
                isNotifyWhenUpdate = true
                notificationImageView.text = "\uf0a2"
                notificationImageView.setTextColor(resources.getColor(R.color.white))
                notificationCardView.setCardBackgroundColor(ColorStateList.valueOf(Color.parseColor(theme.bgColor)))
            }
        }

        // Setting firstInPage first turns on live validation for name and phone from now on. The
        // submit gate tests only emptiness for the seven fields. validate is called just for empty
        // fields, to show their error, and its format rules do not block submission here.
        saveButton.setOnClickListener {
            firstInPage = true
            var check = true
            // Each field is checked independently, so every empty field gets its error on the same
            // click instead of stopping at the first one.
            if(fromNameTextInputEditText.text.toString().isNotEmpty()) {

            } else {
                validate(fromNameTextInputEditText.text.toString(), fromNameTextInputLayout, ValidateType.FULL_NAME)
                check = false
            }
            if(fromPhoneNoTextInputEditText.text.toString().isNotEmpty()) {

            } else {
                validate(fromPhoneNoTextInputEditText.text.toString(), fromPhoneNoTextInputLayout, ValidateType.PHONE_NUMBER)
                check = false
            }
            if(fromDesLocationTextInputEditText.text.toString().isNotEmpty()) {

            } else {
                validate(fromDesLocationTextInputEditText.text.toString(), fromDesLocationTextInputLayout, ValidateType.FROM_LOCATION)
                check = false
            }
            if(destinationNameTextInputEditText.text.toString().isNotEmpty()) {

            } else {
                validate(destinationNameTextInputEditText.text.toString(), destinationNameTextInputLayout, ValidateType.FULL_NAME)
                check = false
            }
            if(destinationPhoneNoTextInputEditText.text.toString().isNotEmpty()) {

            } else {
                validate(destinationPhoneNoTextInputEditText.text.toString(), destinationPhoneNoTextInputLayout, ValidateType.PHONE_NUMBER)
                check = false
            }
            if(destinationDesLocationTextInputEditText.text.toString().isNotEmpty()) {

            } else {
                validate(destinationDesLocationTextInputEditText.text.toString(), destinationDesLocationTextInputLayout, ValidateType.FROM_LOCATION)
                check = false
            }
            if(destinationMarkTextInputEditText.text.toString().isNotEmpty()) {

            } else {
                validate(destinationMarkTextInputEditText.text.toString(), destinationMarkTextInputLayout, ValidateType.REMARK)
                check = false
            }

            if (check) {
                val sender = RequestTracking()
                val receiVer = RequestTracking()

                // Only the side chosen through a checkbox listener gets the profile user's id and
                // group. When flagSetUserId is still null, both sides are sent without them unless
                // the flow copies ids from tracing below.
                if(flagSetUserId == "sender") {
                    sender.user_id = contactUser.userID
                    sender.user_group = contactUser.userGroup
                }else if(flagSetUserId == "receiver") {
                    receiVer.user_id = contactUser.userID
                    receiVer.user_group = contactUser.userGroup
                }

                sender.name = fromNameTextInputEditText.text.toString()
                sender.phone = fromPhoneNoTextInputEditText.text.toString()
                sender.location_detail = fromDesLocationTextInputEditText.text.toString()

                receiVer.name = destinationNameTextInputEditText.text.toString()
                receiVer.phone = destinationPhoneNoTextInputEditText.text.toString()
                receiVer.location_detail = destinationDesLocationTextInputEditText.text.toString()

                // The location objects are attached by reference. They are the ones
                // setDataLocation filled, or the stored locations from initData.
                sender.location = senderLocation
                receiVer.location = receiverLocation

                requestAddTracking.sender = sender
                requestAddTracking.receiver = receiVer

                requestAddTracking.remark = destinationMarkTextInputEditText.text.toString()
                requestAddTracking.is_favorite = isFavorite
                requestAddTracking.has_return_pacel = hasReturnPacel
                requestAddTracking.notify_when_update = isNotifyWhenUpdate

                // Turns the shown date and slot into epoch milliseconds. For example, a shown slot
                // of "13.00-16.00" becomes "<date> 16:00", which is parsed with "dd MMM yyyy
                // HH:mm" in the device's default time zone.
                if (dateTimeSwitcher.isChecked) {
                    val sdf = SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US)

                    val dateX = dateTextView.text.toString()
                    val timeX = if (timeTextView.text.toString() == scheduleTimes[0]) {
                        "12:00"
                    }else{
                        "16:00"
                    }
                    // When the date row is disabled, scheduled_send is not written. It keeps
                    // whatever value the reused request object already holds.
                    if(dateX.isNotEmpty() && timeX.isNotEmpty() && dateConstraintLayout.isEnabled) {
                        val datePicker: Date = sdf.parse("$dateX $timeX") as Date
                        val millis = datePicker.time
                        requestAddTracking.scheduled_send = millis
                    }
                }else{
                    requestAddTracking.scheduled_send = null
                }

                // A new presenter is built on every click. The loading dialog opened here is
                // dismissed in the error callback.
                sendDocumentPresenter = SendDocumentPresenter(this, this)
                dialogHelper?.loadingDialog()

                // The new flows send template_id = tracing.id and create a new request.
                // UPDATE_PRESENT and UPDATE_FAVORITE send id = tracing.id and update in place. In
                // every flow, the stored user ids from tracing replace the ones chosen above.
                when(requestType) {
                    "NEW_REQUEST" -> {
                        // Copies the template id and stored user ids whenever tracing exists. For
                        // NEW_REQUEST, requestData is the empty default, so what is sent depends
                        // on the default values of that object.
                        if (requestData.tracing != null) {
                            requestAddTracking.template_id = requestData.tracing.id
                            requestAddTracking.sender.user_id = requestData.tracing.sender.user_id
                            requestAddTracking.sender.user_group = requestData.tracing.sender.user_group
                            requestAddTracking.receiver.user_id = requestData.tracing.receiver.user_id
                            requestAddTracking.receiver.user_group = requestData.tracing.receiver.user_group
                        }
                        sendDocumentPresenter?.requestAddTrackingException(requestAddTracking)
                    }
                    "NEW_REQUEST_FAVORITE" -> {
                        if (requestData.tracing != null) {
                            requestAddTracking.template_id = requestData.tracing.id
                            requestAddTracking.sender.user_id = requestData.tracing.sender.user_id
                            requestAddTracking.sender.user_group = requestData.tracing.sender.user_group
                            requestAddTracking.receiver.user_id = requestData.tracing.receiver.user_id
                            requestAddTracking.receiver.user_group = requestData.tracing.receiver.user_group
                        }
                        sendDocumentPresenter?.requestAddTrackingException(requestAddTracking)
                    }
                    "UPDATE_FAVORITE" -> {
                        // Sends the stored id so the server updates that record. The user ids stay
                        // as chosen in the form, unlike the other flows.
                        requestAddTracking.id = requestData.tracing.id
                        sendDocumentPresenter?.updateTrackingRequest(requestAddTracking)
                    }
                    "UPDATE_PRESENT" -> {
                        // Sends the stored id and overwrites both sides' user ids and groups with
                        // the stored values before updating.
                        if (requestData.tracing != null) {
                            requestAddTracking.id = requestData.tracing.id
                            requestAddTracking.sender.user_id = requestData.tracing.sender.user_id
                            requestAddTracking.sender.user_group = requestData.tracing.sender.user_group
                            requestAddTracking.receiver.user_id = requestData.tracing.receiver.user_id
                            requestAddTracking.receiver.user_group = requestData.tracing.receiver.user_group
                        }else if(requestData.tracing != null) {
                            requestAddTracking.template_id = requestData.tracing.id
                            requestAddTracking.sender.user_id = requestData.tracing.sender.user_id
                            requestAddTracking.sender.user_group = requestData.tracing.sender.user_group
                            requestAddTracking.receiver.user_id = requestData.tracing.receiver.user_id
                            requestAddTracking.receiver.user_group = requestData.tracing.receiver.user_group
                        }
                        sendDocumentPresenter?.updateTrackingRequest(requestAddTracking)
                    }
                    else -> {
                        // Reached for any unrecognised type, including "null", and treated as an
                        // update.
                        sendDocumentPresenter?.updateTrackingRequest(requestAddTracking)
                    }
                }
            }
        }
    }

    /**
     * Stores only the slot label in timeTextView. The label is turned into an hour on save.
     */
    private fun setTime() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.txt_schedule_time))

        builder.setItems(scheduleTimes) { dialog, which ->
            dialog.dismiss()
            timeTextView.text = scheduleTimes[which]
        }
        builder.show()
    }

    /**
     * DatePickerDialog months are zero-based like Calendar.MONTH, so the values pass straight
     * through in both directions.
     */
    private fun setDate() {
        val datePicker = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            cal[Calendar.YEAR] = year
            cal[Calendar.MONTH] = monthOfYear
            cal[Calendar.DAY_OF_MONTH] = dayOfMonth
            updateDateInView()
        }

        DatePickerDialog(
                this, datePicker, cal[Calendar.YEAR], cal[Calendar.MONTH],
                cal[Calendar.DAY_OF_MONTH]
        ).show()
    }

    /**
     * Uses the same pattern as onCreate and initData, so the save-time parse of "dd MMM yyyy
     * HH:mm" accepts this text.
     */
    private fun updateDateInView() {
        val sdf = SimpleDateFormat("dd MMM yyyy", Locale.US)
        dateTextView.text = sdf.format(cal.time)
    }

    /**
     * The map page URL carries the profile user's id and group as query parameters. Before
     * onProfile delivers a user, these come from the default contactUser.
     */
    @SuppressLint("RestrictedApi")
    private fun openMap(data: ADARequestLocation, type: String) {
        val intent = Intent(this, WebViewLocationActivity::class.java).apply {
            putExtra(
                    "url",
                    PathUtils.BASE_URL_MS + "/map/search-location?user="+contactUser.userID + "&userGroup="+contactUser.userGroup
            )
        }
        intent.putExtra("fieldType", type)
        intent.putExtra("defaultData", data as Serializable)
        intent.putExtra("contactUser",contactUser as Serializable)
        // Request code 1 is the value that onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    /**
     * Acts only on request code 1 with RESULT_OK, so a cancelled map screen leaves both locations
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                val locationJsonString = data?.getStringExtra("locationJsonString")
                var mapper = jacksonObjectMapper()
                // Jackson decodes the JSON string into ADALocation. A missing extra leaves
                // location null, which skips the update below, while malformed JSON makes
                // readValue throw.
                location = if(locationJsonString != null) mapper.readValue(locationJsonString) else null

                if(location != null) {
                    setDataLocation(location!!)
                }
            }
        }

    }

    /**
     * Routes by targetName and updates the matching location object in place. Any other targetName
     * is ignored. The text field shows name and address separated by one space.
     */
    private fun setDataLocation(location: ADALocation) {
        if (location.targetName=="sender"){
            senderLocation.name  = location.name
            senderLocation.address = location.address
            senderLocation.latitude =location.lat.toDouble()
            senderLocation.longitude = location.lon!!.toDouble()
            senderLocation.targetName = location.targetName

            fromLocationTextInputEditText.setText("${senderLocation.name} ${senderLocation.address}")
        }else if (location.targetName=="receiver"){
            receiverLocation.name =  location.name
            receiverLocation.address = location.address
            receiverLocation.latitude = location.lat.toDouble()
            receiverLocation.longitude = location.lon!!.toDouble()
            receiverLocation.targetName = location.targetName

            destinationLocationTextInputEditText.setText("${receiverLocation.name} ${receiverLocation.address}")
        }
    }

    /**
     * Counts every character except the plain space. For example, "Al  Bo" counts 4 and passes,
     * while "A B C" counts 3 and fails.
     */
    private fun isCorrectLength(inputBase: String): Boolean{

        val array = inputBase.toCharArray()
        var count = 0

        for(value in array){
            if(value.toString() != " "){
                count++
            }
        }
        return count >= 4
    }

    /**
     * Returns true when every character is an underscore, a space, a hyphen or a dot, or when the
     * input is blank after trimming. The loop stops at the first character outside that set, so
     * "a_b" returns false on its first character, while "_-." returns true.
     */
    private fun isDuplicateSpecialCharacter(inputBase: String): Boolean{

        val array = inputBase.toCharArray()
        var avg = false
        for(value in array){
            // The regex is matched against a one-character string, so it empties only characters
            // from the set. Any other character stays and ends the loop.
            val input = value.toString().replace("^[_\\u0020\\-.]*$+".toRegex(),"")
            if(""==input){
                avg = true
            }else{
                avg = false
                break
            }
        }
        // Covers empty input, which skips the loop entirely, and input made only of whitespace
        // that trim removes, such as tabs.
        if(""==inputBase.trim()){
            avg = true
        }

        return avg
    }

    /**
     * Counts every character except spaces and "+". For example, "+12 345 678 90" counts 10 and
     * passes, while "+12 345 678 9" counts 9 and fails.
     */
    private fun isCorrectLengthPhoneNo(inputBase: String) : Boolean{

        val array = inputBase.toCharArray()
        var count = 0

        for(value in array){
            if(value.toString() != " " && value.toString() != "+"){
                count++
            }
        }
        return count >= 10
    }

    /**
     * Shows the created request's tracking_code in a dialog that cannot be cancelled. Its OK
     * button is the only way on, and it calls calPage before dismissing.
     */
    override fun onRequestAddTracking(json: JSONObject?) {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_success_new_request)
        dialog.setCancelable(false)
        val shape = GradientDrawable()
        shape.apply {
            setStroke(4, Color.parseColor(theme.bgColor))
            setColor(Color.parseColor(theme.bgColor))
            cornerRadius = 10F
        }
        val okButton: Button? = dialog.findViewById(R.id.okButton)
        okButton?.background = shape
        okButton?.setTextColor(Color.parseColor(theme.tintColor))
        var requestResponse: ResponseNewRequest? = ResponseNewRequest()
        // The JSON is turned back into text so that Jackson can map it onto ResponseNewRequest.
        val textStr = json.toString()
        var mapper  =jacksonObjectMapper()
        requestResponse = if (textStr != null){
            mapper.readValue(textStr)
        }else{
            null
        }

        dialog.findViewById<TextView>(R.id.trackingNoTextView).text = requestResponse!!.tracking_code

        okButton?.setOnClickListener {
            calPage()
            dialog.dismiss()
        }

        dialog.show()

    }


    /**
     * Dismisses the loading dialog and shows an error dialog whose OK button only closes it. The
     * form keeps all its values, so the user can press save again.
     */
    override fun onRequestAddTrackingException(ex: Exception?) {
        dialogHelper?.dismissDialog()

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_error_new_request)
        dialog.setCancelable(false)

        val shape = GradientDrawable()
        shape.apply {
            setStroke(4, Color.parseColor(theme.bgColor))
            setColor(Color.parseColor(theme.bgColor))
            cornerRadius = 10F
        }
        dialog.findViewById<Button>(R.id.okButton)?.background = shape
        dialog.findViewById<Button>(R.id.okButton)?.setTextColor(Color.parseColor(theme.tintColor))

        dialog.findViewById<Button>(R.id.okButton)?.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The response body is not read. The dialog only confirms the update, and OK leaves the screen
     * through calPage.
     */
    override fun updateTrackingRequest(json: JSONObject?) {

        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_success_update_request)
        dialog.setCancelable(false)

        val shape = GradientDrawable()
        shape.apply {
            setStroke(4, Color.parseColor(theme.bgColor))
            setColor(Color.parseColor(theme.bgColor))
            cornerRadius = 10F
        }

        val okButton: Button? = dialog.findViewById(R.id.okButton)
        okButton?.background = shape
        okButton?.setTextColor(Color.parseColor(theme.tintColor))


        okButton?.setOnClickListener {
            calPage()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Update failures reuse the same error dialog as add failures.
     */
    override fun updateTrackingRequestException(ex: Exception?) {
        onRequestAddTrackingException(ex)
    }

    /**
     * Work runs through runOnUiThread because it changes views. A null user changes nothing, and
     * contactUser keeps its defaults.
     */
    override fun onProfile(user: ADAContactUser?) {
        runOnUiThread {

            if(user != null) {

                contactUser = user

                // setChecked notifies the listener only when the state actually changes. If it
                // does, the sender listener also sets flagSetUserId to "sender", clears the
                // receiver's name and phone, and locks the sender box.
                if(requestType=="NEW_REQUEST") {
                    fromCheckBox.isChecked = true
                    setNameAndPhoneNo("sender", contactUser)
                }
                else{
                 // Matches the profile user to the stored side by userID. If the listener fires,
                 // it clears the opposite side's name and phone, which initData had pre-filled.
                 if (contactUser.userID == requestData.tracing.sender.user_id) {
                        fromCheckBox.isChecked = true
                        destinationCheckBox.isChecked = false
                    } else if (contactUser.userID == requestData.tracing.receiver.user_id) {
                        destinationCheckBox.isChecked = true
                        fromCheckBox.isChecked = false
                        }
                 // Same case as the no-user_id branch in initData. It repeats the sender fill now
                 // that contactUser holds the real profile.
                 if(requestData.tracing.sender.user_id == null && requestData.tracing.receiver.user_id == null){
                        setNameAndPhoneNo("sender", contactUser)
                        }
                }
            }
        }

    }



    /**
     * Writes the user's full name, built as first name, a space and last name, plus the mobile
     * number, into the side named by flag. Any other flag value writes nothing. The name text
     * comes from the same fields in both language branches.
     */
    private fun setNameAndPhoneNo(flag: String, user: ADAContactUser) {
        if(flag == "sender") {
            when(LanguageHelper.getApplicationLanguage(this)) {
                ADALanguage.ENGLISH -> fromNameTextInputEditText.setText("${user.firstNameTH} ${user.lastNameTH}")
                else -> fromNameTextInputEditText.setText("${user.firstNameTH} ${user.lastNameTH}")
            }
            // The mobile value goes through toString, so the field shows whatever text that value
            // produces.
            fromPhoneNoTextInputEditText.setText(user.mobile.toString())
        }else if(flag == "receiver") {
            when(LanguageHelper.getApplicationLanguage(this)) {
                ADALanguage.ENGLISH -> destinationNameTextInputEditText.setText("${user.firstNameTH} ${user.lastNameTH}")
                else -> destinationNameTextInputEditText.setText("${user.firstNameTH} ${user.lastNameTH}")
            }
            destinationPhoneNoTextInputEditText.setText(user.mobile.toString())
        }
    }

    /**
     * Profile errors are only printed. contactUser keeps its defaults, which the map URL and the
     * sender fill then use.
     */
    override fun onProfileException(ex: Exception?) {
        ex?.printStackTrace()
    }

    /**
     * Decides where to go after a successful save.
     */
    private fun calPage(){
        // NEW_REQUEST and unknown types open MessengerTrackingActivity and close this screen.
        // Flows that started from an existing request go back to the previous screen instead.
        when(requestType) {
            "NEW_REQUEST" -> {
                startActivity(Intent(this, MessengerTrackingActivity::class.java))
                finish()
            }
            "NEW_REQUEST_FAVORITE" -> {onBackPressed();finish() }
            "UPDATE_FAVORITE" -> {onBackPressed();finish() }
            "UPDATE_PRESENT" -> {onBackPressed();finish() }
            else -> { startActivity(Intent(this, MessengerTrackingActivity::class.java));finish() }
        }

    }
    /**
     * Sets or clears the error shown on the given TextInputLayout and returns nothing. The save
     * gate keeps its own empty checks, so this method controls only what the user sees.
     */
    private fun validate(inputBase: String, textInputLayout: TextInputLayout, validateType: ValidateType) {

        when(validateType) {
            ValidateType.FULL_NAME -> {
                when {
                    // Input passes when it is non-empty, contains at least one character other
                    // than "_", space, "-" and ".", and is at least 4 characters long counting
                    // spaces. For example, "Al B" passes and "Ab" does not. Every later branch
                    // sets the same message.
                    !isDuplicateSpecialCharacter(inputBase) && inputBase.isNotEmpty() && inputBase.length >= 4 -> {
                        textInputLayout.error = null
                    }
                    inputBase == "" -> {
                        textInputLayout.error = getString(R.string.txt_name_error)
                    }
                    !isCorrectLength(inputBase) -> {
                        textInputLayout.error = getString(R.string.txt_name_error)
                    }
                    isDuplicateSpecialCharacter(inputBase) -> {
                        textInputLayout.error = getString(R.string.txt_name_error)
                    }
                    !inputBase.contains("_\\-\\.") -> {
                        textInputLayout.error = getString(R.string.txt_name_error)
                    }
                    else -> {
                        textInputLayout.error = getString(R.string.txt_name_error)
                    }
                }
            }
            // Fails when the input is empty or has fewer than 10 characters other than spaces and
            // "+".
            ValidateType.PHONE_NUMBER -> if (inputBase.isEmpty() || !isCorrectLengthPhoneNo(inputBase)) {
                textInputLayout.error = getString(R.string.txt_error_phone)
            } else {
                textInputLayout.error = null
            }
            // Used for both the location fields and the location detail fields. It checks only
            // that the text is non-empty.
            ValidateType.FROM_LOCATION -> if (inputBase.isEmpty()) {
                textInputLayout.error = getString(R.string.txt_error_from_location)
            } else {
                textInputLayout.error = null
            }
            // The remark check also requires only non-empty text.
            ValidateType.REMARK -> if (inputBase.isEmpty()) {
                textInputLayout.error = getString(R.string.txt_error_doc_remark)
            } else {
                textInputLayout.error = null
            }
        }
    }
}
