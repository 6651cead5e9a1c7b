// Stand-in for the maker's core kit (not served): the error that callbacks receive.
package com.taptap.sdk.kit.internal.exception

class TapTapException(message: String) : Exception(message)
