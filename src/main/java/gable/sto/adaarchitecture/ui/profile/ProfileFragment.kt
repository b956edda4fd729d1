/*
 * Shows the profile returned by getPersonalData: a cover image, a circular user photo, two name
 * lines, position and company, and a three-column grid of menu entries. onCreateView shows a
 * loading dialog, starts ProfilePresenter.getProfile and then binds the views. The presenter later
 * calls onProfile or onProfileException from a worker thread. Both callbacks post their work to
 * the UI thread before they dismiss the dialog or touch views. Because onCreateView itself runs on
 * the main thread, that posted work runs only after it returns, so the view fields are set by
 * then. The grid entries are built locally as a JSONArray and passed to ProfileAdapter together
 * with the user.
 */
package gable.sto.adaarchitecture.ui.profile

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import gable.sto.adaarchitecture.GlideApp
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.ui.profile.adapter.ProfileAdapter
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.DimensionHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.LanguageHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAContactUser
import gable.sto.adacore.utils.ADALanguage

import org.json.JSONArray
import org.json.JSONObject

class ProfileFragment: Fragment(), ProfileListener {

    private var profilePresenter: ProfilePresenter? = null
    /**
     * Used here only to turn image paths from the user record into Glide URLs.
     */
    private var ada: ADA? = null
    private var dialog: DialogHelper? = null
    private var imageCover: ImageView? = null
    private var imageUser: ImageView? = null
    private var nameTh: TextView? = null
    private var nameEn: TextView? = null
    private var position: TextView? = null
    /**
     * Holds the line for the top name view: the app-language name with the nickname in
     * parentheses. nameEN holds the other language's name without a nickname, in both language
     * branches.
     */
    private var nameTH: String = ""
    private var nameEN: String = ""
    private var tvCompany: TextView? = null
    private var tvHead: TextView? = null
    /**
     * Company name in the app language, chosen in onProfile; it is empty when that language's
     * value is null.
     */
    private var company: String = ""
    private var recyclerView: RecyclerView? = null
    private var mAdapter: RecyclerView.Adapter<*>? = null

    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        ada = ADA(context)
        dialog = DialogHelper(requireContext())

        // The fetch starts before the views below are looked up, which works because the callbacks
        // post back to this thread and cannot run before onCreateView returns.
        this.context?.let {
            dialog?.loadingDialog()
            profilePresenter = ProfilePresenter(requireContext(), this)
            profilePresenter?.getProfile()
        }

        imageCover = view.findViewById(R.id.imageCoverDataProfile)
        imageUser = view.findViewById(R.id.imageUserDataProfile)
        nameTh = view.findViewById(R.id.textNameThDataProfile)
        nameEn = view.findViewById(R.id.textNameEnDataProfile)
        position = view.findViewById(R.id.textPositionDataProfile)
        tvCompany = view.findViewById(R.id.textCompanyDataProfile)
        tvHead = view.findViewById(R.id.textHeadDataProfile)
        recyclerView = view.findViewById(R.id.recyclerViewUserDataProfile)
        FontHelper.setFontRegular(requireContext(), nameEn, position, tvCompany)
        FontHelper.setFontBold(requireContext(), nameTh, tvHead)

