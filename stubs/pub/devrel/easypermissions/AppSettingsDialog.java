// Stand-in for EasyPermissions 1.x (pub.devrel.easypermissions, not served): a dialog that leads to the app's settings.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

public class AppSettingsDialog {
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity activity;
    private final Fragment fragment;

    private AppSettingsDialog(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public void show() {
        Context context = fragment != null ? fragment.getActivity() : activity;
        // Title, message and button texts are fixed here, while the EasyPermissions Builder lets
        // callers set each of them.
        new AlertDialog.Builder(context)
                .setTitle("需要权限")
                .setMessage("没有所需的权限，此功能可能无法正常使用。请在设置中打开权限。")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                        } else {
                            activity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;

        public Builder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public Builder(Fragment fragment) {
            this.activity = null;
            this.fragment = fragment;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity, fragment);
        }
    }
}
