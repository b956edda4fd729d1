package gable.sto.adaarchitecture.ui.services.shuttle_bus

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import gable.sto.adaarchitecture.R
import gable.sto.adaarchitecture.ui.services.shuttle_bus.adapter.ShuttleBusAdapter
import gable.sto.adaarchitecture.utils.DimensionHelper
import gable.sto.adaarchitecture.utils.FontHelper
import gable.sto.adaarchitecture.utils.FullDialog
import gable.sto.adacore.ADA
import gable.sto.adacore.db.ADABusRoute
import gable.sto.adacore.db.ADABusStation
import gable.sto.adacore.db.ADABusVehicle
import gable.sto.adacore.db.ADAUserTheme

/**
 * Lists the start stations in a spinner, and the routes from the chosen one with their time
 * tables. ShuttleBusAdapter writes the next departure back through foundDepartureTime,
 * totalMinutes and timeDepart.
 */
class ShuttleBusFragment : Fragment(), ShuttleBusListener, FullDialog.OnClickPinBus {

    private var presenter: ShuttleBusPresenter? = null

    private var theme: ADAUserTheme? = null

    private var startStations: List<ADABusStation> = ArrayList()

    /**
     * The routes shown, keyed by the number on their pin.
     */
    private val routes = HashMap<Int, ADABusRoute?>()

    /**
     * True once any route of the chosen station still has a departure today.
     */
    var foundDepartureTime = false

    /**
     * The fewest minutes until a departure over all routes of the chosen station; 0 while none
     * has been found.
     */
    var totalMinutes = 0

    /**
     * The next departure text, shown in labelMinutes.
     */
    var timeDepart: String? = null
        set(value) {
            field = value
            activity?.runOnUiThread {
                view?.findViewById<TextView>(R.id.labelMinutes)?.text = value
            }
        }

    companion object {
        fun newInstance(): ShuttleBusFragment {
            return ShuttleBusFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        presenter = ShuttleBusPresenter(requireContext(), this)
        return inflater.inflate(R.layout.fragment_shuttle_bus, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AsyncTask.execute {
            theme = ADA(context).theme
            activity?.runOnUiThread {
                view.findViewById<TextView>(R.id.abTitle).setTextColor(Color.parseColor(theme?.bgColor))
                view.findViewById<ImageView>(R.id.abIconLeft).setColorFilter(Color.parseColor(theme?.bgColor))
                view.findViewById<ImageView>(R.id.abIconLeft).setOnClickListener {
                    activity?.onBackPressed()
                }
                view.findViewById<ImageView>(R.id.imgBusToggle).setOnClickListener {
                    FullDialog(requireActivity()).dialogShuttleBusDriver(routes, this)
                }
                FontHelper.setFontBold(context, view.findViewById<TextView>(R.id.abTitle))
                FontHelper.setFontRegular(context, view.findViewById<TextView>(R.id.labelMinutes))
                presenter?.start()
            }
        }
    }

    override fun onStations(list: List<ADABusStation>) {
    }

    /**
     * Choosing a station (the first is chosen when the list is set) starts a fresh search for the
     * next departure and loads its routes.
     */
    override fun onOnlyStartStations(stations: List<ADABusStation>) {
        activity?.runOnUiThread {
            startStations = stations
            val spinner = view?.findViewById<Spinner>(R.id.spinnerStation) ?: return@runOnUiThread
            val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, stations.map { it.name })
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter = adapter
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    foundDepartureTime = false
                    totalMinutes = 0
                    timeDepart = null
                    presenter?.getPlace(startStations[position])
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }

    override fun onBusRoute(list: List<ADABusRoute>) {
        activity?.runOnUiThread {
            routes.clear()
            list.forEachIndexed { index, route -> routes[index + 2] = route }
            val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerViewBusRoute) ?: return@runOnUiThread
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = ShuttleBusAdapter(requireActivity(), list, theme!!, this)
        }
    }

    /**
     * A round pin in the theme colour with the number in white. The start station is pin 1, so
     * routes are numbered from 2.
     */
    fun generatePinNumber(number: Int): Bitmap {
        val size = DimensionHelper.convertDpToPx(24).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.parseColor(theme?.bgColor)
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        paint.color = Color.WHITE
        paint.textSize = size / 2f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(number.toString(), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint)
        return bitmap
    }

    /**
     * The driver list's pin; this screen has no map to show the vehicle on.
     */
    override fun onClick(bus: ADABusVehicle?) {
    }
}
