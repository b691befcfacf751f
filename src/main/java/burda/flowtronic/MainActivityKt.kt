package burda.flowtronic

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Identifies this permission request when its result is returned.
 */
private const val PERMISSION_REQUEST_CODE = 1

private fun relevantBluetoothPermissions(): Array<String> =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

/**
 * BLUETOOTH_SCAN and BLUETOOTH_CONNECT from Android 12 on, ACCESS_FINE_LOCATION before.
 */
fun hasRequiredBluetoothPermissions(context: Context): Boolean = relevantBluetoothPermissions().all {
    ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
}

fun requestRelevantBluetoothPermissions(activity: Activity, requestCode: Int) {
    ActivityCompat.requestPermissions(activity, relevantBluetoothPermissions(), requestCode)
}
