/*
 * Results of DLC query and purchase, given to every registered instance on the thread that reports
 * them.
 */
package com.taptap.sdk.license

interface TapTapDLCCallback {
    /** resultCode 0 with each sku mapped to 1 (owned) or 0; 2 with null when the store app failed. */
    fun onQueryResult(resultCode: Int, resultList: HashMap<String, Int>?)

    /** status 1 bought, 0 not bought, -1 failed or cancelled. */
    fun onPurchaseResult(skuId: String, status: Int)
}
