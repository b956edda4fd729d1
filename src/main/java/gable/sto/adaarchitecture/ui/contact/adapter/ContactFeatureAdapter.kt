/*
 * Shows a list of ADAFeature entries as rows with an icon, a localized title and, for the chat
 * type only, an unread-count badge, and turns a tap on a row into navigation. onBindViewHolder
 * fills each row and hands off to the companion functions, which other callers can also use
 * without an adapter instance. launchFeatureByType first asks fragmentFeatureByType for a
 * fragment. A non-null fragment is added to MainActivity, or, for chat, replaced by starting
 * WebChatActivity. A null result falls back to starting an activity for the qrcode and web types.
 * The feature's type string selects the icon, the fragment and the launch path, and most of these
 * checks ignore case.
 */
package gable.sto.adaarchitecture.ui.contact.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.contact.ContactFragment
import gable.sto.adaarchitecture.ui.contact.subchat.WebChatActivity
import gable.sto.adaarchitecture.ui.contact.subchat.WebChatFragment
import gable.sto.adaarchitecture.ui.contact.subcontact.FullContactSearchFragment
import gable.sto.adaarchitecture.ui.inbox.InboxFragment
import gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking.MessengerTrackingActivity
import gable.sto.adaarchitecture.ui.room_reservation.RoomReservationTabsFragment
import gable.sto.adaarchitecture.ui.services.WebViewActivity
import gable.sto.adaarchitecture.ui.services.event.EventRegisterFragment
import gable.sto.adaarchitecture.ui.services.qrcode.QRCodeActivity
import gable.sto.adaarchitecture.ui.services.quiz.QuestionsFragment
import gable.sto.adaarchitecture.ui.services.shuttle_bus.ShuttleBusFragment
import gable.sto.adaarchitecture.utils.ADAApplication
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAFeature
import gable.sto.adacore.db.ADAUserTheme

/**
 * The dataset is read on every bind and never copied. theme is a var that the click lambda reads
 * when the tap happens, so a new theme assigned after binding still reaches later taps.
 */
