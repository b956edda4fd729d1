/*
 * Feeds the participant RecyclerView: each ADAContactUser becomes one row with a round avatar, a
 * full name and an email. Rows are inflated once per holder and rebound by position, so the list's
 * size and contents come straight from the data list passed in.
 */
package gable.sto.adaarchitecture.ui.room_reservation.activity_your_reserved_detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAContactUser

class RoomYourReservationDetailAdapter(
    private val context: Context,
    private val data: List<ADAContactUser>,
    private val ada: ADA
) :
    RecyclerView.Adapter<RoomYourReservationDetailAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View =
            LayoutInflater.from(context)
                .inflate(R.layout.custom_your_room_reserved_participants, parent, false)
        return ViewHolder(
            v
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val currentItem = data[position]

        // A null or empty image reference falls back to the bundled placeholder. Either way Glide
        // crops to a circle and cross-fades, so every bind replaces the image a recycled row
        // showed before.
        if (currentItem.userImage != null && currentItem.userImage != "") {
            Glide.with(context).load(ada.getGlideUrl((currentItem.userImage)))
                .apply(RequestOptions.circleCropTransform())
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView)
        } else {
            Glide.with(context).load(R.drawable.im_placeholder).apply(
                RequestOptions.circleCropTransform()
            )
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView)
        }

        // The name comes from the Thai name fields when the app language is Thai and from the
        // English fields otherwise.
        holder.tvFullName.text =
            if (LanguageHelper.isThaiLanguage(context)) "${currentItem.firstNameTH} ${currentItem.lastNameTH}" else "${currentItem.firstNameEN} ${currentItem.lastNameEN}"
        holder.tvEmail.text = currentItem.email
    }

    /**
     * Looks up the three child views once when the row is created, so binding does not repeat
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageView)
        val tvFullName: TextView = itemView.findViewById(R.id.tvFullName)
        val tvEmail: TextView = itemView.findViewById(R.id.tvEmail)
    }
}
