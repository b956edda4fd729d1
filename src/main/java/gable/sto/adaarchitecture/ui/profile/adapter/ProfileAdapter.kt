/*
 * Shows a list of profile menu rows built from a JSONArray, each row with an optional drawable
 * icon and a name, and turns a tap on a row into an action picked by its "type" string.
 * onBindViewHolder fills the ViewHolder and sets a click listener that runs checkType on the UI
 * thread. checkType opens the user agreement screen, pushes a personal or settings fragment onto
 * MainActivity, or starts sign-out. Sign-out asks for confirmation, calls the ADA service logout,
 * and on success clears the "ms_authen" flag and opens LoginActivity. If that flag was set, it
 * also signs out of the MSAL single-account session. The context is cast to Activity, and to
 * MainActivity for fragments, so the adapter must be built with such an activity.
 */
package gable.sto.adaarchitecture.ui.profile.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException

import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.login.LoginActivity
import gable.sto.adaarchitecture.ui.profile.subpersonal.PersonalFragment
import gable.sto.adaarchitecture.ui.profile.subsettings.SettingsFragment
import gable.sto.adaarchitecture.ui.userAgreemant.UserAgreementActivity
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adaarchitecture.utils.SharedPreferencesUtil
import gable.sto.adacore.ADA
import gable.sto.adacore.callback.SuccessListener
import gable.sto.adacore.db.ADAContactUser

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ProfileAdapter(
    var context: Context,
    private val mData: JSONArray,
    private val user: ADAContactUser
) : RecyclerView.Adapter<ProfileAdapter.ViewHolder>() {
    /**
     * Built once per adapter with the app language; if its service is null, the ?. calls below
     * skip logout, so confirming sign-out then does nothing.
     */
    private val ada = ADA(
        context,
        LanguageHelper.getApplicationLanguage(context)
    )
    private val dialog = DialogHelper(context)

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_profile, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.length()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // getJSONObject throws JSONException when the element is not an object, and nothing here
        // catches it.
        val jsonObject = mData.getJSONObject(position);

        // The value is cast to Drawable when bound, so a value of any other type throws
        // ClassCastException there; a missing key gives null, which clears the image.
        var icon = if (jsonObject.has("icon")) {
            jsonObject.get("icon")
        } else {
            null
        }

        // getString coerces non-string values to text; a missing key leaves the TextView with null
        // text.
        val name = if (jsonObject.has("name")) {
            jsonObject.getString("name")
        } else {
            null
        }

        holder.imageView?.setImageDrawable(icon as Drawable?)

        holder.nameFun?.text = name

        // The listener holds this row's jsonObject, and rebinding a recycled holder replaces it,
        // so a tap always acts on the row now shown.
        holder.itemView.setOnClickListener {

            (context as Activity).runOnUiThread(Runnable {

                // Rows without "type" do nothing when tapped, and getString can still throw if the
                // value is JSON null, hence the catch.
                if(jsonObject.has("type")){

                    try {

                        val type : String = jsonObject.getString("type")

                        checkType(type)

                    } catch (e : JSONException){
                        e.printStackTrace()
                    }

                }

            })
        }

        FontHelper.setFontRegular(context, holder.nameFun)

    }

    private fun checkType(type: String) {

        // Matching is exact and case-sensitive, and types not listed fall through with no action;
        // for example "Settings" does nothing.
        when(type){
            "user_consent" -> consent()
            "sign_out" -> signOut()
            "personal" -> personal()
            "settings" -> setting()

        }

    }

    private fun consent() {

        val intent = Intent(context, UserAgreementActivity::class.java)
        context.startActivity(intent)

    }


    private fun personal() {
        val fragment = PersonalFragment.newInstance()
        val bundle = Bundle()
        // The fragment reads the user back from its arguments under the "user" key.
        bundle.putSerializable("user", user)
        fragment.arguments = bundle
        (context as MainActivity).addFragment(fragment)
    }

    private fun setting() {

        val fragment = SettingsFragment.newInstance()
        (context as MainActivity).addFragment(fragment)
    }

    private fun signOut(){

        val signoutM = context.getString(R.string.signout_label_confirm_to_sign_out)
        val signoutPopup = context.getString(R.string.profile_label_sign_out_popup)
        val cancel = context.getString(R.string.dialog_default_negative)

        // This flag is the only thing that picks the branch; the two branches differ only in the
        // MSAL sign-out and the log lines.
        val msLogin = SharedPreferencesUtil(context).getBoolean("ms_authen", false)

        if(msLogin == true){

            dialog.confirmDialog(signoutM, object : DialogHelper.ConfirmListener{
                override fun onPositive() {

                    ada.service?.logout(object : SuccessListener{

                        override fun onSuccess() {

                            Log.d("POM", "onSuccess: signOut")
                            // Also sign out of the Microsoft single-account session
                            PublicClientApplication.createSingleAccountPublicClientApplication(context, gable.sto.adacore.R.raw.auth_config_single_account, object : IPublicClientApplication.ISingleAccountApplicationCreatedListener{
                                override fun onCreated(application: ISingleAccountPublicClientApplication?) {
                                    application?.signOut(object : ISingleAccountPublicClientApplication.SignOutCallback{
                                        override fun onError(exception: MsalException) {

                                        }

                                        override fun onSignOut() {

                                        }
                                    })
                                }

                                override fun onError(exception: MsalException?) {
                                    exception?.printStackTrace()
                                }
                            })
                            // Resetting the flag makes the next sign-out take the non-Microsoft
                            // branch unless login sets it again.
                            SharedPreferencesUtil(context).saveValue("ms_authen", false)
                            val intent = Intent(context, LoginActivity::class.java)
                            // CLEAR_TOP together with finishAffinity keeps the back button from
                            // returning to the signed-out profile screens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            context.startActivity(intent)
                            (context as Activity).finishAffinity()

                        }

                        // The toast is posted through runOnUiThread so that it shows on the main
                        // thread whichever thread this callback runs on.
                        override fun onException(ex: Exception?) {
                            ex?.printStackTrace()
                            Log.e("POM", "onException: $ex")
                            (context as Activity).runOnUiThread {
                                // If ex is null, the elvis falls back to ex.toString(), which
                                // yields "null".
                                Toast.makeText(context, ex?.localizedMessage ?: ex.toString(), Toast.LENGTH_SHORT).show()
                            }
                        }
                    })

                }

                override fun onNegative() {

                }
            }, signoutPopup, cancel )


        } else {

            dialog.confirmDialog(signoutM, object : DialogHelper.ConfirmListener{
                override fun onPositive() {

                    ada.service?.logout(object : SuccessListener{

                        override fun onSuccess() {

                            // Written false even though it is already false in this branch, so
                            // both sign-out paths leave the same stored state.
                            SharedPreferencesUtil(context).saveValue("ms_authen", false)
                            val intent = Intent(context, LoginActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            context.startActivity(intent)
                            (context as Activity).finishAffinity()

                        }

                        override fun onException(ex: Exception?) {
                            ex?.printStackTrace()
                            (context as Activity).runOnUiThread {
                                Toast.makeText(context, ex?.localizedMessage ?: ex.toString(), Toast.LENGTH_SHORT).show()
                            }
                        }
                    })

                }

                override fun onNegative() {

                }
            }, signoutPopup, cancel )

        }

    }

    /**
     * Views are looked up once, when the holder is created; each field stays null if the layout
     * lacks its id, and binding then skips it through ?. calls.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var imageView: ImageView? = null
        var nameFun: TextView? = null

        init {
            imageView = view.findViewById(R.id.image_icon_profile_adapter)
            nameFun = view.findViewById(R.id.text_name_profile_adapter)
        }


    }

}
