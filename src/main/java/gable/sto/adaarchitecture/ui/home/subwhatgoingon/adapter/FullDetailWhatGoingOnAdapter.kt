/*
 * Shows the attachments of a newsfeed entry, given as a list of path strings, as RecyclerView
 * rows. Each bind takes the file name from the text after the last "/" and the type from the text
 * after the last ".", lowercased. PDF rows show a fixed icon and the file name, and a tap requests
 * write-storage permission and then starts a download with MIME type application/pdf. Other rows
 * load the path through ADA's Glide URL, and a tap opens FullImageActivity on the non-PDF subset.
 * Both tap handlers need the context to be an Activity.
 */
package gable.sto.adaarchitecture.ui.home.subwhatgoingon.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.utils.DownloadFileHelper
import gable.sto.adaarchitecture.utils.FullImageActivity
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.PermissionHelper
import gable.sto.adacore.ADA

class FullDetailWhatGoingOnAdapter(private val context: Context, private val listImage: List<String>) :
    RecyclerView.Adapter<FullDetailWhatGoingOnAdapter.ViewHolder>() {

    private val ada: ADA = ADA(context, LanguageHelper.getApplicationLanguage(context))
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var imageView: ImageView? = v.findViewById<View>(R.id.image_adapter_detail_item_what_going_on) as ImageView?
        var tvFileName: TextView? = v.findViewById<View>(R.id.tvFileName) as TextView?
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.custom_news_feed_category_item_detail_what_going_on, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = listImage.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subPath = listImage[position].split("/")
        // For "docs/Report.PDF", subPath ends with "Report.PDF" and extension ends with "PDF",
        // giving fileName "Report.PDF" and fileType "pdf"; a path with no "." keeps the whole path
        // as its type.
        val extension = listImage[position].split(".")
        // Get file name
        val fileName = subPath[subPath.size - 1]
        val fileType = extension[extension.size - 1].lowercase()
        if (fileType == "pdf") {
            GlideApp.with(context)
                .load(R.drawable.ic_pdf)
                .into(holder.imageView!!)
            holder.tvFileName?.text = subPath[subPath.size - 1]
            holder.itemView.setOnClickListener {
                (context as Activity).runOnUiThread {
                    // Request permission
                    PermissionHelper().requestWriteExternalStorage(context)

                    // The MIME type is built from fileType, which is always "pdf" in this branch.
                    DownloadFileHelper(
                        context,
                        listImage[position],
                        fileName,
                        "application/${fileType}"
                    ).start()
                }
            }
        } else {
            val path: Any? = ada.getGlideUrl(listImage[position])
            GlideApp.with(context)
                .load(path)
                .placeholder(R.drawable.im_placeholder)
                .into(holder.imageView!!)
            // The viewer gets only non-PDF paths, matched case-insensitively. They are passed as a
            // JSON string array under "image_list", with the tapped image's index in that array
            // under "position".
            holder.itemView.setOnClickListener {
                (context as Activity).runOnUiThread {
                    val gson = Gson()
                    val listImages: MutableList<String> = mutableListOf()
                    listImage.forEach {
                        if (!it.endsWith(".pdf", true)) {
                            listImages.add(it)
                        }
                    }
                    val listImageStr = gson.toJson(listImages)
                    val intent: Intent = Intent(context, FullImageActivity::class.java)
                    intent.putExtra("image_list", listImageStr)
                    // Counts the non-PDF entries before the tapped one, which gives the tapped
                    // image's index in the filtered list. For [a.jpg, b.pdf, c.png], tapping c.png
                    // (position 2) counts one, and in listImages, [a.jpg, c.png], c.png sits at
                    // index 1.
                    intent.putExtra("position", listImage.take(position).count { !it.endsWith(".pdf", true) })
                    context.startActivity(intent)
                }
            }
        }

    }
}
