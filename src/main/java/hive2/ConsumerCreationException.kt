/*
 * Signals failed consumer creation, carrying its ConsumerDetails and a mutable retryable flag that
 * is false by default.
 */
package hive2

class ConsumerCreationException(
    val options: ConsumerDetails,
    var retryable: Boolean = false,
    private val name: String = "Consumer Creation Task Exception",
    override val message: String = "Consumer Creation Failed"
) :
    Exception(message)
