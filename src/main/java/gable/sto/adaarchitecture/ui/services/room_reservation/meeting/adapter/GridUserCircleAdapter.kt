/*
 * Builds each grid cell in code from a mixed list: a String entry becomes a round add button, and
 * any other entry is cast to ADAContactUser and shown as a 60dp photo with a delete glyph. The add
 * button starts SelectUserActivity on the hosting Activity with the "multiple" extra, so the
 * result goes to that Activity, not to this adapter. The delete glyph removes its entry from mList
 * and refreshes the grid. getListData returns the same list, so callers see those removals. Views
 * are rebuilt on every getView call; convertView is never reused.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.meeting.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SelectUserActivity
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.db.ADAUserTheme
import gable.sto.adacore.utils.ADALanguage

class GridUserCircleAdapter(ctx: Context, list: MutableList<Any>, theme: ADAUserTheme) : BaseAdapter() {
    private var context: Context = ctx
    private var ada: ADA? = null
    private var theme: ADAUserTheme? = null
    /**
     * Holds the caller's list object itself, not a copy, so removals here also change the caller's
     * list.
     */
    private var mList: MutableList<Any>? = null

    init {
        val mLanguage: ADALanguage = LanguageHelper.getApplicationLanguage(context)
        // ada is only used in getView, to turn a user's image value into a Glide URL.
        ada = ADA(context, mLanguage)
        this.theme = theme
        this.mList = list
    }

    override fun getCount(): Int {

        // The count includes String entries, so the add cell takes a grid slot like a user.
        return mList!!.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }



    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val density = context.resources.displayMetrics

        // Any String entry selects the add-button cell, whatever its text.
        if(mList?.get(position) is String){

            val itemLayout = LinearLayout(context)
            itemLayout.isClickable = true
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            params.setMargins(2, 2, 2, 2)
            itemLayout.layoutParams= params
            itemLayout.setPadding(6, 6, 6, 6)
            val button = Button(context)
            // 55dp is converted to pixels; at density 2.0 the button is 110×110 px.
            val layoutParamsImageView = LinearLayout.LayoutParams((55 * density.density).toInt(), (55 * density.density).toInt())
            layoutParamsImageView.setMargins(0, 0, 0, 6)
            button.layoutParams= layoutParamsImageView
            button.text = "\uf067"
            button.textSize = 26f
            // Color.parseColor throws on a string it cannot parse, so tintColor and bgColor must
            // hold valid color strings.
            button.setTextColor(Color.parseColor(theme?.tintColor))
            button.gravity = Gravity.CENTER
            button.setPadding(2, 2, 2, 2)
            val shape = GradientDrawable()
            shape.setColor(Color.parseColor( this?.theme?.bgColor ))
            // A radius over half the button's side rounds the square button fully, so it draws as
            // a circle.
            shape.cornerRadius = 250f
            button.background = shape
            itemLayout.addView(button)
            FontHelper.setFontAwesome(context, button)
            button.setOnClickListener{
                (context as Activity).runOnUiThread {
                    val intent = Intent(context, SelectUserActivity::class.java)
                    // The selection comes back through the Activity's onActivityResult under
                    // request code 602.
                    intent.putExtra("multiple", true)
                    (context as Activity).startActivityForResult(intent, 602)
                }
            }
            return itemLayout
        }

        // Entries that are not Strings must be ADAContactUser, or this cast throws.
        val userItem = mList?.get(position) as ADAContactUser?
        val itemLayout = RelativeLayout(context)
        itemLayout.isClickable = true
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(2, 2, 2, 2)
        itemLayout.layoutParams= params
        itemLayout.setPadding(12, 12, 12, 12)
        val imageView = ImageView(context)

        // At density 2.0 the photo is 120×120 px.
        val layoutParamsImageView = LinearLayout.LayoutParams((60 * density.density).toInt(), (60 * density.density).toInt())
        imageView.layoutParams= layoutParamsImageView
        // Without a userImage nothing is loaded, so the placeholder is not shown and the image
        // stays empty.
        if(userItem?.userImage != null){
            GlideApp.with(context).load(ada?.getGlideUrl(userItem?.userImage)).placeholder(R.drawable.im_placeholder).into(imageView)
        }

        itemLayout.addView(imageView)

        val deleteButton = TextView(context)
        deleteButton.text = "\uf056"
        deleteButton.textSize = 20f
        // No RelativeLayout rules are set, so the glyph and the photo both sit at the top-left and
        // overlap.
        itemLayout.addView(deleteButton)
        FontHelper.setFontAwesome(context, deleteButton)
        deleteButton.setOnClickListener{
            // position is the index this cell was built for; notifyDataSetChanged rebuilds every
            // cell, so later cells get their new indices.
            mList?.removeAt(position)
            this.notifyDataSetChanged()
        }
        return itemLayout
    }



    fun getListData(): MutableList<Any> {
        // The list may still contain the String add entry, so callers must filter by type.
        return mList!!
    }


}
