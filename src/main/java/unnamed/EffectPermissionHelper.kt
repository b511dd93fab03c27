package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** The audio-effect permission: asked for when missing; if refused, the app's settings page is opened. */
object EffectPermissionHelper {
    private const val REQUEST_CODE = 0x4546
    private const val PERMISSION = Manifest.permission.MODIFY_AUDIO_SETTINGS

    fun checkPermission(activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity, PERMISSION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(PERMISSION), REQUEST_CODE)
        }
    }

    /** True for the result of the settings page opened here; the effects are then re-applied. */
    fun isEffectRequest(activity: Activity, requestCode: Int): Boolean = requestCode == REQUEST_CODE

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE || grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        try {
            activity.startActivityForResult(intent, REQUEST_CODE)
        } catch (e: RuntimeException) {
            e.printStackTrace()
        }
    }
}
