// Stands in for klibnotion's NotionClient: Notion REST calls (query/get database, get page) over OkHttp.
package org.jraf.klibnotion.client

import java.io.IOException
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.jraf.klibnotion.internal.api.model.richtext.ApiRichText
import org.jraf.klibnotion.model.base.EmojiOrFile
import org.jraf.klibnotion.model.base.reference.DatabaseReference
import org.jraf.klibnotion.model.base.reference.PageReference
import org.jraf.klibnotion.model.base.reference.Reference
import org.jraf.klibnotion.model.base.reference.WorkspaceReference
import org.jraf.klibnotion.model.database.Database
import org.jraf.klibnotion.model.database.query.DatabaseQuery
import org.jraf.klibnotion.model.date.DateTime
import org.jraf.klibnotion.model.emoji.Emoji
import org.jraf.klibnotion.model.file.File
import org.jraf.klibnotion.model.page.Page
import org.jraf.klibnotion.model.pagination.Pagination
import org.jraf.klibnotion.model.pagination.ResultPage
import org.jraf.klibnotion.model.property.SelectOption
import org.jraf.klibnotion.model.property.sort.PropertySort
import org.jraf.klibnotion.model.property.spec.PropertySpec
import org.jraf.klibnotion.model.property.value.*
import org.jraf.klibnotion.model.richtext.RichText
import org.jraf.klibnotion.model.richtext.RichTextList
import org.jraf.klibnotion.model.user.Bot
import org.jraf.klibnotion.model.user.Person
import org.jraf.klibnotion.model.user.User

/** Thrown when Notion answers with an error status; message is Notion's own error message. */
class NotionClientException(val status: Int, message: String) : IOException(message)

/**
 * [baseUrl] is the API root ("https://api.notion.com/" or a local stand-in); requests go to {baseUrl}v1/...
 * with "Authorization: Bearer [token]".
 */
class NotionClient(private val token: String, baseUrl: String, private val httpClient: OkHttpClient = OkHttpClient()) {
    private val root = baseUrl.trimEnd('/')
    private val json = Json { ignoreUnknownKeys = true }

    val databases = Databases()
    val pages = Pages()

    inner class Databases {
        // In this stub, sort is never read, so the request body carries only the filter and
        // pagination. klibnotion, by contrast, sends sort as the query's sorts.
        suspend fun queryDatabase(id: String, query: DatabaseQuery? = null, sort: PropertySort? = null, pagination: Pagination = Pagination()): ResultPage<Page> {
            val body = buildJsonObject {
                query?.toJson()?.let { put("filter", it) }
                pagination.startCursor?.let { put("start_cursor", it) }
                put("page_size", pagination.pageSize)
            }
            val list = call("v1/databases/$id/query", body)
            // This stub keeps only the results and drops the response's next cursor and has-more
            // flag, so a caller gets no cursor for the next page. klibnotion's ResultPage, by
            // contrast, also carries the pagination for the next page.
            return ResultPage(list["results"]!!.jsonArray.map { parsePage(it.jsonObject) })
        }

        suspend fun getDatabase(id: String): Database = parseDatabase(call("v1/databases/$id", null))
    }

    inner class Pages {
        suspend fun getPage(id: String): Page = parsePage(call("v1/pages/$id", null))
    }

