package com.mibenia.composetemplate

import android.Manifest
import android.content.pm.PackageManager
import org.robolectric.Shadows.shadowOf

/**
 * The app as its host installs it: Robolectric starts this class in place of the manifest's MyApplication (its
 * Test<name> convention) and grants none of the manifest's permissions by itself. As a device does at install, this
 * grants the normal ones the manifest asks for (Parse's saveEventually queue starts its run loop only with
 * ACCESS_NETWORK_STATE); the runtime ones (POST_NOTIFICATIONS) stay for the app to request.
 */
class TestMyApplication : MyApplication() {
    override fun onCreate() {
        val normal = setOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        val requested = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        shadowOf(this).grantPermissions(*requested.filter { it in normal }.toTypedArray())
        super.onCreate()
    }
}
