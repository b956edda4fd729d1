/*
 * Shows a paged, searchable list of tracking items and opens the detail screen when an item is
 * tapped. Each fetch goes through callApi, which builds a request from the last submitted search
 * text and adapter.page. onRequestGetTracking merges the results into list without repeating ids,
 * moves adapter.page forward and works out totalPage from the server's total. Scrolling to the
 * last row asks for the next page, at most once per page number, using loadingWithServer as the
 * guard. Pressing search resets the page and marks the next response to replace the list.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_list_all_present

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_present.DetailPresentActivity
import gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking.MessengerTrackingListener
import gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking.MessengerTrackingPresenter
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adacore.db.ADAListTracking
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.db.PageResult
import gable.sto.adacore.db.RequestListTracking
import org.json.JSONObject

class ListAllPresentActivity : AppCompatActivity(), MessengerTrackingListener {

    private lateinit var adapter: ListAllPresentAdapter
    private var dataAvailable = false
    /**
     * Set when a search is submitted, so the next response clears list before merging; it is reset
     * only after a response that carries a data array.
     */
    private var flagSearch = false
    private var messengerTrackingPresenter: MessengerTrackingPresenter? = null
    private var theme: ADAUserTheme? = ADAApplication.applicationTheme
    private var requestListTracking : RequestListTracking = RequestListTracking()
    private var dataTracking : List<ADAListTracking> = arrayListOf()
    private var pageSize = 10
    /**
     * Keys are page numbers already requested by scrolling; a present key blocks a second request
     * for that page until the exception path removes it or a new search clears the map.
     */
    private var loadingWithServer = mutableMapOf<Int, Boolean>()
    /**
     * The running list of items across all pages; this same instance is handed to the adapter on
     * every update.
     */
    private var list: ArrayList<ADAListTracking> = ArrayList()
    /**
     * Holds total and totalPage from the latest page result; totalPage decides whether a scroll to
     * the bottom fetches more.
     */
    var test:PageResult = PageResult()
    var searchText:String = ""
    /**
     * The text actually sent to the server; searchText follows typing and only takes effect here
     * when the search key is pressed.
     */
    private var appliedSearchText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_all_present)

        findViewById<TextView>(R.id.abTitle).text = getString(R.string.all_request)
        findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE

        // listener
        findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
            onBackPressed()
        }

        findViewById<EditText>(R.id.searchView).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Only stored here; the search is sent when the search key is pressed.
                searchText = s.toString()
            }

        })

        findViewById<EditText>(R.id.searchView).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                flagSearch = true
                appliedSearchText = searchText
                // Starting again at page 0 and clearing the scroll guard lets paging begin afresh
                // for the new query.
                adapter.page = 0
                loadingWithServer.clear()
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
                callApi()
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs.
            false
        }

       findViewById<RecyclerView>(R.id.listAllPresentRecyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        adapter = ListAllPresentAdapter(this){ item, position ->
            val intent = Intent (this, DetailPresentActivity::class.java).apply {
                putExtra("PRESENT_ID", item.id.toString())
                putExtra("PAGE_TYPE", "PRESENT")
            }

            startActivity(intent)
        }
        adapter.page = 0
        findViewById<RecyclerView>(R.id.listAllPresentRecyclerView).adapter = adapter

        findViewById<RecyclerView>(R.id.listAllPresentRecyclerView).addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val layoutManager = findViewById<RecyclerView>(R.id.listAllPresentRecyclerView)?.layoutManager
                val lastVisibleItem = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

                // Fetches only when the last row is visible. For example, with totalPage 3 and
                // adapter.page 1, page 1 is marked and fetched; once adapter.page reaches 3, no
                // request is sent.
                if(lastVisibleItem == (adapter.itemCount - 1)) {
                    if(!loadingWithServer.containsKey(adapter.page)){

                        if(adapter.page < test.totalPage){
                            Log.d("",""+test.totalPage)

                            loadingWithServer.put(adapter.page,true)

                            callApi()
                        }

                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, fetching the current adapter page again with the
        // last submitted search text.
        callApi()
        findViewById<TextView>(R.id.noDataTextView).visibility = View.GONE
    }

    private fun callApi(){
        Log.d("POM","searchText : "+searchText)
        messengerTrackingPresenter = MessengerTrackingPresenter(this, this)
        requestListTracking.recent = 0
        requestListTracking.search = appliedSearchText
        requestListTracking.page = adapter.page
        Log.d("requestListTrackingPage",""+adapter.page)
        requestListTracking.pageSize = pageSize
        messengerTrackingPresenter?.getListTracking(requestListTracking)
    }

    override fun onRequestGetTracking(json: JSONObject) {
        dataTracking = arrayListOf()

        json?.let {json ->
            if(json.has("result") && json.getBoolean("result")) {

                val data = if (json.has("data")) {
                    json.getJSONArray("data")
                } else {
                    null
                }

                val pageResultJsonObject = if(json.has("pageResult")){
                    json.getJSONObject("pageResult")
                }else{
                    null
                }

                if(pageResultJsonObject != null){
                    // A page result without a "total" key makes getInt throw here.
                    test.total = pageResultJsonObject.getInt("total")

                    // Ceiling division: a total of 25 with pageSize 10 gives 25 / 10 = 2, plus 1,
                    // for 3 pages; a total of 20 gives exactly 2.
                    if(test.total % pageSize == 0){
                        test.totalPage =  test.total / pageSize
                    }else{
                        test.totalPage =  (test.total / pageSize) + 1
                    }

                }

                data?.let {
                    dataAvailable = data.length() > 0

                    // Jackson maps the data array straight to ADAListTracking objects; a field
                    // that cannot be mapped throws from here.
                    dataTracking = jacksonObjectMapper().readValue(
                        data.toString(),
                        object : TypeReference<ArrayList<ADAListTracking>>() {}
                    )

                    if(flagSearch){
                        list.clear()
                    }

                    addData(list,dataTracking)

                    // The page moves forward after any response that has a data array, even an
                    // empty one; a response without the array leaves it unchanged.
                    adapter.page = adapter.page+1
                    adapter.submitList(list)
                    adapter.notifyDataSetChanged()
                    flagSearch = false

                    findViewById<TextView>(R.id.noDataTextView).visibility = View.GONE


                } ?: run {
                    dataAvailable = false
                }
            } else {

                // When result is missing or false, the current list is shown again (emptied if a
                // search was pending), and the no-data label appears only when nothing is listed.
                dataAvailable = false
                if(flagSearch){
                    list.clear()
                }
                adapter.submitList(list)
                adapter.notifyDataSetChanged()

                if(list.size == 0){
                    findViewById<TextView>(R.id.noDataTextView).visibility = View.VISIBLE
                }
            }

        }
    }

    /**
     * Adds items in order, skipping any id already present; each added item is checked against
     * later ones too, so repeats within newDataList keep only the first.
     */
    private fun addData(oldDataList: MutableList<ADAListTracking>, newDataList: List<ADAListTracking>) {
        for (item in newDataList) {
            if (!checkDuplicate(item.id,oldDataList)) {
                oldDataList.add(item)
            }
        }
    }

    /**
     * A linear scan that returns true on the first matching id; an empty list always gives false.
     */
    private fun checkDuplicate(i: Int, oldDataList: MutableList<ADAListTracking>): Boolean {
        for(item in oldDataList){
            if(item.id == i){
                return true
            }
        }
        return false
    }

    override fun onRequestGetTrackingException(ex: Exception?) {
        Log.e("ListAllPresent", "getListTracking failed", ex)
        // Removing the guard for the current page lets the next scroll to the bottom try that page
        // again.
        loadingWithServer.remove(adapter.page)
    }

    override fun onGetListFavoriteTemplate(json: JSONObject) {
        TODO("Not yet implemented")
    }

    override fun onGetListFavoriteTemplateException(ex: Exception?) {
        TODO("Not yet implemented")
    }
}
