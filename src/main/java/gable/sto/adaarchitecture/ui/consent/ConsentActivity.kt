/*
 * Shows consent text from the intent's "html" extra and lets the user accept or decline it.
 * Accepting goes through a confirmation dialog and then an AcceptPresenter call. That call reports
 * back to this activity as its AcceptListener: success opens MainActivity and closes this screen,
 * while failure shows the exception in a dialog. Declining closes the screen after an
 * acknowledgement dialog. The accept button is tinted from the ADA user theme, which is loaded on
 * a background thread.
 */
package gable.sto.adaarchitecture.ui.consent

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAAcceptConsent
import gable.sto.adacore.db.ADAUserTheme

class ConsentActivity : AppCompatActivity(), AcceptListener {

    /**
     * Used here only by the background task that loads the theme.
     */
    private var ada: ADA? = null
    private var acceptPresenter: AcceptPresenter? = null
    /**
     * Written on the background thread before runOnUiThread is called, so the posted tint block
     * reads the value just loaded.
     */
    private var theme: ADAUserTheme? = null
    private var html: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent)

        ada = ADA(this, LanguageHelper.getApplicationLanguage(this))
        // Keeps this screen in portrait whatever the device rotation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The theme is read off the main thread; the tint is then applied on the main thread.
        AsyncTask.execute {
            theme = ada?.getTheme()

            // Tint the accept button with the user's theme background colour in every state
            runOnUiThread {
                // A ColorStateList uses the first state set that matches the view's state. Each
                // set here maps to the same bgColor, so the result does not depend on which one
                // matches.
                findViewById<Button>(R.id.acceptButton).backgroundTintList =
                    ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_enabled),
                            intArrayOf(-android.R.attr.state_enabled),
                            intArrayOf(-android.R.attr.state_checked),
                            intArrayOf(android.R.attr.state_pressed)
                        ), intArrayOf(
                            Color.parseColor(theme?.bgColor!!),
                            Color.parseColor(theme?.bgColor!!),
                            Color.parseColor(theme?.bgColor!!),
                            Color.parseColor(theme?.bgColor!!)
                        )
                    )
            }
        }

        // When the extra is missing, html stays null and the text view keeps whatever the layout
        // gave it.
        html = intent.extras?.getString("html")
        html?.let {
            // FROM_HTML_MODE_COMPACT needs API 24 (N), so older devices fall back to the
            // single-argument fromHtml.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                findViewById<TextView>(R.id.htmlTextView).text =
                    Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT)
            else
                findViewById<TextView>(R.id.htmlTextView).text = Html.fromHtml(it)
        }

        findViewById<Button>(R.id.acceptButton).setOnClickListener {
            eventAccept()
        }

        findViewById<Button>(R.id.declineButton).setOnClickListener {
            eventDecline()
        }
    }

    /**
     * Asks for confirmation before any service call, so tapping cancel sends nothing.
     */
    private fun eventAccept() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.title_ada))
        alertDialog.setMessage(getString(R.string.message_accept))
        // A new presenter is built on each confirm, so every confirmation sends its own accept
        // request.
        alertDialog.setPositiveButton(getString(R.string.txt_comfirm_button)) { dialog, which ->
            acceptPresenter = AcceptPresenter(this, this)
            acceptPresenter?.acceptConsent()
        }
        alertDialog.setNegativeButton(getString(R.string.txt_cancel_button)) { dialog, which ->
            dialog.dismiss()
        }

        alertDialog.create().show()
    }

    /**
     * Declining calls no service and only closes the activity once the user taps OK. Dismissing
     * the dialog any other way leaves the screen open.
     */
    private fun eventDecline() {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.title_ada))
        alertDialog.setMessage(getString(R.string.message_decline))
        alertDialog.setPositiveButton(getString(R.string.inbox_label_ok)) { dialog, which ->
            finish()
        }
        alertDialog.show()
    }

    /**
     * Reached from AcceptPresenter's success callback, and result is not read. Finishing removes
     * the consent screen so that going back does not return to it.
     */
    override fun onGetConsent(result: ADAAcceptConsent) {
        startActivity(Intent(this@ConsentActivity, MainActivity::class.java))
        finish()
    }

    /**
     * Shows the raw exception text. The OK handler is empty, so the dialog just closes and the
     * user can confirm again.
     */
    override fun onException(exception: Exception) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.title_ada))
        alertDialog.setMessage(exception.toString())
        alertDialog.setPositiveButton(getString(R.string.inbox_label_ok)) { dialog, which ->

        }
        alertDialog.show()
    }
}
