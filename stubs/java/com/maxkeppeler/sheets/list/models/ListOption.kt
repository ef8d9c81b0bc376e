// Stands in for sheets-compose-dialogs list's ListOption (one entry of a list sheet: title and icon).
package com.maxkeppeler.sheets.list.models

import com.maxkeppeker.sheets.core.models.base.IconSource

data class ListOption(val titleText: String, val icon: IconSource? = null)
