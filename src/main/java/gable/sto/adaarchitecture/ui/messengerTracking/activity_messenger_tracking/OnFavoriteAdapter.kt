/*
 * Shows favorite templates in a RecyclerView with a single row layout. Each position inflates
 * item_favorite_messenger_tracking, wraps it in BindOnFavorite with the adapter's context, and
 * binds that position's ADAListFavoriteTemplate together with the caller's onClick callback.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adacore.db.ADAListFavoriteTemplate

import java.util.ArrayList

class OnFavoriteAdapter(
    var context: Context,
    private val list: ArrayList<ADAListFavoriteTemplate>,
    private val onClick: (String, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var page = 0

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_favorite_messenger_tracking,
                parent,
                false
            )
        return BindOnFavorite(view, context)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only one view type exists, so every holder here is the BindOnFavorite made in
        // onCreateViewHolder.
        val favorite = holder as BindOnFavorite
        favorite.bind(list[position], onClick)
    }
}
