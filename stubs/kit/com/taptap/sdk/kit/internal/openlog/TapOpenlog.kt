// Stand-in for the maker's core kit (not served): its event log service. The real one uploads events
// to the maker's server; this one writes each event to the log under "TapOpenlog".
package com.taptap.sdk.kit.internal.openlog

import com.taptap.sdk.kit.internal.TapLogger

interface ITapOpenlog {
    fun logBusiness(action: String, properties: Map<String, String>)
}

object TapOpenlogService {
    fun obtainOpenlog(name: String, version: String): ITapOpenlog = object : ITapOpenlog {
        override fun logBusiness(action: String, properties: Map<String, String>) {
            TapLogger.logi("TapOpenlog", "$name $version $action $properties")
        }
    }
}
