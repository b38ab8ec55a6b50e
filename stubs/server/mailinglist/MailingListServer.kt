// Stand-in for the hosted mailing-list API that the newsletter sign-up posts to, which can't be had
// here. It serves, on this machine only, the one endpoint the app calls: POST /3.0/lists/<list id>
// with a JSON body {members: [{email_address, status}], update_existing}. It asks for a basic-auth
// header, keeps each list's members while it runs, and answers from the request: new addresses in
// new_members, known ones in updated_members (when update_existing is true), refused ones in errors.
package mailinglist

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest

/**
 * Listens on the loopback address at port (0: a free one); addresses whose domain is in
 * rejectedDomains are refused.
 */
class MailingListServer(port: Int = 0, private val rejectedDomains: Set<String> = emptySet()) : AutoCloseable {

    /** List id to its members, keyed by lower-case address. */
    private val lists = mutableMapOf<String, MutableMap<String, JsonObject>>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/3.0/lists/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        start()
    }

    /** The base URL to give the app. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    private fun handle(exchange: HttpExchange) {
        val listId = exchange.requestURI.path.removePrefix("/3.0/lists/")
        when {
            exchange.requestMethod != "POST" || listId.isEmpty() || '/' in listId ->
                reply(exchange, 404, problem("Resource Not Found"))
            exchange.requestHeaders.getFirst("Authorization")?.startsWith("Basic ") != true ->
                reply(exchange, 401, problem("API Key Missing"))
            else -> {
                val body = try {
                    JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
                } catch (e: Exception) {
                    return reply(exchange, 400, problem("JSON Parse Error"))
                }
                reply(exchange, 200, subscribe(listId, body))
            }
        }
    }

    @Synchronized
    private fun subscribe(listId: String, body: JsonObject): JsonObject {
        val members = lists.getOrPut(listId) { mutableMapOf() }
        val updateExisting = body.get("update_existing")?.asBoolean ?: false
        val created = JsonArray()
        val updated = JsonArray()
        val errors = JsonArray()
        body.getAsJsonArray("members")?.forEach { element ->
            val member = element.asJsonObject
            val address = member.get("email_address")?.asString.orEmpty()
            val key = address.lowercase()
            val refusal = refusal(address)
            when {
                refusal != null -> errors.add(error(address, refusal, "ERROR_GENERIC"))
                key in members && !updateExisting ->
                    errors.add(error(address, "$address is already a list member.", "ERROR_CONTACT_EXISTS"))
                else -> {
                    val isKnown = key in members
                    val record = JsonObject().apply {
                        addProperty("email_address", address)
                        addProperty("id", md5(key))
                        addProperty("status", member.get("status")?.asString ?: "subscribed")
                    }
                    members[key] = record
                    (if (isKnown) updated else created).add(record)
                }
            }
        }
        return JsonObject().apply {
            add("new_members", created)
            add("updated_members", updated)
            add("errors", errors)
            addProperty("total_created", created.size())
            addProperty("total_updated", updated.size())
            addProperty("error_count", errors.size())
        }
    }

    /** Why the address is refused, or null when it is accepted. */
    private fun refusal(address: String): String? {
        val domain = address.substringAfter('@', "").lowercase()
        return when {
            address.count { it == '@' } != 1 || address.startsWith('@') || '.' !in domain ->
                "$address looks fake or invalid, please enter a real email address."
            domain in rejectedDomains -> "$address has a domain that this list does not accept."
            else -> null
        }
    }

    private fun error(address: String, text: String, code: String) = JsonObject().apply {
        addProperty("email_address", address)
        addProperty("error", text)
        addProperty("error_code", code)
    }

    private fun problem(title: String) = JsonObject().apply { addProperty("title", title) }

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun reply(exchange: HttpExchange, status: Int, body: JsonObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
