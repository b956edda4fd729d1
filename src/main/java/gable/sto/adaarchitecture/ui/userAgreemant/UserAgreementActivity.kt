/*
 * Shows the user agreement screen. The action bar gets a back icon and a title, and its right icon
 * is hidden. The screen then asks UserAgreementPresenter for the consent text and renders the
 * returned HTML into a text view. Alongside this, a background task reads the user theme and tints
 * the action bar. The activity is its own UserAgreementListener, so the presenter reports back
 * through onGetUserAgreement or onException.
 */
package gable.sto.adaarchitecture.ui.userAgreemant

import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import gable.sto.adaarchitecture.R
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAUserAgreement
import gable.sto.adacore.db.ADAUserTheme

class UserAgreementActivity : AppCompatActivity(), UserAgreementListener {

    private var theme: ADAUserTheme? = null
    private var ada: ADA?=null
    private var userAgreementPresenter: UserAgreementPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_agreement)

        // This ADA instance is only used to read the theme; the presenter builds its own with the
        // application language.
        ada = ADA(this)

        // The theme is read off the main thread; the action bar colours are then applied on the
        // main thread.
        AsyncTask.execute {
            theme = ada?.getTheme() //user theme
            runOnUiThread {
                // Color.parseColor throws if bgColor is not a valid colour string; a missing theme
                // or bgColor leaves the default colours.
                val bgColor = theme?.bgColor
                if (bgColor != null) {
                    findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(bgColor)) //theme
                    findViewById<ImageView>(R.id.abIconRight).setColorFilter(Color.parseColor(bgColor)) //theme
                    findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(bgColor)) //theme
                }
            }
        }

        //setup actionBar
        findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.abTitle).text = this.getString(R.string.settings_label_user_agreement)
        findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE

        userAgreementPresenter = UserAgreementPresenter(this, this)
        userAgreementPresenter?.getConsent()
    }

    /**
     * A null result leaves the text view as it is and shows nothing to the user. API 24 and later
     * get FROM_HTML_MODE_LEGACY; older versions use the one-argument form.
     */
    override fun onGetUserAgreement(result: ADAUserAgreement?) {
        if(result!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<TextView>(R.id.dataTextView).text = Html.fromHtml(result.data, Html.FROM_HTML_MODE_LEGACY)
            } else {
                findViewById<TextView>(R.id.dataTextView).text = Html.fromHtml(result.data)
            }
        }
    }

    override fun onException(exception: Exception?) {
        // A null exception or message still shows a toast, reading "Error: null".
        Toast.makeText(applicationContext, "Error: "+exception?.message, Toast.LENGTH_LONG).show()
    }
}
