/*
 * The build number of the installed app (the manifest's versionCode), shown beside the version
 * name in support e-mails.
 */
package com.bradanor.mobilemet.Controllers;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;

public final class VersionManager {
    public static final Long version = readVersionCode(SybeMexApplication.getInstance());

    private VersionManager() {
    }

    private static Long readVersionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
