// Stand-in for the maker's core kit (not served): the settings of its HTTP client, built by name and version.
package com.taptap.sdk.kit.internal.http

class TapHttp private constructor(val name: String, val version: String, val authorization: Boolean) {
    class Builder(private val name: String, private val version: String) {
        private var authorization = false

        fun enableAuthorization(): Builder = apply { authorization = true }

        fun build(): TapHttp = TapHttp(name, version, authorization)
    }

    companion object {
        fun newBuilder(name: String, version: String): Builder = Builder(name, version)
    }
}
