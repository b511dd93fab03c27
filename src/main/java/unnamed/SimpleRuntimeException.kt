package unnamed

class SimpleRuntimeException : RuntimeException {
    /**
     * Leaves the detail message null.
     */
    constructor() : super() {}

    /**
     * Constructs a `RuntimeException` with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    constructor(detailMessage: String?) : super(detailMessage) {}
}
