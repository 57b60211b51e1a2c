package ru.pelraro.android.optimum.logic.docs.constraints

import ru.pelraro.android.optimum.logic.docs.Document

/**
 * Master doc not accepted constraint.
 *
 * Checks if docs master doc is accepted.
 */
class MasterAcceptedConstraint () : IConstraint {

    override fun check(doc: Document?) {
        // Passes when there is no document or no master; only a master that exists and is not
        // accepted fails.
        doc?.master()?.let { masterDoc ->
            if(!masterDoc.isAccepted) {
                throw MasterAcceptException(masterDoc.type().name(), masterDoc.documentNumber.toString())
            }
        }
    }
}
