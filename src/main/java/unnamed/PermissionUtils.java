/*
 * Checks runtime permissions for four fixed request codes and, when any is missing, asks for the
 * whole set. It first shows a rationale dialog if the platform says one is due. checkPermission
 * returns true when nothing needs asking, so callers go ahead only on true and learn a request's
 * outcome through the activity's onRequestPermissionsResult with the same code.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(Context context, int requestCode) {
        // Runtime permission checks apply only from API 23, and older versions return true at
        // once.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            String[] permissions;
            // Codes 123 to 126 pick the permission set, and any other code skips the switch and
            // returns true.
            switch (requestCode) {
                case 123: // read storage
                    permissions = new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };

                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(context, requestCode, permissions);
                        return false;
                    }
                    break;
                case 124: // write storage and camera
                    permissions = new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    };

                    // Missing either permission requests both, so a granted camera with denied
                    // write storage still asks for both.
                    if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            || (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                        requestPermission(context, requestCode, permissions);
                        return false;
                    }
                    break;
                case 125: // phone call
                    permissions = new String[] {
                            Manifest.permission.CALL_PHONE
                    };

                    if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission(context, requestCode, permissions);
                        return false;
                    }
                    break;
                case 126: // read and write storage
                    permissions = new String[] {
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };

                    if ((ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            || (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        requestPermission(context, requestCode, permissions);
                        return false;
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException.
     */
    private static void requestPermission(final Context context, final int requestCode, final String[] permissions) {
        Activity activity = (Activity) context;
        // The rationale check looks only at READ_EXTERNAL_STORAGE, whichever set was passed, and
        // the dialog text is fixed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle("Permission necessary");
            builder.setMessage("External storage permission is necessary");
            // Only the positive button sends the request. Cancelling the dialog sends none, so no
            // result callback follows.
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
                }
            });
            builder.create().show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }
}
