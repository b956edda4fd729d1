/*
 * Shows each event object in a JSON array as a list row with a title, a remote image loaded
 * through Glide, a five-star rating row and a start to end date range, and opens a detail fragment
 * when a row is tapped. onCreateViewHolder inflates the row layout, ViewHolder looks up its views
 * once, and onBindViewHolder fills them from the array entry at the row's position. The row count
 * is always the array's current length. The context must be a MainActivity, because the tap
 * handler casts it to one.
 */
package gable.sto.adaarchitecture.ui.services.event.adapter

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.services.event.EventRegisterDetailFragment
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.PathUtils

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONArray

class EventRegisterAdapter(
    var context: Context
    , var data: JSONArray
    , var theme: ADAUserTheme
) :
    RecyclerView.Adapter<EventRegisterAdapter.ViewHolder>() {

    var ada = ADA(context)
    /**
     * format parses the stored start and end strings in year-month-day hour:minute form; useFormat
     * writes them back with the full month name and a two-digit year.
     */
    var format = SimpleDateFormat("yyyy-MM-dd HH:mm")
    var useFormat = SimpleDateFormat("dd MMMM yy HH:mm")








    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Inflate the layout
        val view: View = inflater.inflate(R.layout.custom_event_register_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.length()
    }



    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {

        // Each entry needs the keys name, event_image, rating, start_date and end_date, because
        // the getters used below throw a JSONException when a key is missing.
        val item = data.getJSONObject(position)




        val title = item.getString("name")
        holder.tvTitle.text = title

        // The image URL is the base URL plus a file query holding the event_image id, and it goes
        // through ada.getGlideUrl before Glide loads it.
        val url =
            PathUtils.BASE_URL + "file?id=" + item.getString("event_image") + "&mediaType=event"
        GlideApp.with(context)
            .load(ada.getGlideUrl(url))
            .into(holder.imageView)




        val score = item.getDouble("rating")
        val floorScore = Math.floor(score)

        // A recycled holder still holds the stars from its previous row, so they are cleared
        // before five new ones are added.
        holder.layoutStar.removeAllViews()
        for (i in 0..4) {

            val params: LinearLayout.LayoutParams =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            params.setMargins(2, 2, 2, 2);

            val tv = TextView(context)
            tv.textSize = 20.0f
            tv.setTextColor(this.context.resources.getColor(R.color.light_gray))
            // Star i is filled while i < floor(rating), so a rating of 3.7 fills stars 0 to 2
            // (three) and leaves two grey; a rating of 0 fills none.
            if (i >= floorScore) {
                tv.text = "\uf005"
                tv.setTextColor(Color.GRAY)
            } else {
                tv.text = "\uf005"
                tv.setTextColor(Color.parseColor("#FFD700"))
            }
            tv.layoutParams = params
            FontHelper.setFontAwesome(context, tv)
            holder.layoutStar.addView(tv)
        }








        val mydate = item.getString("start_date")
        val endDate = item.getString("end_date")

        // parse throws a ParseException when the text does not match the yyyy-MM-dd HH:mm pattern.
        val date = format.parse(mydate) as Date
        val endDateValue = format.parse(endDate) as Date

        holder.tvDateTime.setText("${useFormat.format(date)} - ${useFormat.format(endDateValue)}")
        holder.tvDateTime.setTextColor(Color.DKGRAY)



        // The listener is set again on every bind so that it captures this row's item, which
        // reaches the detail fragment as a JSON string under the "data" key.
        holder.itemView.setOnClickListener {
            var mfragment = EventRegisterDetailFragment.newInstance()
            var bundle = Bundle()
            bundle.putString("data", item.toString())
            mfragment.arguments = bundle
            (context as MainActivity).addFragment(mfragment)
        }




        FontHelper.setFontBold(
            context,
            holder.tvTitle
            , holder.tvDateTime
        )




    }

    /**
     * The four findViewById lookups run once for each holder, in init, rather than on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // init the item view's
        var imageView: ImageView
        var tvTitle: TextView
        var tvDateTime: TextView
        var layoutStar: LinearLayout

        init {
            imageView = itemView.findViewById(R.id.imageView)
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvDateTime = itemView.findViewById(R.id.tvDateTime)
            layoutStar = itemView.findViewById(R.id.layoutStar)
        }
    }
}
