package ru.pelraro.android.optimum.logic.docs.constraints

import ru.pelraro.android.optimum.logic.exception.AcceptException

/**
 * Thrown when the master document is not accepted.
 */
class MasterAcceptException (val docType: String, val docNumber: String) : AcceptException() {

}
