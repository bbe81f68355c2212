package lanlanix.error

/**
 * An error reported to a SalesIQListener.
 */
open class LanlaNixError(val code: Int, val message: String?)
