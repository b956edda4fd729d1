/*
 * Shows a contact search screen. The keyword, typed or passed in arguments, goes to
 * FullContactSearchPresenter, which answers through the FullContactSearchListener methods. Results
 * appear in a RecyclerView, with a company header inserted each time the company changes. Each
 * search shows a loading dialog that both callbacks dismiss. Search arguments are used once:
 * onCreateView runs the first search and clears them, and onResume acts only on arguments present
 * again when it runs.
 */
package gable.sto.adaarchitecture.ui.contact.subcontact

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.contact.subcontact.adapter.FullContactSearchAdapter
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAFeature
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage
import gable.sto.adacore.utils.ADATrackScreen

class FullContactSearchFragment : Fragment(), FullContactSearchListener {

    companion object {
        fun newInstance(): FullContactSearchFragment = FullContactSearchFragment()
    }

    var ada: ADA? = null
    private var presenter: FullContactSearchPresenter? = null
    private var feature: ADAFeature? = null
    private var dialogHelper: DialogHelper? = null

    /**
     * The adapter is recreated on every non-empty result; the layout manager is created once in
     * onCreateView and reused.
     */
    private lateinit var viewAdapterFullSearch: RecyclerView.Adapter<*>
    private lateinit var viewManagerFullSearch: RecyclerView.LayoutManager


    /**
     * Handles arguments before super.onResume. Because onCreateView clears the bundle, only a
     * keyword put into the arguments after the view was created triggers a search here, and
     * clear() keeps it from repeating on the next resume.
     */
    override fun onResume() {
        this.arguments?.let {
            if(it.containsKey("contact")) {
                feature = it.getSerializable("contact") as ADAFeature
            }
            Log.d("POM", "FullContactSearchFragment: ${it.getString("keyword")}")
            if(it.containsKey("search") && it.containsKey("keyword")) {
                view?.findViewById<EditText>(R.id.etSearch)?.setText(it.getString("keyword"))
                clickSearch(it.getString("keyword")!!)
            }

            it.clear()
        }

        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_full_contact_search, container, false)
        var context = context
        ada = ADA(context)

        viewManagerFullSearch = LinearLayoutManager(activity)

        // The presenter's constructor throws if there is no activity, because it needs a non-null
        // context.
        presenter = FullContactSearchPresenter(activity?.applicationContext, this)
        dialogHelper= DialogHelper(requireContext())


        // Loads the theme off the main thread; the view updates are posted back to the UI thread.
        AsyncTask.execute {
            var theme: ADAUserTheme? = ada?.theme
            var service = ada?.service

            // Screen tracking runs in the same background task as the theme read.
            service?.trackScreenName(getString(R.string.global_tracker), ADATrackScreen.CONTACT_SCREEN)

            view.post {
                try {
                    val ivLeft = view.findViewById<ImageView>(R.id.abIconLeft)
                    // Color.parseColor throws for a null or malformed bgColor; the catch then
                    // leaves the default colors.
                    ivLeft.setColorFilter(Color.parseColor(theme?.bgColor))

                    val txTitle = view.findViewById<TextView>(R.id.abTitle)
                    txTitle.setTextColor(Color.parseColor(theme?.bgColor))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        view?.findViewById<ImageView>(R.id.abIconRight)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.layoutSearch)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.layoutDisplaySearch)?.visibility = View.VISIBLE

        view?.findViewById<EditText>(R.id.etSearch)?.requestFocus()

        val title = view?.findViewById<TextView>(R.id.abTitle)
        title?.text =  resources.getString(R.string.contact_label)

        //Check Font
        FontHelper.setFontRegular(
            context,
            view.findViewById(R.id.etSearch),
            view.findViewById(R.id.labelEmpty),
            view.findViewById(R.id.tvInit)
        )
        FontHelper.setFontBold(context, view.findViewById(R.id.abTitle))

        view.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            back()
        }

