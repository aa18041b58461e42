package app.animation

/** Float stored in the upper 32 bits of the packed value. */
fun Long.getPackedX(): Float = Float.fromBits((this shr 32).toInt())

/**
 * Returns the packed value unchanged, with both halves intact.
 */
internal fun identity(value: Long): Long = value

/** Float stored in the lower 32 bits of the packed value. */
fun Long.getPackedY(): Float = Float.fromBits((this and 0xFFFFFFFFL).toInt())
