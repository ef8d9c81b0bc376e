/*
 * Top-level skeleton ID constants that the AppConfig variants pass to their base class.
 */
package com.mibenia.composetemplate.AppConfig

val DEFAULT_SKELETON_ID = "1638408ac36d4e15a585bf73b48b79f6"

val DEMO_SKELETON_ID = "568ffdd85ae142d189cf43be1a3a15a0"
