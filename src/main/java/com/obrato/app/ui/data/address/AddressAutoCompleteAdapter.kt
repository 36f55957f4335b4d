/*
 * Supplies address suggestions to an auto-complete field by sending the typed text to the
 * GeoService autocomplete call and showing each prediction's description in a dropdown row.
 * Filtering runs on the Filter's worker thread and blocks there until the call returns.
 * publishResults then swaps in the new list and redraws, or invalidates the data when nothing came
 * back. A failed request, a status other than OK, or an IOException each yield empty results.
 */
package com.obrato.app.ui.data.address

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.obrato.app.R
import com.obrato.app.services.AddressPrediction
import com.obrato.app.services.GeoService
import com.obrato.app.services.getRetrofit
import java.io.IOException
import kotlinx.coroutines.runBlocking

class AddressAutoCompleteAdapter(private val context: Context) : BaseAdapter(), Filterable {

    private var resultList: List<AddressPrediction> = arrayListOf()
    /**
     * Created once per adapter and reused by every filtering pass.
     */
    private val geoService: GeoService = getRetrofit(context).create(GeoService::class.java)

    override fun getCount(): Int = resultList.size

    override fun getItem(index: Int): AddressPrediction = resultList[index]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when the list offers one and inflates the dropdown layout only
        // when it does not.
        var view = convertView
        if (view == null) {
            val inflater: LayoutInflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.dropdown_menu_item, parent, false)
        }
        val actualView = view!!
        (actualView.findViewById(R.id.textView) as TextView).text = getItem(position).description
        return actualView
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // A zero count leaves resultList as it was and only invalidates the data set.
                if (results != null && results.count > 0) {
                    // Replaces the whole list rather than merging, so predictions from an earlier
                    // query disappear.
                    resultList = results.values as List<AddressPrediction>
                    notifyDataSetChanged()
                } else
                    notifyDataSetInvalidated()
            }
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults: FilterResults = FilterResults()
                // A null constraint yields empty results without any network call.
                if (constraint == null) {
                    return filterResults
                }
                // runBlocking waits for the suspending autocomplete call, blocking only the
                // Filter's worker thread.
                return runBlocking {
                    try {
                        val response =
                                geoService.autocomplete(constraint.toString())
                        // An HTTP failure and any status other than OK both leave values null and
                        // count zero.
                        if (!response.isSuccessful || response.body()!!.status != "OK")
                            return@runBlocking filterResults
                        filterResults.values = response.body()!!.predictions
                        filterResults.count = response.body()!!.predictions.size
                        filterResults
                    }
                    catch (e: IOException) {
                        filterResults
                    }
                }
            }
        }
    }
}
