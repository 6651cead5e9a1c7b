package com.taptap.sdk.license.internal

import kotlinx.serialization.Serializable

/** One item of the "list" in the store app's INAPP_PURCHASE_DATA. */
@Serializable
internal data class PurchaseInfo(val sku: String)
