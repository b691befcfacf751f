/*
 * Supplies an EditText hook that hands the finished text to a lambda, and a base activity that the
 * device screens extend. The base sets up vertical lists, shows the lost-link dialog and runs a
 * repeating ticker on the main looper. enableTicker starts the ticker, and each run calls onTicker
 * and reposts itself after the interval. disableTicker stops it, and getTickerTime_ms turns the
 * run count into elapsed time.
 */
package burda.flowtronic

import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import burda.flowtronic.ble.CommScheduler

fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable?) {
            // A null Editable reaches the lambda as the text "null", because Kotlin's toString on
            // a null receiver returns that.
            afterTextChanged(editable.toString())
        }
    })
}

/**
 * Base of the device screens: action bar title, list setup, the disconnect dialog and a ticker on
 * the main looper that calls onTicker every interval while it is enabled.
 */
open class ActivityTemplate : AppCompatActivity() {
    private val mTickerHandler = Handler(Looper.getMainLooper())
    private var mTickerInterval_ms = 10L
    private var mTickerEnabled = false
    private var mTickCounter = 0
    private val tickerTask = object : Runnable {
        override fun run() {
            // If onTicker itself calls disableTicker, the repost below still happens once, and
            // this flag makes that extra run return here without ticking.
            if (mTickerEnabled) {
                onTicker()
                mTickCounter++
                mTickerHandler.postDelayed(this, mTickerInterval_ms)
            }
        }
    }

    fun trySupportActionBar(titleResId: Int) {
        supportActionBar?.setTitle(titleResId)
    }

    fun genericSetupRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.isNestedScrollingEnabled = false
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    /**
     * Tells that the link to the device is lost; closing the dialog finishes the screen.
     */
    open fun showDisconnectDlg() {
        if (isFinishing || isDestroyed) return
        val deviceName = CommScheduler.mFTDevice?.customName() ?: ""
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.disconnected_or_unable_to_connect_to_device, deviceName))
            .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
            .setCancelable(false)
            .show()
    }

    open fun onTicker() {}

    fun enableTicker() {
        // The guard stops a second chain of tickerTask from starting, which would call onTicker
        // twice per interval.
        if (!mTickerEnabled) {
            resetTickerTime()
            mTickerEnabled = true
            // Posted without delay and counted from zero ticks, so the first onTicker comes on the
            // next looper pass, not after one interval.
            mTickerHandler.post(tickerTask)
        }
    }

    fun disableTicker() {
        mTickerEnabled = false
        mTickerHandler.removeCallbacks(tickerTask)
    }

    fun setTickerInterval(interval_ms: Long) {
        // Takes effect from the next repost; a run that is already waiting keeps its old delay.
        mTickerInterval_ms = interval_ms
    }

    fun resetTickerTime() {
        mTickCounter = 0
    }

    /**
     * Counts ticks, not clock time: 25 ticks at 10 ms give 250 ms, and changing the interval
     * rescales all past ticks too.
     */
    fun getTickerTime_ms(): Long = mTickCounter * mTickerInterval_ms
}
