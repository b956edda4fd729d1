/*
 * Fills the home screen's chat-event row list from ADAChatGroupEvent items, with two row kinds
 * chosen by whether the event has a feature. Feature rows get their icon from
 * ContactFeatureAdapter, a name in English or nameTH, and a click that launches the feature with
 * the theme. The other rows load a circle-cropped profile image through Glide using a URL from the
 * ADA instance, show eventName, and open the chat-bot dialog on click. Feature rows need the
 * context to be a MainActivity and a non-null theme at click time.
 */
package gable.sto.adaarchitecture.ui.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.contact.adapter.ContactFeatureAdapter
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.FullDialog
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAChatGroupEvent
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

class ChatEventAdapter(ctx: Context, data: List<ADAChatGroupEvent>, theme: ADAUserTheme?) :
    RecyclerView.Adapter<ChatEventAdapter.ViewHolder>() {
    private var context:Context
    private var mData:List<ADAChatGroupEvent>?
    private var ada: ADA? = null
    private var theme: ADAUserTheme?

    init {
        context= ctx
        mData = data
        ada = ADA(context, LanguageHelper.getApplicationLanguage(context))
        this.theme = theme
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.custom_chat_event_home, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The !! does not fail, because mData is set in init from a non-null parameter.
        return mData!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val event = mData?.get(position)
        // getDimension returns pixels as a float and toInt truncates, so 131.25 becomes 131. This
        // is used as the square Glide target size.
        val imageHeight = context.resources.getDimension(R.dimen.image_width_50).toInt()

        if (event?.feature != null) {
            val activity:MainActivity=context as MainActivity
            // The person placeholder is set before setImageIconByFeature runs for this holder.
            holder.imageView.setImageDrawable(activity.getDrawable(R.drawable.im_person_placeholder))
            // A local val gives the click lambda a non-null reference that it can capture.
            val feature = event.feature
            ContactFeatureAdapter.setImageIconByFeature(activity,feature,holder.imageView)

            if (LanguageHelper.getApplicationLanguage(activity) == ADALanguage.ENGLISH) {
                holder.title.text = event.feature.name

            } else {
                holder.title.text = event.feature.nameTH
            }

            holder.itemView.setOnClickListener(View.OnClickListener {
                // theme!! throws NullPointerException on click if the adapter was built with a
                // null theme.
                ContactFeatureAdapter.launchFeatureByType(activity,feature,theme!!)
            })
        }else{
            // If an exception occurs, the row stays partly bound and no click listener is set on
            // this pass.
            try {
                holder.imageView.setImageDrawable(context.getDrawable(R.drawable.im_person_placeholder))
                // The placeholder appears until the load finishes, and circleCropTransform crops
                // the result to a circle of imageHeight pixels.
                GlideApp.with(context).load(ada?.getGlideUrl(event?.profileImage))
                    .placeholder(R.drawable.im_person_placeholder)
                    .override(imageHeight, imageHeight)
                    .apply(RequestOptions.circleCropTransform())
                    .into(holder.imageView)

                if (LanguageHelper.getApplicationLanguage(context) == ADALanguage.ENGLISH) {
                    holder.title.text = event?.eventName
                } else {
                    holder.title.text = event?.eventName
                }

                holder.itemView.setOnClickListener(View.OnClickListener {
                    val dialog = FullDialog(context)
                    // The captured event is non-null here, since the list holds non-null items.
                    dialog.dialogEnterChatBot(event!!)
                })

            }catch (e:Exception){
                // binding errors are ignored
            }

        }

        // Runs for both row kinds, including after a swallowed exception.
        FontHelper.setFontBold(context, holder.title)

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView
        var title: TextView

        init {
            imageView = itemView.findViewById(R.id.image_view_chat_event_home)
            title = itemView.findViewById(R.id.tv_title_chat_event_home)
        }
    }
}
