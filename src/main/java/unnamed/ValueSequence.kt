package unnamed

typealias ValueSequence<T> = Sequence<T>
