/*
 * Stores the app language as "th" or "en" in shared preferences and applies it as the resource
 * locale; initializeLanguage reads the stored value and re-applies it at startup.
 */
package gable.sto.adaarchitecture.utils

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import gable.sto.adacore.utils.ADALanguage
import java.util.Locale

class LanguageHelper {

    companion object {
        private var keyLanguage = "ADA_LANGUAGE"

        fun getApplicationLanguage(context: Context): ADALanguage {
            // An unset value defaults to "th", and any stored value other than "th" maps to
            // English.
            val lang = SharedPreferencesUtil(context).getString(keyLanguage, "th")
            return if (lang == "th") {
                ADALanguage.THAI
            } else {
                ADALanguage.ENGLISH
            }
        }

        fun isThaiLanguage(context: Context): Boolean {
            return getApplicationLanguage(context) == ADALanguage.THAI

        }

        fun setApplicationLanguage(context: Context, language: ADALanguage) {
            val code = if (language == ADALanguage.THAI) "th" else "en"
            val config = Configuration()
            val locale = Locale(code)
            Log.d("POM", "locale $locale")
            config.setLocale(locale)

            // Updates the locale of the given context's resources, then persists the code so
            // getApplicationLanguage returns the same language next time.
            if (context.resources != null) {
                context.resources.updateConfiguration(
                    config,
                    context.resources.displayMetrics
                )
            }
            SharedPreferencesUtil(context).saveValue(keyLanguage, code)
        }

        fun initializeLanguage(context: Context) {
            val spf = SharedPreferencesUtil(context)
            val lang = getApplicationLanguage(context)

            // Read with a "null" default only for the log line; the applied language comes from
            // getApplicationLanguage.
            val spfLang = spf.getString(keyLanguage, "null")
            Log.d("ADALog", "lang : $lang, spfLang: $spfLang")
            setApplicationLanguage(context, lang)
        }
    }
}
