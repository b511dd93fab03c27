/*
 * A closed integer range with step 1, in which every empty range compares equal to every other and
 * shares one hash.
 */
package unnamed

internal class IntRange(start: Int, endInclusive: Int) :
	IntProgression(start, endInclusive, 1) {
	/**
	 * Any two empty ranges are equal and both hash to -1, so EMPTY (1..0) equals 5..2.
	 */
	override fun equals(other: Any?): Boolean {
		return other is IntRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)
	}

	override fun hashCode(): Int {
		return if (isEmpty()) -1 else 31 * first + last
	}

	override fun isEmpty(): Boolean {
		return first > last
	}


	fun contains(value: Int): Boolean {
		return first <= value && value <= last
	}

	/**
	 * The minimum value in the range.
	 */
	inline fun getStart(): Int? = first

	/**
	 * The maximum value in the range.
	 */
	inline fun getEndInclusive(): Int? = last

	override fun toString(): String = "$first..$last"

	companion object {
		val EMPTY: IntRange = IntRange(1, 0)
	}
}
