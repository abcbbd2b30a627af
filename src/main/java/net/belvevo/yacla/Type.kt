package net.belvevo.yacla

/**
 * Represents a typed value that may be available or missing.
 *
 * @param T The type of the contained value.
 * @property wrapped The actual value wrapper.
 * @property isMissing True if the value is marked as missing.
 */
public data class Type<T>(
	private val wrapped: TypeWrapper<T>,
	val isMissing: Boolean = false
) {
	/**
	 * Returns the value if present and non-null.
	 * @throws IllegalStateException if missing or null.
	 */
	public fun getValue(): T {
		// Checked before the null test, so a value built with of(x, isMissing = true) still throws
		// here even though x is stored.
		if (isMissing) throw IllegalStateException("Tried to access value, but it is marked as missing.")
		// A present but null value also throws; use getOrNull to accept null.
		return wrapped.value ?: throw IllegalStateException("Tried to access value, but it is null.")
	}

	/**
	 * Returns the value or null if missing.
	 */
	public fun getOrNull(): T? = if (isMissing) null else wrapped.value

	public companion object {
		/** Creates a [Type] representing a missing value. */
		public fun <T> missing(): Type<T> = Type(TypeWrapper(null), isMissing = true)

		/**
		 * Wraps a nullable value into a [Type], marking as missing if specified.
		 */
		public fun <T> of(value: T?, isMissing: Boolean = false): Type<T> = Type(TypeWrapper(value), isMissing)
	}
}
