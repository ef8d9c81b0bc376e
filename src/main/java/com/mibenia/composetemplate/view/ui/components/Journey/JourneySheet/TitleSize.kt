package com.mibenia.composetemplate.view.ui.components.Journey.JourneySheet

/** Which title style JourneyDisplayTitle uses. */
enum class TitleSize {
    Large, Medium, Small
}
