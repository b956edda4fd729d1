/*
 * Shows the details of one meeting room and lets the user go on to book it. onCreateView reads the
 * room from the "meetingRoom" argument and fills in the name, place and capacity labels. It then
 * downloads the room's SVG floor plan with OkHttp, wraps it in an HTML page whose CSS highlights
 * the room, and loads that page into the WebView on the UI thread. At the same time, a background
 * task builds ADA, reads the user theme and posts applyThemeToHeader back to the UI thread. If no
 * room was passed in, the fragment backs out straight away.
 */
package gable.sto.adaarchitecture.ui.services.room_reservation.meeting

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.MainActivity
import gable.sto.adaarchitecture.utils.DialogHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADAMeetingRoom
import gable.sto.adacore.db.ADAUserTheme
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * A simple [Fragment] subclass.
 * Use the [RoomReservationMeetingBookingDetailFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class RoomReservationMeetingBookingDetailFragment : Fragment() {

    /**
     * Created lazily on a background thread in onCreateView, and only then is the theme read from
     * it.
     */
    private var ada: ADA? = null

    /**
     * Read from ada in the background task, and holds the color used by applyThemeToHeader.
     */
    private var theme : ADAUserTheme? = null

    private var dialogHelper : DialogHelper? = null

    /**
     * Set only from the "meetingRoom" argument; when it stays null, onCreateView calls
     * onBackPressed instead of filling the views.
     */
    private var meetingRoom : ADAMeetingRoom? = null; // Initialized in the arguments

    private var tvRoomName : TextView? = null
    private var tvBuildingName : TextView? = null
    private var tvSeats : TextView? = null

    private var btnBooking : Button? = null

    /**
     * Displays the HTML page built around the downloaded SVG floor plan.
     */
    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_room_reservation_meeting_booking_detail, container, false)

        dialogHelper = DialogHelper(context!!)
        tvRoomName = view.findViewById(R.id.tvRoomName)
        webView = view.findViewById(R.id.webView)
        tvBuildingName = view.findViewById(R.id.tvBuildingName)
        tvSeats = view.findViewById(R.id.tvSeats)
        btnBooking = view.findViewById(R.id.btnBooking)

        val args = this.arguments
        args?.let {
            if(it.containsKey("meetingRoom")) {
                // The argument must be a Serializable ADAMeetingRoom, because the cast fails on
                // any other type.
                meetingRoom = args.getSerializable("meetingRoom") as ADAMeetingRoom
            }
        }

        // The null checks keep ada and theme from being rebuilt when the view is recreated but the
        // fragment instance survives. The views are touched only inside runOnUiThread, because
        // this block runs off the main thread.
        AsyncTask.execute {
            if(ada == null) {
                ada = ADA(activity)
            }

            if (theme == null) {
                theme = ada?.theme
            }

            activity?.runOnUiThread {
                // Apply theme to Header
                applyThemeToHeader(view, this)
            }
        }


        if(meetingRoom != null) {

            tvRoomName?.text = meetingRoom?.name
            // This joins the label, building name and floor name with single spaces; a null part
            // is printed as "null".
            tvBuildingName?.text = String.format("%s %s %s", context!!.getString(R.string.label_room_reservation_place), meetingRoom?.building?.buildingName, meetingRoom?.floorName)
            tvSeats?.text = String.format("%s %s %s", context!!.getString(R.string.label_room_reservation_capacity), meetingRoom?.numberOfSeat, context!!.getString(R.string.label_room_reservation_seat))

            val client = OkHttpClient()
            val request = Request.Builder()
                .url(meetingRoom?.svgURL)
                .build()

            // enqueue runs this callback on an OkHttp worker thread, which is why the WebView
            // update is posted with runOnUiThread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        val responseBody = response.body()!!.string()
                        val buffer = StringBuffer()
                        // The style fills the SVG element whose id equals the room's asset code;
                        // for example, assetCode R101 gives the selector #R101. It also centers
                        // the svg block.
                        buffer.append("<!DOCTYPE html>\n<html>\n<head><style>#${meetingRoom?.assetCode} { fill: lightgreen } svg { display: block; margin: auto }</style></head><body>${responseBody}</body>")

                        // If the fragment has been detached by the time the response arrives,
                        // activity is null and nothing is loaded.
                        activity?.runOnUiThread{
                            webView?.settings!!.javaScriptEnabled = true
                            webView?.settings!!.javaScriptCanOpenWindowsAutomatically = true
                            webView?.setInitialScale(100)
                            // The page is passed with a null base URL as UTF-8 text/html, so it is
                            // rendered from the string and not from the network.
                            webView?.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
                        }
                    } catch (ex: Exception) {
                        // Failures while reading the body are only printed, so the WebView stays
                        // empty.
                        ex.printStackTrace()
                    }
                }
            })
        } else {
            // With no room there is nothing to show, so the screen is popped.
            activity?.onBackPressed()
        }

        btnBooking?.setOnClickListener {

            // The booking fragment is created with no arguments and pushed through
            // MainActivity.addFragment.
            val fragment = RoomReservationMeetingBookingFragment.newInstance()
            (context!! as MainActivity).addFragment(fragment)

        }

        // Set Fonts
        FontHelper.setFontBold(context!!, view.findViewById<View>(R.id.abTitle) as TextView?, tvRoomName)
        FontHelper.setFontRegular(context!!, tvBuildingName, tvSeats, btnBooking)

        return view
    }

    /**
     * Colors the title and both header icons with the theme's bgColor, hides the title and right
     * icon, and makes the left icon go back.
     */
    private fun applyThemeToHeader(view: View, parent: RoomReservationMeetingBookingDetailFragment) {

        view.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(theme?.bgColor))
        view.findViewById<TextView>(R.id.abTitle).visibility = View.GONE

        view.findViewById<ImageView>(R.id.abIconRight).setColorFilter(Color.parseColor(theme?.bgColor))
        view.findViewById<ImageView>(R.id.abIconRight).visibility = View.GONE

        view.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(theme?.bgColor))
        view.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener{
            activity?.onBackPressed()
        }

        // The background is replaced only when it is a StateListDrawable; the button then shows
        // one flat theme-colored fill in every state.
        if(btnBooking?.background is StateListDrawable) {
            val gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(Color.parseColor(theme?.bgColor))
            btnBooking?.background = gradientDrawable
        }

    }

    companion object {

        /**
         * No arguments are set here, so the caller must add "meetingRoom" or the view backs out on
         * creation.
         */
        fun newInstance(): RoomReservationMeetingBookingDetailFragment {
            val fragment = RoomReservationMeetingBookingDetailFragment()
            return fragment
        }
    }
}
