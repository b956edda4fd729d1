/*
 * Lets the user search contacts by keyword and sends the chosen ones back to the calling activity.
 * The "multiple" intent extra decides whether the adapter shows checkboxes or picks a contact on a
 * single tap. The keyboard's search action shows a loading dialog and runs the search on a
 * background thread. Each successful search replaces the list adapter. The right action-bar label,
 * or a single-mode tap in the adapter, calls selectContact. selectContact puts the adapter's
 * selection into a serializable "result" extra and finishes with RESULT_OK.
 */
package gable.sto.adaarchitecture.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity

import gable.sto.adaarchitecture.R
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADASearchContactListener
import gable.sto.adacore.db.ADAContactUser

class SelectUserActivity : AppCompatActivity() {
    lateinit var dialogHelper: DialogHelper
    /**
     * Read from the "multiple" extra and passed to every adapter this screen creates, so it fixes
     * single or multiple selection for the whole screen.
     */
    var multiple = false
    /**
     * Stays null until a search succeeds with a non-null list. Each later success replaces it, so
     * selections from an earlier result are dropped.
     */
    var viewAdapter: SelectUserAdapter? = null
    var ada: ADA? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_user)
        dialogHelper = DialogHelper(this)
        multiple = intent.getBooleanExtra("multiple", false)
        ada = ADA(this)
        // The theme is read on a background thread and its colours are applied on the UI thread;
        // a missing theme or colour keeps the default colours.
        AsyncTask.execute {
            val bgColor = ada?.theme?.bgColor
            runOnUiThread {
                bgColor?.let {
                    findViewById<TextView>(R.id.abIconRight).setTextColor(Color.parseColor(it))
                    findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(it))
                    findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(it))
                }
            }
        }
        findViewById<TextView>(R.id.abIconRight).text = this.resources.getString(R.string.label_choose)
        findViewById<TextView>(R.id.abTitle).text = this.resources.getString(R.string.label_choose_title)

        // Before any successful search the adapter is null, so this click does nothing.
        findViewById<TextView>(R.id.abIconRight).setOnClickListener {
            selectContact()
        }
        findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            onBackPressed()
        }
        FontHelper.setFontRegular(this, findViewById<EditText>(R.id.etSearchChatGroup),
                findViewById<ImageView>(R.id.abIconLeft),
                findViewById<TextView>(R.id.abIconRight),
                findViewById<TextView>(R.id.abTitle),
                findViewById<TextView>(R.id.tvInit)
        )
        // Only the search action is handled. Returning false in every case means the action is
        // never reported as consumed.
        findViewById<EditText>(R.id.etSearchChatGroup).setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // The dialog is shown before the search starts and is dismissed by either
                    // listener callback.
                    dialogHelper.loadingDialog()
                    clickSearch(findViewById<EditText>(R.id.etSearchChatGroup).text.toString())
                }
            }
            false
        })

    }

    /**
     * Searches contacts by keyword
     */
    private fun clickSearch(kw: String) {
        AsyncTask.execute {
            ada?.service?.searchContactWithKeyword(kw, object : ADASearchContactListener {
                override fun onSuccess(list: List<ADAContactUser>?) {
                    // A null list leaves the current adapter and views as they were, but the
                    // dialog is still dismissed below.
                    list?.let {
                        viewAdapter = SelectUserAdapter(this@SelectUserActivity, it, multiple)
                        val viewManager = LinearLayoutManager(this@SelectUserActivity)
                        runOnUiThread {
                            findViewById<RecyclerView>(R.id.recyclerViewChatGroup).apply {
                                layoutManager = viewManager
                                adapter = viewAdapter
                                // A non-empty result hides the initial layout and shows the list.
                                // An empty result does the reverse, so the user sees the initial
                                // layout instead of a blank list.
                                if (it.isNotEmpty()) {
                                    this@SelectUserActivity.findViewById<RelativeLayout>(R.id.layoutInit).visibility = View.GONE
                                    this@SelectUserActivity.findViewById<RecyclerView>(R.id.recyclerViewChatGroup).visibility = View.VISIBLE
                                } else {
                                    this@SelectUserActivity.findViewById<RecyclerView>(R.id.recyclerViewChatGroup).visibility = View.GONE
                                    this@SelectUserActivity.findViewById<RelativeLayout>(R.id.layoutInit).visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                    dialogHelper.dismissDialog()
                }

                override fun onException(ex: Exception?) {
                    // A failed search only logs the stack trace, and the previous results stay on
                    // screen.
                    ex?.printStackTrace()
                    dialogHelper.dismissDialog()
                }

            })
        }
    }

    /**
     * Returns the selected contacts to the caller
     */
    fun selectContact() {
        // The map is keyed by adapter position. Only its values are returned, in HashMap iteration
        // order.
        val selectedList = viewAdapter?.getSelectedContact()
        // If no search has succeeded yet, nothing happens and the activity stays open. An empty
        // selection still finishes with an empty list.
        selectedList?.let {
            val result = ArrayList<ADAContactUser>()
            for (item in it) {
                result.add(item.value)
            }
            val intent = Intent()
            val bundle = Bundle()
            // Callers read the list back as a serializable under the "result" key.
            bundle.putSerializable("result", result)
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

    }
}
