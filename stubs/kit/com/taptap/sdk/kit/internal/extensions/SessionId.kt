// Stand-in for the maker's core kit (not served): a new id for each tracked session.
package com.taptap.sdk.kit.internal.extensions

import java.util.UUID

fun generateSessionId(): String = UUID.randomUUID().toString()
