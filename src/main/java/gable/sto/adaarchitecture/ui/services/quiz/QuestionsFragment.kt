/*
 * Shows the quiz sets that match the user's saved state filters, and lets the user change those
 * filters in a slide-in panel. onCreateView binds the views and styles the action bar from the
 * user theme, which is loaded off the main thread. It then asks a QuestionsPresenter for data
 * while a loading dialog is up, and the presenter answers through onQuizSetByState or onException,
 * which close the dialog. The three switches write straight into one JSON string in shared
 * preferences under ADAApplication.keyQuizFilter, and the presenter reads that string when it
 * builds its request. The list reloads only when the panel closes, and only if a filter value
 * differs from the snapshot taken when the panel opened.
 */
package gable.sto.adaarchitecture.ui.services.quiz

import android.app.Activity
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.services.quiz.adapter.QuestionsAdapter
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAQuizSet
import gable.sto.adacore.db.ADAUserTheme

import org.json.JSONException
import org.json.JSONObject

class QuestionsFragment : Fragment(), QuestionsListener {
    companion object {
        fun newInstance(): QuestionsFragment = QuestionsFragment()
    }

    private var theme: ADAUserTheme? = null
    private var layoutNavigationView: RelativeLayout? = null
    private var textQuizEver: TextView? = null
    private var switchQuizEver: Switch? = null
    private var textQuizNever: TextView? = null
    private var switchQuizNever: Switch? = null
    private var textQuizTimeout: TextView? = null
    private var switchQuizTimeout: Switch? = null
    private var layoutFilterQuiz: LinearLayout? = null
    private var recyclerViewQuiz: RecyclerView? = null
    private var textQuizDisplayFilter: TextView? = null
    private var textNoDataQuiz: TextView? = null
    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var iconFilterQuiz: TextView? = null
    private var presenter: QuestionsPresenter? = null
    private var dialogHelper: DialogHelper? = null
    /**
     * Filter values captured when the panel opens, then compared on close to decide whether to
     * reload.
     */
    private var no: Boolean? = null
    private var ex: Boolean? = null
    private var sub: Boolean? = null
    private var spf: SharedPreferencesUtil? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_questions_navigation_view, container, false)
        spf = SharedPreferencesUtil(context!!)
        dialogHelper = DialogHelper(context!!)
        layoutNavigationView = view.findViewById(R.id.layout_nav_view_quiz)
        textQuizEver = view.findViewById(R.id.text_quiz_ever)
        switchQuizEver = view.findViewById(R.id.switch_quiz_ever)
        textQuizNever = view.findViewById(R.id.text_quiz_never)
        switchQuizNever = view.findViewById(R.id.switch_quiz_never)
        textQuizTimeout = view.findViewById(R.id.text_quiz_timeout)
        switchQuizTimeout = view.findViewById(R.id.switch_quiz_timeout)
        layoutFilterQuiz = view.findViewById(R.id.layoutSearch_filter_quiz)
        textQuizDisplayFilter = view.findViewById(R.id.text_quiz_display_filter)
        recyclerViewQuiz = view.findViewById(R.id.recyclerViewQuiz)
        textNoDataQuiz = view.findViewById(R.id.textNoDataQuiz)
        iconFilterQuiz = view.findViewById(R.id.ic_filter_quiz)
        // The theme lookup runs on a background thread, and the action bar views are touched only
        // on the UI thread.
        AsyncTask.execute {
            if (context != null || theme != null) {
                theme = ADA(context).theme
                activity?.runOnUiThread {
                    // By the time the background work finishes, the fragment may be detached or
                    // its view destroyed, so it returns instead of dereferencing a missing view.
                    if (context == null || this@QuestionsFragment.view == null) return@runOnUiThread
                    this@QuestionsFragment.view?.findViewById<TextView>(R.id.abTitle)!!.text = context!!.getString(R.string.text_quiz)
                    this@QuestionsFragment.view?.findViewById<ImageView>(R.id.abIconRight)!!.visibility = View.INVISIBLE
                    this@QuestionsFragment.view?.findViewById<ImageView>(R.id.abIconLeft)!!.setOnClickListener { activity?.onBackPressed() }
                    this@QuestionsFragment.view?.findViewById<TextView>(R.id.abTitle)!!.setTextColor(Color.parseColor(theme?.bgColor))
                    this@QuestionsFragment.view?.findViewById<ImageView>(R.id.abIconLeft)!!.setColorFilter(Color.parseColor(theme?.bgColor))

                }
            }
        }
        // Font Awesome filter glyph
        iconFilterQuiz?.text = "\uF0B0"
        if (context != null) {
            presenter = QuestionsPresenter(context!!, this)
            // The request is sent before the dialog opens, and either listener callback dismisses
            // it.
            presenter!!.getQuizSetByState()
            dialogHelper?.loadingDialog()
        }
        layoutFilterQuiz?.setOnClickListener {
            layoutNavigationView?.visibility = View.VISIBLE
            // Snapshot the stored filters on open. Example: submit is true here and the user turns
            // its switch off; on close the stored false differs from this true, so the list
            // reloads.
            sub = getValueFilter("submit")
            no = getValueFilter("no_answer")
            ex = getValueFilter("expire")

        }

        // Closing the filter panel reloads the list only when a filter changed
        layoutNavigationView?.setOnClickListener {
            // Any one of the three differing from its snapshot is enough to trigger a reload, and
            // the panel is hidden either way.
            if (no != getValueFilter("no_answer") || sub != getValueFilter("submit") || ex != getValueFilter("expire")) {
                if (context != null) {
                    // A new presenter is built, and getQuizSetByState rereads the filter JSON that
                    // the switches just wrote.
                    presenter = QuestionsPresenter(context!!, this)
                    presenter!!.getQuizSetByState()
                    dialogHelper?.loadingDialog()
                }
            }
            layoutNavigationView?.visibility = View.GONE
        }
        // Each switch starts from its stored value. Its listener is attached only after isChecked
        // is set, so this initial setting does not write back to preferences.
        onSwitchSubmit()
        onSwitchNoAnswer()
        onSwitchExpire()
        FontHelper.setFontAwesome(context, iconFilterQuiz)
        FontHelper.setFontBold(context, view.findViewById<TextView>(R.id.abTitle))
        FontHelper.setFontRegular(
            context!!, textQuizEver, textQuizNever, textQuizTimeout, textQuizDisplayFilter, textNoDataQuiz
        )
        return view
    }

    /**
     * Only activeList is displayed; deActiveList is not used here. runOnUiThread runs the block at
     * once when already on the main thread and posts it otherwise.
     */
    override fun onQuizSetByState(activeList: List<ADAQuizSet>?, deActiveList: List<ADAQuizSet>?) {
        dialogHelper?.dismissDialog()
        activity?.runOnUiThread {
            if (context == null) return@runOnUiThread
            if (null != activeList && activeList.size > 0) {
                recyclerViewQuiz?.visibility = View.VISIBLE
                textNoDataQuiz?.visibility = View.GONE
                // Each result gets a fresh layout manager and adapter, replacing whatever list was
                // shown; a null or empty list shows the no-data text instead.
                mLayoutManager = LinearLayoutManager(context)
                recyclerViewQuiz?.setHasFixedSize(true)
                recyclerViewQuiz?.layoutManager = mLayoutManager
                mAdapter = QuestionsAdapter(context!!, activeList)
                recyclerViewQuiz?.adapter = mAdapter
                recyclerViewQuiz?.requestLayout()
            } else {
                recyclerViewQuiz?.visibility = View.GONE
                textNoDataQuiz?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Dismisses the loading dialog opened before the request and shows a toast.
     */
    override fun onException(ex: Exception?) {
        dialogHelper?.dismissDialog()
        Toast.makeText(context, "Error: ${ex?.message}", Toast.LENGTH_LONG).show()
    }

    private fun onSwitchSubmit() {
        switchQuizEver?.isChecked = getValueFilter("submit")
        switchQuizEver?.setOnCheckedChangeListener { button, isChecked ->
            saveFilter("submit", isChecked)
        }
    }

    private fun onSwitchNoAnswer() {
        switchQuizNever?.isChecked = getValueFilter("no_answer")
        switchQuizNever?.setOnCheckedChangeListener { button, isChecked ->
            saveFilter("no_answer", isChecked)
        }
    }

    private fun onSwitchExpire() {
        switchQuizTimeout?.isChecked = getValueFilter("expire")
        switchQuizTimeout?.setOnCheckedChangeListener { button, isChecked ->
            saveFilter("expire", isChecked)
        }
    }

    /**
     * Does a read-modify-write of the shared filter JSON, so the other keys survive. Example: with
     * {"submit":true} stored, saveFilter("expire", false) stores {"submit":true,"expire":false}.
     * If the stored text fails to parse, the exception is caught and nothing is saved.
     */
    private fun saveFilter(key: String, value: Boolean) {
        try {
            val filterValue = spf?.getString(ADAApplication.keyQuizFilter!!, null)
            val jsonValue = when {
                filterValue == null -> JSONObject()
                else -> JSONObject(filterValue)
            }

            jsonValue.put(key, value)
            spf?.saveValue(ADAApplication.keyQuizFilter!!, jsonValue.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the stored boolean for the key. It returns false when nothing is stored, when the
     * key is absent, or when the stored JSON cannot be read as a boolean for this key.
     */
    private fun getValueFilter(key: String): Boolean {
        try {
            val filterValue = spf?.getString(ADAApplication.keyQuizFilter!!, null)
            var status = false
            val jsonValue = when {
                filterValue == null -> JSONObject()
                else -> JSONObject(filterValue)
            }

            if (jsonValue.has(key)) {
                status = jsonValue.getBoolean(key)
            }

            return status
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }
}
