/*
 * Shows bus routes as RecyclerView rows with the driver's name, the route's start and end
 * stations, the driver's photo and the serving vehicle's name. onCreateViewHolder inflates a row,
 * ViewHolder looks up its views once, and onBindViewHolder fills them for a position. Each bind
 * tags the row with its route, then asks ada.service for the vehicle in the background; the
 * callback checks that tag before writing. Tapping the phone icon opens the dialer, and tapping
 * the pin passes the found vehicle to listener.
 */
package gable.sto.adaarchitecture.ui.services.shuttle_bus.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.FullDialog
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.ADABusVehicleListener
import gable.sto.adacore.db.ADABusRoute
import gable.sto.adacore.db.ADABusVehicle
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.PathUtils

/**
 * ada defaults to a new ADA built from context; theme.bgColor must be a color string that
 * Color.parseColor accepts.
 */
class DriverAdapter (val context: Context,
                     val list: List<ADABusRoute>,
                     val ada:ADA = ADA(context),
                     val theme: ADAUserTheme,
                     val listener: FullDialog.OnClickPinBus
) : RecyclerView.Adapter<DriverAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriverAdapter.ViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val viewAdapter = layoutInflater.inflate(R.layout.custom_item_driver, parent, false)
        return ViewHolder(viewAdapter)
    }

    override fun getItemCount(): Int {
        return list.count()
    }

    override fun onBindViewHolder(holder: DriverAdapter.ViewHolder, position: Int) {
        val route = list.get(position)
        // The callback compares this tag by reference (!==), so the route object itself is the
        // marker of which route a row shows.
        holder.itemView.tag = route
        // A route without a driver gets its row cleared, so a recycled holder shows nothing from
        // the previous route.
        if(route.driver != null) {
            // Missing keys give empty strings; for example, a driver with no "photo" key gives
            // photo "", which selects the placeholder branch below.
            val name = if (route.driver.has("name")) route.driver.getString("name") else ""
            val routeName = route.startStation.name +" -> "+route.endStation.name
            val tel = if (route.driver.has("tel")) route.driver.getString("tel") else ""
            val photo = if (route.driver.has("photo")) route.driver.getString("photo") else ""
            // The URL is built even when photo is empty. For example, photo "42" gives BASE_URL
            // followed by "file?id=42&mediaType=shuttlebus".
            val mPhotoUrl = String.format("%sfile?id=%s&mediaType=shuttlebus", PathUtils.BASE_URL, photo)

            holder.tvDriverName.text = name
            holder.tvDriverRoute.text = routeName
            // These glyph codes only draw as icons once FontAwesome is applied to the views below.
            holder.iconPhone.text = "\uf095"
            holder.iconPin.text = "\uf041"
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            holder.iconPin.setTextColor(Color.parseColor(theme.bgColor))
            holder.iconPhone.setTextColor(Color.parseColor("#00c853"))

            FontHelper.setFontRegular(context, holder.tvDriverRoute, holder.tvEngine)
            FontHelper.setFontBold(context, holder.tvDriverName)
            FontHelper.setFontAwesome(context, holder.iconPhone, holder.iconPin)

            holder.iconPhone.setOnClickListener { view ->
                val intent = Intent()
                intent.action = Intent.ACTION_DIAL
                // An empty tel still opens the dialer, with a "tel:" URI that has no number.
                intent.data = Uri.parse("tel:$tel")
                context.startActivity(intent)
            }

           if(photo.equals("")){
               GlideApp.with(context)
                       .load(R.drawable.im_person_placeholder)
                       .circleCrop()
                       .into(holder.imageView)
           }else {
               // The photo request goes through the URL object that ada.getGlideUrl returns, not
               // the raw string.
               GlideApp.with(context)
                       .load(ada.getGlideUrl(mPhotoUrl))
                       .circleCrop()
                       .into(holder.imageView)
           }

            // Clearing first stops a recycled row from showing the previous vehicle or pin action
            // before the lookup answers. If ada.service is null, no lookup runs and the row stays
            // this way.
            holder.tvEngine.text = ""
            holder.iconPin.setOnClickListener(null)
            // Look up the vehicle serving this route to show its name and enable the pin
            ada.service?.getBusTracking(route, object : ADABusVehicleListener {
                // The callback can arrive after this holder has been recycled for another
                // position, so it is ignored unless the row still shows this route.
                override fun onSuccess(vehicle: ADABusVehicle?) {
                    if (holder.itemView.tag !== route) return
                    // A null vehicle sets the text to null, which shows as empty.
                    holder.tvEngine.text = vehicle?.name
                    // The pin listener is set even when vehicle is null, but then a click does
                    // nothing.
                    holder.iconPin.setOnClickListener { view ->
                        if (vehicle != null) {
                            listener.onClick(vehicle)
                        }
                    }
                }

                override fun onException(ex: Exception?) {
                    // A failed lookup is only logged, and the row keeps the cleared vehicle name
                    // and inactive pin.
                    ex?.printStackTrace()
                }
            })
        } else {
            holder.tvDriverName.text = ""
            holder.tvDriverRoute.text = ""
            holder.tvEngine.text = ""
            holder.iconPhone.setOnClickListener(null)
            holder.iconPin.setOnClickListener(null)
            GlideApp.with(context)
                    .load(R.drawable.im_person_placeholder)
                    .circleCrop()
                    .into(holder.imageView)
        }
    }

    /**
     * findViewById runs once per holder. If the layout lacks one of these ids, assigning the
     * non-null property throws when the holder is created.
     */
    class ViewHolder(item: View): RecyclerView.ViewHolder(item) {
        var tvDriverName: TextView
        var tvDriverRoute: TextView
        var tvEngine: TextView
        var iconPhone:TextView
        var iconPin : TextView
        var imageView: ImageView
        init{
            tvDriverName = item.findViewById(R.id.tvDriverName)
            tvDriverRoute = item.findViewById(R.id.tvDriverRoute)
            tvEngine = item.findViewById(R.id.tvEngine)
            iconPhone = item.findViewById(R.id.iconPhone)
            iconPin = item.findViewById(R.id.iconPin)
            imageView = item.findViewById(R.id.imageView)
        }
    }

}
