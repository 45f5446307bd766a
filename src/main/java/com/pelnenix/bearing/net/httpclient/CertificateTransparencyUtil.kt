/*
 * Builds the certificate transparency host list from string-array resources. The environment name
 * picks one environment-specific array, and the common array is always appended after it.
 */
package com.pelnenix.bearing.net.httpclient

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.util.Environment

object CertificateTransparencyUtil {

    fun getHosts(env: String): List<String> {
        val environment = Environment.fromString(env)
        val hosts : Array<String> = when (environment) {
            Environment.QA -> ApplicationDelegate.getContext().resources.getStringArray(R.array.host_qa)
            Environment.STAGING -> ApplicationDelegate.getContext().resources.getStringArray(R.array.host_staging)
            Environment.HOTFIX -> ApplicationDelegate.getContext().resources.getStringArray(R.array.host_hotfix)
            Environment.PRODUCTION -> ApplicationDelegate.getContext().resources.getStringArray(R.array.host_production)
            else -> emptyArray()
        }
        // Copied to a mutable list so the common hosts can be appended; entries found in both
        // arrays appear twice.
        val mutableHosts = hosts.toMutableList()
        mutableHosts.addAll(ApplicationDelegate.getContext().resources.getStringArray(R.array.host_common))
        return mutableHosts
    }
}