class ContactFeatureAdapter(
    private val context: Context,
    private val myDataset: List<ADAFeature>,
    var theme: ADAUserTheme
) : RecyclerView.Adapter<ContactFeatureAdapter.ViewHolder>() {
    private var ada: ADA = ADA(context)

    /**
     * Inflates against parent without attaching it, as RecyclerView requires, so the row's layout
     * params come from the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_contact_search_feature, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up the icon, title and count views once per holder, so rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imIcon: ImageView = itemView.findViewById(R.id.imIcon)
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var tvCountItem: TextView = itemView.findViewById(R.id.tv_count_contact)
    }

    override fun getItemCount() = myDataset.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feature = myDataset[position]
        setImageIconByFeature(context, feature, holder.imIcon)
        // When the app language is Thai, the title uses nameTH; otherwise it uses name.
        if (LanguageHelper.isThaiLanguage(context)) {
            holder.tvTitle.text = feature.nameTH
        } else {
            holder.tvTitle.text = feature.name
        }

        // Holders are recycled, so the badge is hidden first. Without this, a non-chat row could
        // keep the badge left over from a chat row it showed before.
        holder.tvCountItem.visibility = View.GONE
        if(feature.type.equals("chat", ignoreCase = true))
        {
            holder.tvCountItem.visibility = View.VISIBLE
            holder.tvCountItem.text = ADAApplication.chatUnReadMessages.toString()
            // The badge shows only for a positive count: with chatUnReadMessages at 3 it shows
            // "3", and at 0 it is hidden. The value is read from ADAApplication at bind time, so
            // it changes only when the row is bound again.
            if(ADAApplication.chatUnReadMessages > 0) holder.tvCountItem.visibility = View.VISIBLE else holder.tvCountItem.visibility = View.GONE
        }

        FontHelper.setFontBold(context, holder.tvTitle)
        // Each bind replaces the listener, so a tap always launches the feature at this row's
        // current position.
        holder.itemView.setOnClickListener {
            launchFeatureByType(context, feature, theme)
        }
    }

    companion object {
        /**
         * Matches the type without regard to case. Types with no branch here, such as "message"
         * and "inbox", leave the ImageView's current drawable as it is.
         */
        fun setImageIconByFeature(context: Context, fea: ADAFeature, holder: ImageView) {
            if (fea.type.equals("contact", ignoreCase = true)) {
                holder.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.ic_contact,
                        context.theme
                    )
                )
            } else if (fea.type.equals("chat", ignoreCase = true)) {
                holder.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.ic_chatroom,
                        context.theme
                    )
                )
            } else if (fea.type.equals("roomReservation", ignoreCase = true)) {
                holder.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.ic_room,
                        context.theme
                    )
                )
            } else if (fea.type.equals("bus", ignoreCase = true)) {
                holder.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.ic_shuttlebus,
                        context.theme
                    )
                )
            } else if (fea.type.equals("mail", ignoreCase = true)) {
                // The "mail" type uses the voice icon.
                holder.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.ic_voice,
                        context.theme
                    )
                )
            } else if (fea.type.equals("quiz", ignoreCase = true)) {
                holder.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.ic_quiz,
                        context.theme
                    )
                )
            } else if (fea.type.equals("qrcode", ignoreCase = true)) {
                holder.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.ic_qr_code,
                        context.theme
                    )
                )
            } else if (fea.type.equals("event", ignoreCase = true)) {
                holder.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.ic_event,
                        context.theme
                    )
                )
            } else if (fea.type.equals("web", ignoreCase = true)) {
                holder.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.ic_www,
                        context.theme
                    )
                )

            }else if (fea.type.equals("parcel", ignoreCase = true)) {
                holder.setImageDrawable(
                    context.resources.getDrawable(
                        R.drawable.bg_icon_tracking,
                        context.theme
                    )
                )

            }
        }

        /**
         * The context must be a MainActivity for every non-chat type that yields a fragment, and
         * for qrcode. For parcel, fragmentFeatureByType has already started its activity and
         * returns null, and neither fallback branch below matches, so nothing more happens.
         */
        fun launchFeatureByType(context: Context, fea: ADAFeature, theme: ADAUserTheme) {
            val fragment: Fragment? = fragmentFeatureByType(context, fea, theme)
            if (fragment != null) {
                // Chat opens in its own activity even though a fragment was built
                if (fea.type.equals("chat")) {
                    val intent = Intent(context, WebChatActivity::class.java)
                    // The whole feature is sent as a Serializable extra under the key "feature",
                    // while the fragment path stores it under "chatgroup".
                    intent.putExtra("feature", fea)
                    context.startActivity(intent)
                } else {
                    (context as MainActivity).addFragment(fragment)
                }
            } else {
                // Only qrcode and web start an activity here. Any other type with no fragment does
                // nothing when tapped.
                if (fea.type.equals("qrcode", ignoreCase = true)) {
                    val intent = Intent(context, QRCodeActivity::class.java)
                    (context as MainActivity).startActivity(intent)
                } else if (fea.type.equals("web", ignoreCase = true)) {
                    val intent = Intent(context, WebViewActivity::class.java)
                    intent.putExtra("url", fea.url)
                    context.startActivity(intent)
                }
            }
        }

        /**
         * Returns a new fragment with its arguments for known fragment types. It returns null for
         * qrcode, web, parcel and any unmatched type. It has a side effect: for parcel it starts
         * MessengerTrackingActivity itself, so calling it only to test for a fragment still opens
         * that screen.
         */
        fun fragmentFeatureByType(
            context: Context,
            fea: ADAFeature,
            theme: ADAUserTheme
        ): Fragment? {
            if (fea.type.equals("contact", ignoreCase = true)) {
                val fragment: Fragment = FullContactSearchFragment.newInstance()
                val bundle = Bundle()
                // The contact search fragment reads the feature under the key "contact". The chat,
                // message and inbox fragments all receive it under "chatgroup".
                bundle.putSerializable("contact", fea)
                fragment.arguments = bundle
                return fragment
            } else if (fea.type.equals("chat", ignoreCase = true)) {
                val frag: WebChatFragment =
                    WebChatFragment.newInstance(null, null)
                val bundle = Bundle()
                bundle.putSerializable("chatgroup", fea)
                frag.arguments = bundle
                return frag
            } else if (fea.type.equals("message", ignoreCase = true)) {
                val frag: ContactFragment = ContactFragment.newInstance()
                val bundle = Bundle()
                bundle.putSerializable("chatgroup", fea)
                frag.arguments = bundle
                return frag
            } else if (fea.type.equals("inbox", ignoreCase = true)) {
                val frag: InboxFragment = InboxFragment.newInstance()
                val bundle = Bundle()
                bundle.putSerializable("chatgroup", fea)
                frag.arguments = bundle
                return frag
            } else if (fea.type.equals("roomReservation", ignoreCase = true)) {
                // The same language rule as the row title picks the name passed to the reservation
                // tabs.
                val name: String =
                    if (LanguageHelper.isThaiLanguage(context)) fea.nameTH else fea.name
                return RoomReservationTabsFragment.newInstance(name, theme)
            } else if (fea.type.equals("bus", ignoreCase = true)) {
                return ShuttleBusFragment.newInstance()
            } else if (fea.type.equals("qrcode", ignoreCase = true)) {
                val intent = Intent(context, QRCodeActivity::class.java)
                return null
            } else if (fea.type.equals("event", ignoreCase = true)) {
                return EventRegisterFragment.newInstance()
            } else if (fea.type.equals("quiz", ignoreCase = true)) {
                return QuestionsFragment.newInstance()
            } else if (fea.type.equals("web", ignoreCase = true)) {
                val intent = Intent(context, WebViewActivity::class.java)
                    .putExtra("url", fea.url);
                return null
            }else if (fea.type.equals("parcel", ignoreCase = true)) {
                // Parcel tracking starts its activity directly; no fragment is returned
                val intent = Intent(context, MessengerTrackingActivity::class.java)
                // PAGE_NAME always carries the English name, whatever the app language.
                intent.putExtra("PAGE_NAME", fea.name)
                context.startActivity(intent)
            }

            // Reached by parcel and by any unmatched type.
            return null
        }
    }
}
