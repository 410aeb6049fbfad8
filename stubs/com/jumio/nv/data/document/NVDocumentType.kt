// Stand-in for the Jumio ID-verification SDK (com.jumio, a vendor SDK that no registry here
// serves): the kinds of identity document a scan may be limited to.
package com.jumio.nv.data.document

enum class NVDocumentType {
    DRIVER_LICENSE
}
