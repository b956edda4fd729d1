/*
 * Callback through which EventRegisterPresenter delivers the raw event-list JSON to its view.
 */
package gable.sto.adaarchitecture.ui.services.event

import org.json.JSONObject

interface EventRegisterListener {
    fun onGetEventList(json: JSONObject)
}
