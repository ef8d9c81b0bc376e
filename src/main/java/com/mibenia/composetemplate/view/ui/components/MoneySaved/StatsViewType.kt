/*
 * Defines a fixed choice between exactly two constants, MoneySaved and MembersSupported.
 */
package com.mibenia.composetemplate.view.ui.components.MoneySaved

enum class StatsViewType {
    MoneySaved,
    MembersSupported
}
