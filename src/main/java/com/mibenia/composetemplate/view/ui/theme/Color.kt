package com.mibenia.composetemplate.view.ui.theme

import androidx.compose.ui.graphics.Color

// ARGB values, read as Longs by the sober-time units and as Colors by the stats views.
const val CloudBurst = 0xFF253555
const val Melrose = 0xFFB0A8FF
const val Navy = 0xFF000080
const val Purple80 = 0xFFD0BCFF
const val Teal = 0xFF008080

val cloudBurst = Color(CloudBurst)
val teal = Color(Teal)
