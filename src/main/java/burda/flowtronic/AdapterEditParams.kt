/*
 * Binds each parameter to a row with its read label and current value text; a tapped row hands
 * that parameter to the listener, which decides what editing follows.
 */
package burda.flowtronic

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import burda.flowtronic.databinding.RowEditParamBinding

/**
 * The editable parameters with their current values; a tap opens the parameter.
 */
class AdapterEditParams(
    private val items: List<FTData>,
    private val onClickListener: ((parameter: FTData) -> Unit)
) : RecyclerView.Adapter<AdapterEditParams.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(RowEditParamBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    inner class ViewHolder(private val binding: RowEditParamBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(parameter: FTData) {
            // The same fields as the command list, but labelled by readDisplayTextID.
            binding.parameterName.text = getResString(parameter.readDisplayTextID)
            binding.parameterValue.text = parameter.valueAsText()
            // Rebound rows get a new listener each time, so a recycled row never reports the
            // parameter it held earlier.
            binding.root.setOnClickListener { onClickListener.invoke(parameter) }
        }
    }
}
