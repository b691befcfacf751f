/*
 * Turns each scan hit into a row and passes a tapped row's result back to the caller.
 */
package burda.flowtronic

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import burda.flowtronic.databinding.RowScanResultBinding

/**
 * The devices found by a scan: custom name, device type, MAC address, RSSI and the type's image.
 */
class AdapterScanResult(
    private val items: List<MainActivity.ScanResultEx>,
    private val onClickListener: ((device: MainActivity.ScanResultEx) -> Unit)
) : RecyclerView.Adapter<AdapterScanResult.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(RowScanResultBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

    inner class ViewHolder(private val binding: RowScanResultBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(result: MainActivity.ScanResultEx) {
            binding.customName.text = result.mDisplayName
            binding.deviceName.text = result.mDevModel
            binding.macAddress.text = result.address
            // The RSSI is shown as a whole number with its unit, so -62 becomes "-62 dBm".
            binding.signalStrength.text = "${result.rssi} dBm"
            // A result without a Flowtronic gets resource 0, which leaves the image view empty, so
            // a recycled row does not keep the previous device's picture.
            binding.deviceImage.setImageResource(result.mFlowtronic?.imageResourceID ?: 0)
            // Reset on each bind, like the texts above.
            binding.root.setOnClickListener { onClickListener.invoke(result) }
        }
    }
}