        return view
    }

    /**
     * The presenter calls this on its worker thread. All view work is posted to the UI thread, and
     * the context check skips that work if the fragment is no longer attached when it runs.
     */
    override fun onProfile(user: ADAContactUser?) {
        activity?.runOnUiThread {
            if (context != null) {
                dialog?.dismissDialog()
                // A null user changes no views.
                if (user != null) {
                    Log.d("POM", "contactCoverImage: ${user.contactCoverImage}")
                    // A null or empty cover path falls back to the bundled cover drawable.
                    if (user.contactCoverImage != null && user.contactCoverImage != ""){
                        val url = ada?.getGlideUrl(user.contactCoverImage)
                        Log.d("POM", "url: $url")
                        GlideApp.with(requireContext())
                            .load(url).into(imageCover!!)
                    }else{
                        imageCover?.setImageDrawable(resources.getDrawable(R.drawable.im_people_cover))
                    }
                    // Sets the cover to the full screen width: 100*w/100 is just w, so 1080 stays
                    // 1080.
                    imageCover?.layoutParams?.width =
                        100*DimensionHelper.getWidthOfScreen(context as MainActivity).toInt()/100

                    // The avatar edge is 30% of the screen width with integer division, so a width
                    // of 1080 gives 324 px. Glide scales the image to that square and crops it to
                    // a circle.
                    val size = 30*DimensionHelper.getWidthOfScreen(context as MainActivity).toInt()/100
                    if (user.userImage != null && user.userImage != "") {
                        if (user.userImage != null && user.userImage != "") {
                            val url = ada?.getGlideUrl(user.userImage)
                            GlideApp.with(requireContext())
                                .load(url)
                                .override(size, size)
                                .circleCrop()
                                .into(imageUser!!)
                        } else {
                            GlideApp.with(requireContext())
                                .load(R.drawable.im_person_placeholder)
                                .override(size, size)
                                .circleCrop()
                                .into(imageUser!!)
                        }

                        // The view is sized to the same square, so the circular crop fills it.
                        imageUser?.layoutParams?.width =
                            30*DimensionHelper.getWidthOfScreen(context as MainActivity).toInt()/100
                        imageUser?.layoutParams?.height =
                            30*DimensionHelper.getWidthOfScreen(context as MainActivity).toInt()/100
                    }else{
                        // With no user image, the placeholder is loaded with the same size and
                        // crop, but the view's layout size is not changed.
                        if (imageUser != null) {
                            GlideApp.with(requireContext())
                                .load(R.drawable.im_person_placeholder)
                                .override(size, size)
                                .circleCrop()
                                .into(imageUser!!)
                        }
                    }

                    // In Thai, the top line is the Thai "first last (nick)" and the second line
                    // the English "first last". In any other language the two lines swap
                    // languages.
                    if (LanguageHelper.getApplicationLanguage(requireContext()) == ADALanguage.THAI) {
                        val nameTHFormat = String.format(
                            "%s %s (%s)",
                            user.firstNameTH,
                            user.lastNameTH,
                            user.nickNameTH
                        )
                        nameTH = nameTHFormat
                        val nameENFormat = String.format(
                            "%s %s",
                            user.firstNameEN,
                            user.lastNameEN
                        )
                        nameEN = nameENFormat
                        company = user.companyTH ?: ""
                    } else {
                        val nameENFormat = String.format(
                            "%s %s (%s)",
                            user.firstNameEN,
                            user.lastNameEN,
                            user.nickNameTH
                        )
                        nameTH = nameENFormat
                        val nameTHFormat = String.format(
                            "%s %s",
                            user.firstNameTH,
                            user.lastNameTH
                        )
                        nameEN = nameTHFormat
                        company = user.companyEN ?: ""
                    }

                    // Both name views are filled only when all five name fields are non-null and
                    // non-empty. If any is missing, both views are hidden and cleared, even though
                    // the strings were already formatted.
                    if (user.firstNameTH != null && user.firstNameEN != null && user.nickNameTH != null &&
                        user.lastNameTH != null && user.lastNameEN != null && user.firstNameTH != "" &&
                        user.firstNameEN != "" && user.nickNameTH != "" && user.lastNameTH != "" &&
                        user.lastNameEN != "") {
                        nameTh?.text = nameTH
                        nameEn?.text = nameEN
                    } else {
                        nameTh?.visibility = View.GONE
                        nameEn?.visibility = View.GONE
                        nameTh?.text = ""
                        nameEn?.text = ""
                    }

                    if (user.position != null && user.position != ""){
                        position?.text = user.position
                    }else{
                        position?.visibility = View.GONE
                        position?.text = ""
                    }

                    // Company is shown only when companyTH is non-null and companyEN is non-null
                    // and non-empty. The text is the language-chosen value from above.
                    if (user.companyTH != null && user.companyEN != null && user.companyEN != "") {
                        tvCompany?.text = company
                    } else {
                        tvCompany?.visibility = View.GONE
                        tvCompany?.text = ""
                    }

                    // Uses a three-column grid. Each successful callback installs a new adapter
                    // that replaces any earlier one.
                    if (recyclerView != null) {
                        recyclerView!!.layoutManager = GridLayoutManager(activity, 3)
                    }
                    mAdapter = ProfileAdapter(requireContext(), profileFunction(), user)
                    recyclerView?.adapter = mAdapter
                }
            }
        }
    }

    /**
     * Dismisses the loading dialog and shows the exception message in a long toast. A null ex
     * makes the text "Error: null".
     */
    override fun onProfileException(ex: Exception?) {
        activity?.runOnUiThread {
            dialog?.dismissDialog()

            ex?.printStackTrace()
            Log.d("POM", "$ex")
            Toast.makeText(context, "Error: " + ex?.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds four grid entries in the order personal, settings, user_consent, sign_out. Each entry
     * holds a type key, a themed icon Drawable and a localized label.
     */
    private fun profileFunction(): JSONArray {

        val profileAdapterArray = JSONArray()

        // The objects are added to the array only after all four are built, so an exception while
        // building them returns an empty array.
        try {
            val profileObject = JSONObject()
            profileObject.put("type", "personal")
            profileObject.put("icon", resources.getDrawable(R.drawable.ic_personal, requireContext().theme))
            profileObject.put("name", getString(R.string.profile_label_personal))
            val settingsObject = JSONObject()
            settingsObject.put("type", "settings")
            settingsObject.put("icon", resources.getDrawable(R.drawable.ic_setting, requireContext().theme))
            settingsObject.put("name", getString(R.string.profile_label_settings))
            val userConsentObject = JSONObject()
            userConsentObject.put("type", "user_consent")
            userConsentObject.put("icon", resources.getDrawable(R.drawable.icons8_agreement, requireContext().theme))
            userConsentObject.put("name", getString(R.string.profile_label_user_consent))
            val logoutObject = JSONObject()
            logoutObject.put("type", "sign_out")
            logoutObject.put("icon", resources.getDrawable(R.drawable.ic_logout, requireContext().theme))
            logoutObject.put("name", getString(R.string.profile_label_sign_out))
            profileAdapterArray.put(profileObject)
            profileAdapterArray.put(settingsObject)
            profileAdapterArray.put(userConsentObject)
            profileAdapterArray.put(logoutObject)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return profileAdapterArray
    }
}
