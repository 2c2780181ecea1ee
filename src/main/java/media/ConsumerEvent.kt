package media

/**
 * An event a Consumer emits, named like "@close".
 */
class ConsumerEvent(val name: String)
