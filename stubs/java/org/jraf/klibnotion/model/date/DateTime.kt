// Stands in for klibnotion's DateTime (a Notion date value; timestamp is the instant it names).
package org.jraf.klibnotion.model.date

import java.util.Date

data class DateTime(val timestamp: Date)
