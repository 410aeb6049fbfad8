package flow

import com.lordedex.api.domain.verification.model.DocumentSpecification

/**
 * The manual identity verification's documents, photographed one after the other in the order the
 * backend asks for them.
 */
class MivFlowController {

    private var documents: List<DocumentSpecification> = emptyList()
    private var next = 0

    /** The flow's [documents], starting at the one whose id is [documentId] (at the first when none is). */
    fun submitDocuments(documents: ArrayList<DocumentSpecification?>, documentId: String) {
        this.documents = documents.filterNotNull()
        next = this.documents.indexOfFirst { it.id == documentId }.coerceAtLeast(0)
    }

    /** True while documents are left to photograph. */
    fun isManualUploadRequired(): Boolean = next < documents.size

    /** The next document to photograph; the flow moves past it. */
    fun getDocumentSpecification(): DocumentSpecification? = documents.getOrNull(next)?.also { next++ }
}