        // Returning false leaves the editor's default handling of the action in place.
        view.findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { v, actionId, event ->
            //search and hide keyboard on the search action
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                clickSearch(view.findViewById<EditText>(R.id.etSearch).text.toString())
                hideKeyboard()
            }
            false
        }

        // Without both search and keyword, the screen starts with a search for an empty keyword;
        // what that returns is up to the service.
        this.arguments?.let {
            Log.d("POM", "FullContactSearchFragment: ${it.getString("keyword")}")
            if(it.containsKey("search") && it.containsKey("keyword")) {
                view?.findViewById<EditText>(R.id.etSearch)?.setText(it.getString("keyword"))
                clickSearch(it.getString("keyword")!!)
            } else {
                clickSearch("")
            }

            it.clear()
        } ?: run {
            clickSearch("")
        }

        // Hides the keyboard even though etSearch has just requested focus.
        hideKeyboard()

        return view;
    }


    private fun back(){
        hideKeyboard()
        activity?.onBackPressed()
    }

    /**
     * The loading dialog is shown after the request starts; onSearchSuccess and onException
     * both dismiss it.
     */
    private fun clickSearch(keyword: String) {

        presenter?.searchContact(keyword)
        dialogHelper?.loadingDialog(getString(R.string.contact_label_searching))
    }

    /**
     * A null list leaves the previous results and empty state as they were, but the initial
     * placeholder is hidden either way.
     */
    override fun onSearchSuccess(list: List<ADAContactUser>?) {
        dialogHelper?.dismissDialog()
        // Nothing is updated if the result arrives after the view is destroyed.
        val root = view ?: return
        root.findViewById<RelativeLayout>(R.id.layoutInit).visibility = View.GONE
        if (list != null) {
            drawRecyclerView(list, false, true)
        }
    }

    override fun onException(ex: Exception?) {
        dialogHelper?.dismissDialog()
        ex?.printStackTrace()
    }

    private fun showKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun hideKeyboard(){
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun onStop() {
        super.onStop()
        hideKeyboard()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    /**
     * Builds a flat list of company name strings and contacts, adding a header when the company
     * differs, ignoring case, from the previous header. Only consecutive runs group: companies A,
     * a, B, A give A, c1, c2, B, c3, A, c4. A null company adds no header and leaves the last
     * company unchanged. With mapUser false the built list stays empty, yet a non-empty input
     * still shows the RecyclerView.
     */
    private fun drawRecyclerView(list: List<ADAContactUser>, fromRecent: Boolean = false, mapUser: Boolean = false) {
        var searchList : MutableList<Any> = arrayListOf()
        var lastCompany = ""
        if(mapUser) {
            for (contactUser in list) {
                val company = if (LanguageHelper.getApplicationLanguage(requireContext()) == ADALanguage.THAI) {
                    contactUser.companyTH
                } else {
                    contactUser.companyEN
                }

                if(company != null && !company.equals(lastCompany, true)) {
                    searchList.add(company)
                    lastCompany = company
                }

                searchList.add(contactUser)
            }
        }

        // View changes are posted to the main thread, whichever thread delivers the presenter
        // callback. Visibility is decided by the input list size, not by the built list.
        activity?.runOnUiThread {
            if (list.size > 0) {
                view!!.findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.GONE
                view?.findViewById<RecyclerView>(R.id.recyclerViewFullSearch)?.visibility = View.VISIBLE

                viewAdapterFullSearch = FullContactSearchAdapter(requireContext(), searchList)
                view?.findViewById<RecyclerView>(R.id.recyclerViewFullSearch)?.let { view ->
                    activity?.runOnUiThread {
                        view.layoutManager = viewManagerFullSearch
                        view.adapter = viewAdapterFullSearch
                    }
                }

            } else {
                view!!.findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.VISIBLE
                view?.findViewById<RecyclerView>(R.id.recyclerViewFullSearch)?.visibility = View.GONE
            }

        }

    }
}