    private suspend fun call(path: String, body: JsonObject?): JsonObject = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url("$root/$path")
            .header("Authorization", "Bearer $token")
            .header("Notion-Version", NOTION_VERSION)
            .apply { if (body != null) post(body.toString().toRequestBody(JSON_TYPE)) }
            .build()
        httpClient.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                val message = runCatching { json.parseToJsonElement(text).jsonObject.string("message") }.getOrNull()
                throw NotionClientException(response.code, message ?: "HTTP ${response.code} for $path")
            }
            json.parseToJsonElement(text).jsonObject
        }
    }

    // Decoding of Notion's JSON shapes

    private class NotionPage(
        override val archived: Boolean, override val cover: File?, override val created: Date, override val icon: EmojiOrFile?,
        override val id: String, override val lastEdited: Date, override val parent: Reference,
        override val propertyValues: List<PropertyValue<*>>, override val url: String,
    ) : Page

    private class NotionDatabase(
        override val cover: File?, override val created: Date, override val icon: EmojiOrFile?, override val id: String,
        override val lastEdited: Date, override val parent: Reference, override val propertySpecs: List<PropertySpec>,
        override val title: RichTextList,
    ) : Database

    private fun parsePage(o: JsonObject) = NotionPage(
        archived = o["archived"]?.jsonPrimitive?.booleanOrNull ?: false,
        cover = o.obj("cover")?.let(::parseFile),
        created = parseDate(o.string("created_time")!!),
        icon = o.obj("icon")?.let(::parseIcon),
        id = o.string("id")!!,
        lastEdited = parseDate(o.string("last_edited_time")!!),
        parent = parseParent(o.obj("parent")),
        propertyValues = o.obj("properties")?.mapNotNull { (name, value) -> parsePropertyValue(name, value.jsonObject) }.orEmpty(),
        url = o.string("url").orEmpty(),
    )

    private fun parseDatabase(o: JsonObject) = NotionDatabase(
        cover = o.obj("cover")?.let(::parseFile),
        created = parseDate(o.string("created_time")!!),
        icon = o.obj("icon")?.let(::parseIcon),
        id = o.string("id")!!,
        lastEdited = parseDate(o.string("last_edited_time")!!),
        parent = parseParent(o.obj("parent")),
        propertySpecs = o.obj("properties")?.map { (name, spec) ->
            PropertySpec(spec.jsonObject.string("id").orEmpty(), spec.jsonObject.string("name") ?: name, spec.jsonObject.string("type").orEmpty())
        }.orEmpty(),
        title = parseRichText(o["title"]),
    )

    /** A file object: {"type": "external", "external": {"url"}} or {"type": "file", "file": {"url", ...}}. */
    private fun parseFile(o: JsonObject): File? = o.string("type")?.let { o.obj(it)?.string("url") }?.let(::File)

    private fun parseIcon(o: JsonObject): EmojiOrFile? =
        if (o.string("type") == "emoji") o.string("emoji")?.let(::Emoji) else parseFile(o)

    private fun parseParent(o: JsonObject?): Reference = when (o?.string("type")) {
        "database_id" -> DatabaseReference(o.string("database_id")!!)
        "page_id" -> PageReference(o.string("page_id")!!)
        "block_id" -> PageReference(o.string("block_id")!!)
        else -> WorkspaceReference
    }

    private fun parseRichText(e: JsonElement?): RichTextList =
        RichTextList(if (e is JsonArray) json.decodeFromJsonElement<List<ApiRichText>>(e).map { RichText(it.plainText, it.href) } else emptyList())

    private fun parseUser(o: JsonObject): User =
        if (o.string("type") == "bot") Bot(o.string("id")!!, o.string("name")) else Person(o.string("id")!!, o.string("name"))

    private fun parseSelectOption(o: JsonObject) = SelectOption(o.string("id"), o.string("name").orEmpty(), o.string("color"))

    /** A date property value {"start", "end", "time_zone"} is read as its start. */
    private fun parseDateValue(o: JsonObject?): DateTime? = o?.string("start")?.let { DateTime(parseDate(it)) }

    /** One property of a page; null for types the app does not read (rollup, status, button, ...). */
    private fun parsePropertyValue(name: String, o: JsonObject): PropertyValue<*>? {
        val id = o.string("id").orEmpty()
        val type = o.string("type") ?: return null
        val v = o[type]
        return when (type) {
            "title" -> TitlePropertyValue(id, name, parseRichText(v))
            "rich_text" -> RichTextPropertyValue(id, name, parseRichText(v))
            "number" -> NumberPropertyValue(id, name, v.number())
            "select" -> SelectPropertyValue(id, name, (v as? JsonObject)?.let(::parseSelectOption))
            "multi_select" -> MultiSelectPropertyValue(id, name, v.array().map { parseSelectOption(it.jsonObject) })
            "date" -> DatePropertyValue(id, name, parseDateValue(v as? JsonObject))
            "people" -> PeoplePropertyValue(id, name, v.array().map { parseUser(it.jsonObject) })
            "files" -> FilesPropertyValue(id, name, v.array().mapNotNull { parseFile(it.jsonObject) })
            "checkbox" -> CheckboxPropertyValue(id, name, (v as? JsonPrimitive)?.booleanOrNull ?: false)
            "url" -> UrlPropertyValue(id, name, v.text())
            "email" -> EmailPropertyValue(id, name, v.text())
            "phone_number" -> PhoneNumberPropertyValue(id, name, v.text())
            "relation" -> RelationPropertyValue(id, name, v.array().mapNotNull { it.jsonObject.string("id") })
            "created_time" -> CreatedTimePropertyValue(id, name, DateTime(parseDate(v.text()!!)))
            "last_edited_time" -> LastEditedTimePropertyValue(id, name, DateTime(parseDate(v.text()!!)))
            "created_by" -> CreatedByPropertyValue(id, name, parseUser(v!!.jsonObject))
            "last_edited_by" -> LastEditedByPropertyValue(id, name, parseUser(v!!.jsonObject))
            "formula" -> {
                // {"type": "number"|"string"|"boolean"|"date", <type>: value}
                val f = v as? JsonObject ?: return null
                val value: Any? = when (val ft = f.string("type")) {
                    "number" -> f[ft].number()
                    "boolean" -> (f[ft] as? JsonPrimitive)?.booleanOrNull
                    "date" -> parseDateValue(f[ft] as? JsonObject)
                    else -> f[ft].text()
                }
                FormulaPropertyValue(id, name, value)
            }
            else -> null
        }
    }

    /** Notion dates are ISO 8601: a day ("2024-01-31") or a date-time with offset ("2024-01-31T10:00:00.000Z"). */
    private fun parseDate(s: String): Date =
        if (s.length == 10) Date.from(LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC))
        else Date.from(OffsetDateTime.parse(s).toInstant())

    private fun JsonObject.string(key: String): String? = this[key].text()
    private fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject
    private fun JsonElement?.text(): String? = (this as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
    private fun JsonElement?.array(): JsonArray = this as? JsonArray ?: JsonArray(emptyList())
    private fun JsonElement?.number(): Number? = (this as? JsonPrimitive)?.takeIf { it !is JsonNull && !it.isString }
        ?.let { it.longOrNull ?: it.doubleOrNull }

    private companion object {
        const val NOTION_VERSION = "2022-06-28"
        val JSON_TYPE = "application/json".toMediaType()
    }
}
