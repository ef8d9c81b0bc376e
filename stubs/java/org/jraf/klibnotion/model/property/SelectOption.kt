// Stands in for klibnotion's SelectOption (one option of a select / multi-select property).
package org.jraf.klibnotion.model.property

data class SelectOption(val id: String?, val name: String, val color: String?)
