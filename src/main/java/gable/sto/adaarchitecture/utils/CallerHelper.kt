package gable.sto.adaarchitecture.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

class CallerHelper {

    companion object {
        /**
         * ACTION_DIAL opens the dialer with the number filled in; it needs no call permission.
         */
        fun callToDialer(context: Context, number: String) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$number")
            context.startActivity(intent)
        }

        /**
         * Opens the messaging app with the number as the recipient.
         */
        fun smsToDialer(context: Context, number: String) {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("smsto:$number")
            context.startActivity(intent)
        }
    }
}
