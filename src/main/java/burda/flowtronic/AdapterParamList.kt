/*
 * Shows report values read-only: each row pairs the read label of a value with its text, and the
 * rows have no click handling.
 */
package burda.flowtronic

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import burda.flowtronic.databinding.RowReportOneBinding

/**
 * The report values, each as its formatter shows it.
 */
class AdapterParamList(private val items: List<FTData>) : RecyclerView.Adapter<AdapterParamList.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(RowReportOneBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.parameterName.text = getResString(items[position].readDisplayTextID)
        holder.binding.parameterValue.text = items[position].valueAsText()
    }

    /**
     * The binding is public so that onBindViewHolder can fill the row's views directly, without a
     * bind method on the holder.
     */
    class ViewHolder(val binding: RowReportOneBinding) : RecyclerView.ViewHolder(binding.root)
}
