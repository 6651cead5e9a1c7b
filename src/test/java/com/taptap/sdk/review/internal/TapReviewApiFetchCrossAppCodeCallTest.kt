/*
 * Tests decoding a cross-app code response from a JSON object: the code is read, extra fields like
 * expires_in are ignored, a missing code yields an object with null code, and a null body or a
 * code of the wrong type yields null.
 */
package com.taptap.sdk.review.internal

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TapReviewApiFetchCrossAppCodeCallTest {
    private fun decode(body: String) = TapReviewApiFetchCrossAppCodeCall(Json.parseToJsonElement(body).jsonObject)

    @Test
    fun decodesTheCode() {
        assertEquals("abc", decode("""{"code": "abc"}""")?.code)
        assertEquals("abc", decode("""{"code": "abc", "expires_in": 60}""")?.code)
        assertNull(decode("{}")!!.code)
    }

    @Test
    fun nullAndUndecodableBodiesGiveNull() {
        assertNull(TapReviewApiFetchCrossAppCodeCall(null))
        // A null body gives null without logging, while the undecodable body logs exactly one
        // entry under TapJson.
        assertTrue(ShadowLog.getLogsForTag("TapJson").isEmpty())
        assertNull(decode("""{"code": {"value": "abc"}}"""))
        assertEquals(1, ShadowLog.getLogsForTag("TapJson").size)
    }
}
