/*
 * Application class annotated so that Hilt generates the app-wide dependency container.
 */
package com.mibenia.composetemplate

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
open class MyApplication : Application()
