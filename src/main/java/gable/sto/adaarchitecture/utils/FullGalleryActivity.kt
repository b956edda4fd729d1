/*
 * Shows device images in a three-column grid and returns the chosen one to the caller. The grid is
 * built only once READ_EXTERNAL_STORAGE is held, either at onCreate or after the user grants
 * request 703; a denial or cancelled request leaves the screen. selectedImage sends the path back
 * as RESULT_OK intent data and finishes.
 */
package gable.sto.adaarchitecture.utils

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.R

class FullGalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_gallery)

        if (PermissionHelper().hasPermissions(this,Manifest.permission.READ_EXTERNAL_STORAGE)) {

            setupView()

        } else {
            //ASK PERMISSION
            PermissionHelper().newPermissions(this,arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),703)
        }
    }

    fun setupView(){
        val galleryFiles = GalleryAdapter(this)
        val gridLayout = GridLayoutManager(this,3)


        val recyclerView = findViewById<RecyclerView>(R.id.recyclerviewFullGallery)
        recyclerView.layoutManager = gridLayout
        recyclerView.adapter = galleryFiles
    }

    fun selectedImage(imagePath:String){
        val returnIntent = Intent()
        // The string is parsed as given, so a plain file path becomes a Uri with no scheme.
        val file = Uri.parse(imagePath)
        returnIntent.setData( file)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            703 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    // Without the permission the grid is never built, so leave the screen.
                    onBackPressed()

                } else {
                    setupView()
                }
                return
            }
        }
    }
}
