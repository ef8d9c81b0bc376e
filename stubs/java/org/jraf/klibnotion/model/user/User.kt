// Stands in for klibnotion's User, Person and Bot (Notion user objects).
package org.jraf.klibnotion.model.user

sealed interface User {
    val id: String
}

data class Person(override val id: String, val name: String?) : User

data class Bot(override val id: String, val name: String?) : User
