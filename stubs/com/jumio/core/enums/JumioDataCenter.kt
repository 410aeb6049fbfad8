// Stand-in for com.jumio.core.enums.JumioDataCenter (Jumio ID-verification SDK, a vendor SDK that
// no registry here serves): the data centres the SDK can send scans to.
package com.jumio.core.enums

enum class JumioDataCenter {
    US, EU, SG
}
