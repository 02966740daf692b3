/*
 * Serves two dialogs and tells them apart by kind: the first constructor stores a geolocation
 * callback and an origin, the second an activity and an address, both in loosely typed shared
 * fields.
 */
package app.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** 0 lets the page's origin use the location; 2 opens the notice's address. */
public final class GeoPermissionListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final String address;
    public final int kind;

    public GeoPermissionListener(GeolocationPermissionsCallback callback, String origin, int kind) {
        this.target = callback;
        this.address = origin;
        this.kind = kind;
    }

    public GeoPermissionListener(String url, int kind, Activity activity) {
        this.target = activity;
        this.address = url;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((GeolocationPermissionsCallback) target).invoke(address, true, false);
                return;
            // Any kind other than 0 casts target to Activity, so such a listener must come from
            // the second constructor.
            default:
                ((Activity) target).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
        }
    }
}
