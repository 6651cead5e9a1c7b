/*
 * Serializable holder for one code string, left null when the input omits it.
 */
package com.taptap.sdk.review.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class TapCrossAppCode(
  var code: String? = null
)
