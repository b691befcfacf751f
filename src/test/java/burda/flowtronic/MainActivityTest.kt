package burda.flowtronic

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherStartsMainScreenWithScanButtonAndEmptyList() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val binding = activity.findViewById<android.widget.Button>(R.id.scan_button)!!
            assertEquals("Scan", binding.text.toString())
            assertEquals(View.VISIBLE, binding.visibility)
            val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.scan_results_recycler_view)!!
            assertEquals(0, list.adapter!!.itemCount)
        }
    }
}
