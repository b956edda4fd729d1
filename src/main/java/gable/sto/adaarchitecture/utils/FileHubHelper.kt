/*
 * Opens a file from the app's cache directory in whichever installed app handles the given MIME
 * type, passing it as a FileProvider content URI. If no app can take the intent, a toast is shown
 * instead of the exception escaping.
 */
package gable.sto.adaarchitecture.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast

import androidx.core.content.FileProvider

import java.io.File

class FileHubHelper  {

    companion object {
        fun openFile(context: Context, fileName:String, fileType:String) {

            val imgUri = FileProvider.getUriForFile(context,"its.gble.com.groupchat", File(SDCardHelper.getCacheDirectory(context).path +"/"+fileName))


            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // Lets the receiving app read this one URI without any storage permission of its own.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setDataAndType(imgUri, fileType)



            try {
                context.startActivity(intent)

            } catch (e: ActivityNotFoundException) {
                // No installed app can open this file type
                Toast.makeText(context,"Not found application for pdf.", Toast.LENGTH_LONG).show()
            }
        }
    }
}
