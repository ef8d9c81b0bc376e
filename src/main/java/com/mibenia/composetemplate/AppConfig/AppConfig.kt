/*
 * Holds an app name and a default skeleton ID. Sealed singleton variants fill them in, and current
 * picks the variant in use.
 */
package com.mibenia.composetemplate.AppConfig

open class AppConfig (
    val appName : String,
    val defaultSkeletonId : String
    ) {
        companion object {
            val current = ConfigType.Main
        }

        sealed class ConfigType(
            appName : String,
            defaultSkeletonId : String
        ) : AppConfig(
            appName = appName,
            defaultSkeletonId = defaultSkeletonId
        ) {
            /**
             * Differs from Main only in which skeleton ID constant it passes.
             */
            object Demo : ConfigType("Sober Sidekick", DEMO_SKELETON_ID)
            object Main : ConfigType("Sober Sidekick", DEFAULT_SKELETON_ID)
        }



}
