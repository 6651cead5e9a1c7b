// Stand-in for the maker's core kit (not served): the shared kotlinx Json, lenient to unknown fields.
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    val json = Json { ignoreUnknownKeys = true }
}
