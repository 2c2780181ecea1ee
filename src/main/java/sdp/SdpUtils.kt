/*
 * Turns SDP text into a SessionDescription by matching each line against grammar rules chosen by
 * the line's first character. The results build up in JSON objects that are replaced on every
 * change. parseSdp walks the lines and keeps a session-level object until the first m= line, then
 * one object per media section, which it writes back into the media array after each line. For
 * every matching rule, resolveSection prepares the target object or array entry, and
 * applyAttributes fills it from the regex groups. The finished JSON is decoded with the
 * SessionDescription serializer, and output text comes from SessionDescription.toSdp.
 */
package sdp

import jsonutils.addMedia
import jsonutils.mergeSection
import jsonutils.put
import jsonutils.putInt
import jsonutils.putLong
import jsonutils.putString
import jsonutils.replaceMedia
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import media.SessionDescription
import unnamed.SdpGrammar

class SdpUtils {
    companion object {
        // Writes the regex matches of one grammar rule into ctx.section.
        private fun applyAttributes(ctx: SdpAttributeContext): Unit {
            // Per-param mode runs when there is no key or more than one param: group i+1 of each
            // match goes under params[i].name, so params [a:String, b:Int] and groups "x","5" give
            // a="x", b=5; with no params nothing is written.
            if (ctx.key == null || ctx.params != null && ctx.params.size > 1) {
                if (ctx.params != null) {
                    for (match in ctx.matches) {
                        // Group 0 is the whole match, so captures start at index 1; params missing
                        // for a group are skipped.
                        for (i in 0 until match.groups.size - 1) {
                            val p = ctx.params.getOrNull(i) ?: continue
                            val v = match.groups[i + 1]?.value
                            when (p.type) {
                                "String" -> {
                                    if (v != null) ctx.section = ctx.section.putString(p.name, v)
                                }
                                "Int" -> parseIntOrNull(v)?.also { value -> ctx.section = ctx.section.putInt(p.name, value) }
                                "Long" -> { ctx.section = ctx.section.putLong(p.name, v!!.toLong()) }
                            }
                        }
                    }
                }
                return
            }

            // Single-key mode: each match's first capture becomes the value stored under the
            // rule's key.
            for (m in ctx.matches) {
                val value = if (m.groups.isEmpty()) m.value else m.groups[1]?.value
                when (ctx.params!![0].type) {
                    "String" -> {
                        if (value == null) continue

                        // The first match wins; a key already in the section is never overwritten.
                        if (ctx.section[ctx.key] != null) continue

                        ctx.section = ctx.section.putString(ctx.key!!, value)
                    }
                    "Int" -> {
                        // A value that does not parse as Int skips this match instead of writing
                        // anything.
                        parseIntOrNull(value)
                            ?.also { value -> ctx.section = ctx.section.putInt(ctx.key!!, value) }
                            ?: continue
                    }
                }
            }
        }

        // Applies one matching grammar rule to the current section.
        private fun resolveSection(rule: SdpProcessContext): Unit {
            // True when the rule stores its result under its own key rather than directly in the
            // section.
            val context = rule.rule.key != null

            val arrayKey = rule.rule.arrayKey

            // Containers are created only when absent, with arrayKey taking precedence over key,
            // so later lines of the same type reuse them.
            if (arrayKey != null && rule.section[arrayKey] == null) {
                rule.section = rule.section.put(arrayKey, JsonArray(emptyList()))
            } else if (context && rule.section[rule.rule.key!!] == null) {
                rule.section = rule.section.put(rule.rule.key!!, JsonObject(emptyMap()))
            }

            val target: JsonObject
            try {
                // Array rules fill a fresh object per line so each line becomes a new element;
                // keyed rules write into the existing object; other rules write straight into the
                // section.
                target = if (rule.rule.arrayKey != null) {
                    JsonObject(emptyMap())
                } else if (context) {
                    // The cast throws when the key already holds a non-object value, such as a
                    // string written by another rule; the rule is then skipped with a message.
                    rule.section[rule.rule.key] as JsonObject
                } else {
                    rule.section
                }
            } catch (e: Exception) {
                println("SDP duplicate ${rule.rule.key}")
                return
            }

            // regex is non-null because parseSdp only calls this for rules that have one; findAll
            // collects every occurrence in the line.
            val ctx = SdpAttributeContext(rule.rule.regex!!.toRegex().findAll(rule.value), target, rule.rule.key, rule.rule.params)

            applyAttributes(ctx)

            // Array rules append the filled object, and keyed rules with several params merge it
            // into the object under their key.
            rule.section = when {
                rule.rule.arrayKey != null -> {
                    rule.section.put(
                        rule.rule.arrayKey!!,
                        (rule.section[rule.rule.arrayKey] as JsonArray).addMedia(ctx.section)
                    )
                }
                context && rule.rule.params.size > 1 -> {
                    rule.section.put(rule.rule.key!!, (rule.section[rule.rule.key] as JsonObject).mergeSection(ctx.section))
                }
                else -> {
                    rule.section.mergeSection(ctx.section)
                }
            }
        }

        fun parseSdp(sdp: String): SessionDescription {
            // foundMline is the index of the current media section in media, or -1 while still in
            // the session part.
            var sessionSection = JsonObject(emptyMap<String, JsonElement>())
            var media = JsonArray(emptyList())

            var session = sessionSection
            var foundMline = -1

            for (line in sdp.split("\n", "\r\n")) {
                if (line.isEmpty()) {
                    continue
                }

                // For "a=rtpmap:111 opus/48000/2", type is "a" and value is "rtpmap:111
                // opus/48000/2".
                val type = line[0].toString()
                var value = line.substring(2)

                // MEDIASOUP: Check if we are getting into a new media section
                if (type == "m") {
                    // Only the first m line flushes the session-level data, because session is
                    // about to be replaced.
                    if (foundMline == -1) {
                        sessionSection = sessionSection.mergeSection(session)
                    }

                    // Each media section starts with empty rtp and fmtp arrays, and foundMline
                    // records its slot, so the second m line gets index 1.
                    session = JsonObject(emptyMap<String, JsonElement>())
                        .put("rtp", JsonArray(emptyList()))
                        .put("fmtp", JsonArray(emptyList()))
                    foundMline = media.size
                    media = media.addMedia(session)
                }

                // Lines whose type has no rules are logged and ignored.
                val rules = serializer.data[type]
                if (rules == null) {
                    println("MEDIASOUP: SDPUtils: ERROR unknown grammar type $type")
                    continue
                }

                for (rule in rules) {
                    // Rules without a regex store the whole value as a string under their key.
                    if (rule.regex == null) {
                        if (rule.key != null)
                            session = session.putString(rule.key, value)
                        else println("MEDIASOUP: SDPUtils: Trying to add null key")
                    } else {
                        // Every matching rule for the type is applied in order, so one line can
                        // feed several fields.
                        if (value.matches(Regex(rule.regex))) {
                            val processContext = SdpProcessContext(rule, session, value)
                            resolveSection(processContext)
                            session = processContext.section
                            value = processContext.value
                        } else {
                            continue
                        }

                    }
                }

                if (session["invalid"] == null) {
                    session = session.put("invalid", JsonArray(emptyList()))
                }

                // The object built here is discarded; session is left unchanged.
                buildJsonObject { put("value", value) }

                // Session objects are rebuilt rather than mutated, so the current media section
                // must be written back into its slot after every line.
                if (foundMline >= 0) {
                    media = media.replaceMedia(foundMline, session)
                }
            }

            // Without any m line the session data has not been flushed yet, so it is merged here.
            if (foundMline == -1) {
                sessionSection = sessionSection.mergeSection(session)
            }
            sessionSection = sessionSection.put("media", media)
            // Decoding uses a local Json built with the same setting as the shared instance.
            val j = Json {
                f(true)
            }
            val sessionDescription = j.decodeFromJsonElement(SessionDescription.serializer(), sessionSection)

            return sessionDescription
        }

        /**
         * Splits on ";" and trims name and value around "=", so "minptime=10;useinbandfec=1" gives
         * minptime=10 and useinbandfec=1 as numbers. Values that are not Int stay strings, a part
         * without "=" maps to JSON null, and a repeated name keeps its last value.
         */
        fun parseParams(str: String): Map<String, JsonPrimitive> {
            val params = mutableMapOf<String, JsonPrimitive>()
            // The pattern of Regex(";") is just ";", so this is a literal split.
            for (param in str.split(Regex(";").pattern)) {
                var name: String
                var value: String?

                val index = param.indexOf("=")
                if (index == -1) {
                    name = param
                    value = null
                } else {
                    name = param.substring(0, index).trim()
                    value = param.substring(index + 1, param.length).trim()
                }

                params[name] = parseIntOrNull(value)?.let(::JsonPrimitive) ?: JsonPrimitive(value)
            }

            return params
        }

        /**
         * Serialization is done entirely by SessionDescription.
         */
        fun toSdpString(sdpObject: SessionDescription): String {
            return sdpObject.toSdp()
        }

        /**
         * The grammar is decoded once, when the companion object is initialised, from
         * SdpGrammar.json() with the shared Json.
         */
        private val serializer = json.decodeFromString(SDPWrapper.serializer(), SdpGrammar.json())

        private val mediaLineOrder = listOf("i'", "c", "b", "a")

        private val sessionLineOrder = listOf("v", "o", "s", "i", "u", "e", "p", "c", "b", "t", "r", "z", "a")
    }
}
