/*
 * Compares a server-supplied AppVersion with the installed version and decides whether to prompt
 * for an update. Results reach the caller through VersionUpdater. A missing version or a declined
 * optional update calls onUpdateVersionLater, and an installed version that is equal or newer
 * calls onVersionUpdated. Accepting an update opens the store listing and finishes the activity. A
 * forced update offers only that path, so no callback fires.
 */
package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralnelor.market.diarios.core.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {
    public void init(final Activity context, AppVersion appVersion, final VersionUpdater listener) {
        if (appVersion == null || appVersion.version == null) {
            if (listener != null)
                listener.onUpdateVersionLater();
            return;
        }

        // A positive result is taken as the server version being newer. Zero or negative counts as
        // up to date.
        int result = StringUtils.versionCompare(appVersion.version, DeviceHelper.getAppVersion());

        if (result <= 0) {
            if (listener != null)
                listener.onVersionUpdated();
            return;
        }

        if (appVersion.forceUpdate) {
            MessageBox.show(context, String.format(context.getString(R.string.upgrade_message_req), appVersion.version), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAppFromGooglePlaystore(context);
                }
            });
        } else {
            MessageBox.showYesNo(context, String.format(context.getString(R.string.upgrade_message), appVersion.version), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAppFromGooglePlaystore(context);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onUpdateVersionLater();
                }
            });
        }
    }

    private void openAppFromGooglePlaystore(Activity context) {
        DeviceHelper.openAppFromGooglePlaystore(context);
        // The calling activity is finished right after the store opens, in both the forced and the
        // optional path.
        context.finish();
    }

    public interface VersionUpdater {
        void onUpdateVersionLater();

        void onVersionUpdated();
    }

    public static class AppVersion {
        public final String version;
        public final boolean forceUpdate;

        public AppVersion(JSONObject json) throws JSONException {
            // A JSON null "Version" becomes a Java null, which init treats like having no version
            // info. A missing "ForceUpdate" key makes getBoolean throw JSONException out of the
            // constructor.
            this.version = json.isNull("Version") ? null : json.getString("Version");
            this.forceUpdate = json.getBoolean("ForceUpdate");
        }
    }
}
