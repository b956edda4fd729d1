/*
 * Wraps runtime permission checks and requests; the request methods cast the context to Activity,
 * so they must be given an Activity, and results arrive in that activity's permission callback
 * with the given request code.
 */
package gable.sto.adaarchitecture.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHelper {
    /**
     * Request code 901 identifies the storage request in the activity's result callback.
     */
    private var writeExternalRequest = 901

    fun requestWriteExternalStorage(context: Context) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                (context as Activity),
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                writeExternalRequest
            )
        }
    }

    fun checkWriteExternalStorage(context: Context): Boolean {
        // Returns true when the permission is not granted, the reverse sense of hasPermissions.
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
    }

    fun newPermissions(ctx: Context, request: Array<String>?, reqCode: Int) {
        if (request == null) {
            return
        }

        if (!this.hasPermissions(ctx, *request)) {
            // Requests the whole array even if only some entries are missing.
            ActivityCompat.requestPermissions((ctx as Activity), request, reqCode)
        }
    }

    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        // With a null context no check runs and the result is true; an empty permission list also
        // returns true.
        context?.let {
            permissions.forEach { permission ->
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }

        return true
    }
}
