package gable.sto.adaarchitecture.ui.voip

import androidx.fragment.app.FragmentActivity

/**
 * Opened by VoipSplashActivity.accept with "room_id", "user" and "my_info" extras.
 */
class JitsiVoipActivity:FragmentActivity()
