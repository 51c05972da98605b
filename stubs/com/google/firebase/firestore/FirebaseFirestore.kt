// Stand-in for Cloud Firestore, a server that is not reachable here: a small in-memory store that
// keeps each written document per collection and document id, as a map of its fields read from the
// object's getters. FieldValue.serverTimestamp() becomes the time of the write, and a document
// over the server's 1 MiB limit is refused.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class FirebaseFirestore private constructor() {
    internal val collections = ConcurrentHashMap<String, MutableMap<String, Map<String, Any?>>>()

    fun collection(collectionPath: String): CollectionReference =
        CollectionReference(collections.getOrPut(collectionPath) { ConcurrentHashMap() })

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val documents: MutableMap<String, Map<String, Any?>>) {
    fun document(documentPath: String): DocumentReference = DocumentReference(documents, documentPath)

    fun add(data: Any): Task<DocumentReference> =
        Task { document(UUID.randomUUID().toString()).also { it.write(data) } }
}

class DocumentReference internal constructor(
    private val documents: MutableMap<String, Map<String, Any?>>,
    val id: String
) {
    fun set(data: Any): Task<Void?> = Task { write(data); null }

    internal fun write(data: Any) {
        @Suppress("UNCHECKED_CAST")
        val fields = encode(data, Date()) as Map<String, Any?>
        require(sizeOf(id) + sizeOf(fields) <= MAX_DOCUMENT_SIZE) { "Document $id is larger than 1 MiB" }
        documents[id] = fields
    }

    private fun encode(value: Any?, now: Date): Any? = when (value) {
        null, is String, is Number, is Boolean, is Date -> value
        is FieldValue -> now
        is Iterable<*> -> value.map { encode(it, now) }
        is Map<*, *> -> value.entries.associate { it.key.toString() to encode(it.value, now) }
        else -> value.javaClass.methods
            .filter { it.parameterCount == 0 && it.name.startsWith("get") && it.name != "getClass" }
            .associate { it.name.substring(3).replaceFirstChar(Char::lowercaseChar) to encode(it.invoke(value), now) }
    }

    private fun sizeOf(value: Any?): Int = when (value) {
        is String -> value.toByteArray().size + 1
        is Map<*, *> -> value.entries.sumOf { sizeOf(it.key) + sizeOf(it.value) }
        is List<*> -> value.sumOf { sizeOf(it) }
        is Number, is Date -> 8
        else -> 1
    }

    private companion object {
        const val MAX_DOCUMENT_SIZE = 1_048_576
    }
}

class FieldValue private constructor() {
    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = FieldValue()
    }
}
