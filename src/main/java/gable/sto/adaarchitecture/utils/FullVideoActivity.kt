/*
 * Plays a video full screen in a VideoView with standard MediaController controls. The source
 * comes from a serialized MessageVideo under "video" or from a URI string under "uri"; with
 * neither, the activity closes. Both cases pass ADA's service videoHeader as request headers and
 * hide the progress bar once the player is prepared.
 */
package gable.sto.adaarchitecture.utils

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import gable.sto.adaarchitecture.R
import gable.sto.adacore.ADA
import gable.sto.adacore.db.MessageVideo

class FullVideoActivity : AppCompatActivity() {

    private var vv: VideoView? = null
    private var mediacontroller: MediaController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_video)

        vv = findViewById(R.id.videoView)
        mediacontroller = MediaController(this)
        // Anchoring places the controller's control bar over the video view.
        mediacontroller?.setAnchorView(vv)
        vv?.setMediaController(mediacontroller)

        val intent = intent
        if (intent != null && intent.hasExtra("video")) {
            val ada = ADA(this)
            // "video" is checked first, so it wins when both extras are present. Its video field
            // is parsed as a URI string.
            val uri = Uri.parse((intent.getSerializableExtra("video") as MessageVideo).video)
            vv?.setVideoURI(
                uri,
                ada.service?.videoHeader
            )
            // start() only requests playback. The prepared listener set below hides the spinner
            // once the source is ready.
            vv?.start()

            vv?.setOnPreparedListener {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        } else if (intent != null && intent.hasExtra("uri")) {
            val ada = ADA(this)
            val uri = Uri.parse(intent.getStringExtra("uri"))
            vv?.setVideoURI(
                uri,
                ada.service?.videoHeader
            )
            vv?.start()

            vv?.setOnPreparedListener {
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }
        } else onBackPressed()
    }
}
