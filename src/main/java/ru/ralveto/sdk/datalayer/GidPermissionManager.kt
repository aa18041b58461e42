/*
 * Asks the user for runtime permissions on behalf of one activity, at most once per manager
 * instance. Callers first collect permission names with addPermissions, then call
 * requestPermissions. If every permission is already granted, it only logs. Otherwise, if some
 * permission needs a rationale, it shows a dialog for that one permission. In any other case it
 * launches a single system request for all of them. Both launchers are registered at construction,
 * so the manager must be created while the activity can still register for results. Results are
 * only logged.
 */
package ru.ralveto.sdk.datalayer

import android.Manifest
import android.content.pm.PackageManager

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import ru.ralveto.sdk.R
import ru.ralveto.sdk.log.GidLogger

class GidPermissionManager(private val activity: AppCompatActivity) {

    /**
     * Set after the first requestPermissions call, whichever branch ran, so later calls return at
     * once even if more permissions were added in between.
     */
    private var permissionsWasRequested = false
    /**
     * Permission names without duplicates, kept in insertion order; the rationale search and the
     * combined request both follow this order.
     */
    private var permissions: MutableList<String> = mutableListOf()

    /**
     * Used only from the rationale dialog's Allow button, and asks for that one permission alone.
     */
    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        activity.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            GidLogger.d("Permission is granted: $isGranted")
        }

    private val requestMultiplyPermissionsLauncher: ActivityResultLauncher<Array<String>> =
        activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            result.keys.forEach { p -> GidLogger.d("Permission $p is granted: ${result[p]}") }
        }

    /**
     * addPermissions must be called before this. With an empty list, checkPermissions returns
     * true, because all() over an empty list is true, and the manager is still marked as
     * requested.
     */
    fun requestPermissions() {
        if (!shouldRequestPermissions()) return;

        if (checkPermissions()) {
            GidLogger.d("All required permissions granted")
        } else if (requestPermissionsRationale()) {
            GidLogger.d("All required permissions granted")
        } else {
            requestMultiplyPermissionsLauncher.launch(permissions.toTypedArray())
        }
        permissionsWasRequested = true
    }

    /**
     * Each name is compared against the list with a linear contains, so adding an existing name
     * leaves the list unchanged.
     */
    fun addPermissions(requiredPermissions: List<String>) {
        //Add unique permission only
        requiredPermissions.forEach { permission ->
            if (!permissions.contains(permission)) {
                permissions.add(permission)
            }
        }
    }

    private fun shouldRequestPermissions(): Boolean {
        return !permissionsWasRequested
    }

    private fun checkPermissions(): Boolean {
        return permissions.all { p ->
            ContextCompat.checkSelfPermission(
                activity,
                p
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    // Shows a rationale dialog for the first permission that needs one
    private fun requestPermissionsRationale(): Boolean {
        // Returning true stops the search at the first matching permission, so only one dialog
        // appears. The other missing permissions are not requested on this call or on any later
        // one.
        permissions.forEach { p ->
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                val messageCaptionId = getPermissionDialogMessage(p)

                AlertDialog.Builder(activity)
                    .setMessage(messageCaptionId)
                    .setPositiveButton(
                        R.string.caption_permission_dialog_allow_button
                    ) { _, _ -> requestPermissionLauncher.launch(p) }
                    .setNegativeButton(
                        R.string.caption_permission_dialog_cancel_button
                    ) { dialog, _ -> dialog.cancel() }
                    .show()
                return true
            }
        }
        return false
    }

    /**
     * GET_ACCOUNTS gets its own message; every other permission shares the generic one.
     */
    private fun getPermissionDialogMessage(permission: String): Int {
        return when (permission) {
            Manifest.permission.GET_ACCOUNTS ->
                R.string.caption_no_account_permission_dialog_message

            else -> R.string.caption_no_permission_dialog_message
        }
    }
}
