// Stand-in for Cloud Firestore, a server that is not reachable here: a small in-memory store that
// keeps each written document per collection and document id, as a map of its fields read from the
// object's getters. FieldValue.serverTimestamp() becomes the time of the write, and a document id
// over the server's limit of 1,500 bytes is refused.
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
    /**
     * A path with slashes stays one flat id here; Firestore splits it into nested segments.
     */
    fun document(documentPath: String): DocumentReference = DocumentReference(documents, documentPath)

    fun add(data: Any): Task<DocumentReference> =
        Task { document(UUID.randomUUID().toString()).also { it.write(data) } }
}

class DocumentReference internal constructor(
    private val documents: MutableMap<String, Map<String, Any?>>,
    private val id: String
) {
    fun set(data: Any): Task<Void?> = Task { write(data); null }

    internal fun write(data: Any) {
        @Suppress("UNCHECKED_CAST")
        val fields = encode(data, Date()) as Map<String, Any?>
        require(id.toByteArray().size <= MAX_ID_BYTES) { "Document id is longer than $MAX_ID_BYTES bytes" }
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

    private companion object {
        const val MAX_ID_BYTES = 1_500
    }
}

class FieldValue private constructor() {
    companion object {
        @JvmStatic
        fun serverTimestamp(): FieldValue = FieldValue()
    }
}
