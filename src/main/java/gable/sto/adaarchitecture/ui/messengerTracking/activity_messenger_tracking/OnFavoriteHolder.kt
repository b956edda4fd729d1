/*
 * Binds one list row that shows favorite templates in a horizontal strip. The "see all" text view
 * reports "SEE_ALL_FAVORITE" to the outer onClick callback. The nested RecyclerView gets an
 * OnFavoriteAdapter. A "FAVORITE_DETAIL" action from that adapter starts DetailFavoriteActivity
 * itself, without calling onClick.
 */
package gable.sto.adaarchitecture.ui.messengerTracking.activity_messenger_tracking

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.messengerTracking.activity_detail_favorite.DetailFavoriteActivity
import gable.sto.adacore.db.ADAListFavoriteTemplate

class OnFavoriteHolder(
    itemView: View,
    var context: Context
) : RecyclerView.ViewHolder(itemView) {

    fun bind(
        item: ArrayList<ADAListFavoriteTemplate>,
        onClick: (String, Int) -> Unit
    ) {

        itemView.findViewById<TextView>(R.id.seeAllFavoriteTextView).setOnClickListener {
            // position is read when the click happens, not when the row is bound.
            onClick("SEE_ALL_FAVORITE", position)
        }

        val adapter = OnFavoriteAdapter(context, item) { actionClick: String, _: Int ->
            onClick("", position)
        }
        itemView.findViewById<RecyclerView>(R.id.favoriteRecyclerView).layoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

        val onFavoriteAdapter: OnFavoriteAdapter = OnFavoriteAdapter(
            context,
            item,
            { _action, position ->
                if (_action == "FAVORITE_DETAIL") {
                    context.startActivity(
                        Intent(
                            context,
                            DetailFavoriteActivity::class.java
                        ).apply {
                            // The id is sent as a string, so position 3 arrives as "3".
                            this.putExtra("FAVORITE_ID", position.toString())
                        }
                    )
                }
            }
        )
        itemView.findViewById<RecyclerView>(R.id.favoriteRecyclerView).adapter = onFavoriteAdapter
    }
}
