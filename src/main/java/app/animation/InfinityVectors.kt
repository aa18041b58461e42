package app.animation

// region Vectorized versions of AnimationVector of predefined infinity values

/** One-dimensional vector with infinity values. */
val positiveInfinity1D = AnimationVector(Float.POSITIVE_INFINITY)

/** Two-dimensional vector with infinity values. */
val positiveInfinity2D = AnimationVector(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)

/** Three-dimensional vector with infinity values. */
val positiveInfinity3D =
    AnimationVector(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)

/** Four-dimensional vector with infinity values. */
val positiveInfinity4D =
    AnimationVector(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY)

/** One-dimensional vector with -infinity values. */
val negativeInfinity1D = AnimationVector(Float.NEGATIVE_INFINITY)

/** Two-dimensional vector with -infinity values. */
val negativeInfinity2D = AnimationVector(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY)

/** Three-dimensional vector with -infinity values. */
val negativeInfinity3D =
    AnimationVector(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY)

/** Four-dimensional vector with -infinity values. */
val negativeInfinity4D =
    AnimationVector(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY)

/** Creates an [Animatable] for the Float value [x], with [y] as its visibility threshold. */
fun twoDimVector(x: Float, y: Float = 0.01f) = Animatable(x, Float.VectorConverter, y)
