/*
 * Shows one image full screen, chosen by one of three intent extras: a serialized chat message, a
 * single path, or a JSON array of paths with a starting position. Each case uses an ADA instance
 * to turn the identifier into a Glide URL, then loads a bitmap into photoView. The list case also
 * fills a ViewPager through ImageListPager and updates an "n of m" counter as pages change. The
 * save button writes whatever bitmap photoView holds to a Downloads folder, asking for storage
 * permissions first if they are missing.
 */
package gable.sto.adaarchitecture.utils

import android.Manifest.permission
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAChatMessage

import kotlinx.android.synthetic.main.activity_full_image.*

import org.json.JSONArray

import java.io.File
import java.io.FileOutputStream

class FullImageActivity : AppCompatActivity() {

    /**
     * Set only in the "message" case. When it is present, its messageID names the saved file;
     * otherwise saveImage names the file by the current time.
     */
    var message: ADAChatMessage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image)
        iconSave.text = "\uf019"
        FontHelper.setFontAwesome(this, iconSave)
        FontHelper.setFontRegular(this, textview)
        // Extras are checked in the order message, path, image_list, so an intent that carries
        // several of them uses the first match.
        if (intent.extras != null && intent.extras!!.containsKey("message")) {
            message = intent.extras!!.getSerializable("message") as ADAChatMessage
            val context = this
            // ADA is created off the main thread, the image is then loaded on the UI thread
            AsyncTask.execute {
                val ada = ADA(context)
                runOnUiThread {
                    // RotateTransformation receives the message's image record, while the path and
                    // list cases load without any transform.
                    GlideApp.with(context).asBitmap()
                        .load(ada.getGlideUrl(message?.messageImage?.messageImageID))
                        .placeholder(R.drawable.im_placeholder)
                        .transform(
                            RotateTransformation(
                                context,
                                message?.messageImage
                            )
                        )
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                // The decoded bitmap is set directly instead of through
                                // into(ImageView), so photoView ends up holding a BitmapDrawable,
                                // which saveImage relies on.
                                photoView?.setImageBitmap(resource)
                            }
                        })
                }
            }
        } else if (intent.extras != null && intent.extras!!.containsKey("path")) {
            // The path string is handed unchanged to getGlideUrl.
            val path = intent.extras!!.getString("path")
            val context = this
            AsyncTask.execute {
                val ada = ADA(context)
                runOnUiThread {
                    GlideApp.with(context).asBitmap()
                        .load(ada.getGlideUrl(path))
                        .placeholder(R.drawable.im_placeholder)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                photoView?.setImageBitmap(resource)
                            }
                        })
                }
            }
        } else if (intent.extras != null && intent.extras!!.containsKey("image_list")) {
            val context = this
            // Unlike the other two cases, ADA is constructed here on the calling thread, and the
            // page listener below reuses the same instance.
            val ada = ADA(context)
            // The extra is a JSON array string, and each element read with getString is one image
            // identifier. position is the zero-based starting index, and getInt yields 0 if it is
            // absent.
            val list = JSONArray(intent.extras!!.getString("image_list"))
            val position = intent.extras!!.getInt("position")
            layoutPosition?.visibility = View.VISIBLE
            // The counter is shown 1-based: position 2 in a 5-element list reads "3 of 5".
            tvPosition?.text = "${position + 1} of ${list.length()}"
            runOnUiThread {
                GlideApp.with(context).asBitmap()
                    .load(ada.getGlideUrl(list.getString(position)))
                    .placeholder(R.drawable.im_placeholder)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            photoView?.setImageBitmap(resource)
                        }
                    })
            }
            FontHelper.setFontRegular(this, tvPosition)
            // Each pager page has its own PhotoView. photoView is reloaded separately with the
            // selected page's image, so saveImage saves the page currently shown.
            pager?.adapter = ImageListPager(
                this,
                list
            )
            // Passing false skips the scroll animation, so the pager opens directly at the
            // starting page.
            pager?.setCurrentItem(position, false)
            pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Only this callback does work. Its position is the newly selected page and
                // shadows the outer starting position.
                override fun onPageSelected(position: Int) {
                    runOnUiThread {
                        tvPosition?.text = "${position + 1} of ${list.length()}"
                        runOnUiThread {
                            GlideApp.with(context).asBitmap()
                                .load(ada.getGlideUrl(list.getString(position)))
                                .placeholder(R.drawable.im_placeholder)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        photoView?.setImageBitmap(resource)
                                    }
                                })
                        }
                    }
                }
            })
        } else if (intent.extras == null) onBackPressed()

        // The save action is wired up only when extras exist.
        if (intent.extras != null) {
            layoutSaveImage.setOnClickListener {
                saveImage()
            }
        }
    }

    // Saves the shown image to the Downloads folder and asks the media scanner to index it
    fun saveImage() {
        // Both read and write permissions must be granted. If either is missing, both are
        // requested with request code 502 and the save stops, so the user has to tap save again
        // after granting.
        if ((ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) ||
            (ContextCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    permission.WRITE_EXTERNAL_STORAGE,
                    permission.READ_EXTERNAL_STORAGE
                ), 502
            )
            return
        }

        // Only a BitmapDrawable can be saved. Any other drawable, or none at all, makes the tap do
        // nothing.
        when (val b = photoView.drawable) {
            is BitmapDrawable -> {
                when (val out: Bitmap? = b.bitmap) {
                    null -> TODO("case bitmap is null")
                    else -> {
                        try {
                            val root = Environment.getExternalStorageDirectory()
                                .absolutePath
                            val myDir = File("$root/Downloads")
                            myDir.apply {
                                if (!exists()) {
                                    mkdirs()
                                }
                            }

                            // When a message is present, the file is named after its messageID, so
                            // saving the same message twice writes to the same file. Otherwise the
                            // name is the current time in milliseconds plus ".jpg".
                            val name = (if (message != null) message?.messageID!! else System.currentTimeMillis().toString()) + ".jpg"
                            val file = File(myDir, name)
                            val fos = FileOutputStream(file)
                            // The JPEG is written at quality 100, the top of the 0–100 scale. If
                            // anything throws, the stack trace is printed and the scan request and
                            // toast are skipped.
                            out!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                            fos.flush()
                            fos.close()

                            // The broadcast asks the media scanner to index the new file so that
                            // it shows up in gallery apps.
                            val scanFileIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            scanFileIntent.data = Uri.fromFile(file)
                            sendBroadcast(scanFileIntent)
                            runOnUiThread { Toast.makeText(this, "Save Complete", Toast.LENGTH_LONG).show() }
                        } catch (e: Exception) {
                            e?.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Pager adapter with one page per JSON array element. Each page inflates its own PhotoView and
     * has Glide load the image straight into it.
     */
    class ImageListPager(
        var context: Context,
        var data: JSONArray
    ) : PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(context).inflate(R.layout.custom_item_image_pager, container, false)
            val imageView: PhotoView = view.findViewById(R.id.imageView)

            // A new ADA is created for every page that is instantiated.
            GlideApp.with(context).load(ADA(context).getGlideUrl(data.getString(position)))
                .placeholder(R.drawable.im_placeholder)
                .into(imageView)

            // instantiateItem must add the view to the container itself. The returned view is the
            // key that isViewFromObject compares and destroyItem removes.
            container.addView(view)

            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }

        override fun isViewFromObject(view: View, item: Any): Boolean {
            return view == item
        }

        override fun getCount(): Int {
            return data.length()
        }
    }
}
