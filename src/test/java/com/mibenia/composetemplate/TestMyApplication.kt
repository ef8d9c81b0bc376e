package com.mibenia.composetemplate

import android.Manifest
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The app as its host installs and starts it: Robolectric starts this class in place of the manifest's MyApplication
 * (its Test<name> convention), grants none of the manifest's permissions by itself and creates a manifest content
 * provider only when it is first asked for. As a device does, this grants the normal permissions the manifest asks
 * for at install (Parse's saveEventually queue starts its run loop only with ACCESS_NETWORK_STATE; the runtime ones,
 * POST_NOTIFICATIONS, stay for the app to request) and creates the manifest's providers before the application's
 * onCreate (Picasso sets itself up in its own). Its connection is a connected device's: Robolectric's active network
 * has no INTERNET capability unless given one, and the image loader (coil), which watches the network once
 * ACCESS_NETWORK_STATE is granted, reads only its cache on a network without it.
 */
class TestMyApplication : MyApplication() {
    override fun onCreate() {
        val normal = setOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        val info = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS or PackageManager.GET_PROVIDERS)
        shadowOf(this).grantPermissions(*info.requestedPermissions.orEmpty().filter { it in normal }.toTypedArray())
        val connectivity = getSystemService(ConnectivityManager::class.java)!!
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork) ?: ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        info.providers?.forEach { @Suppress("UNCHECKED_CAST") Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>) }
        super.onCreate()
    }
}
