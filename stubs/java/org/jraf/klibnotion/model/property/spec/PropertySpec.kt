// Stands in for klibnotion's PropertySpec (one column of a database's schema: id, name, Notion type).
package org.jraf.klibnotion.model.property.spec

data class PropertySpec(val id: String, val name: String, val type: String)
