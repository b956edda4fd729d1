package gable.sto.adaarchitecture.ui.voip

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.utils.ADALanguage

import org.jitsi.meet.sdk.JitsiMeetConferenceOptions
import org.jitsi.meet.sdk.JitsiMeetUserInfo
import org.jitsi.meet.sdk.JitsiMeetView

/**
 * Opened by VoipSplashActivity.accept with "room_id", "user" and "my_info" extras: the call screen,
 * which joins the room as the signed-in user (audio only, as the splash asks for the microphone
 * alone) and leaves the call when it closes.
 */
class JitsiVoipActivity:FragmentActivity() {

    private var view: JitsiMeetView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val myInfo = intent.extras?.getSerializable("my_info") as ADAContactUser
        // The name is given as VoipSplashActivity shows names: English only in the English app.
        val fullName = if (LanguageHelper.getApplicationLanguage(this) == ADALanguage.ENGLISH) {
            "${myInfo.firstNameEN} ${myInfo.lastNameEN}"
        } else {
            "${myInfo.firstNameTH} ${myInfo.lastNameTH}"
        }
        view = JitsiMeetView(this)
        view!!.join(JitsiMeetConferenceOptions.Builder()
            .setRoom(intent.extras?.getString("room_id"))
            .setUserInfo(JitsiMeetUserInfo().apply { displayName = fullName })
            .setAudioOnly(true)
            .build())
        setContentView(view)
    }

    override fun onDestroy() {
        view?.dispose()
        super.onDestroy()
    }
}
