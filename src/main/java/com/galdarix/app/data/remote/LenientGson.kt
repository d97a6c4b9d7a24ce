/*
 * Provides one shared Gson whose boolean fields also accept numeric JSON, so payloads sending 1 or
 * 0 parse instead of failing.
 */
package com.galdarix.app.data.remote

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** 宽松解析布尔值的 Gson：null 保持为 null，数字按非零为 true */
object LenientGson {
    /**
     * The adapter is registered for both the primitive and the boxed Boolean class, because
     * non-null and nullable Kotlin Boolean fields map to different Java types.
     */
    val instance: Gson = GsonBuilder()
        .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanAdapter)
        .registerTypeAdapter(Boolean::class.javaObjectType, BooleanAdapter)
        .create()

    private object BooleanAdapter : TypeAdapter<Boolean>() {
        override fun write(out: JsonWriter, value: Boolean?) {
            out.value(value)
        }

        override fun read(reader: JsonReader): Boolean? {
            return when (reader.peek()) {
                JsonToken.NULL -> {
                    reader.nextNull()
                    null
                }
                JsonToken.NUMBER -> reader.nextInt() != 0
                else -> reader.nextBoolean()
            }
        }
    }
}
