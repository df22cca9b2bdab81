package app.network

/**
 * Colours of one scheme.
 */
class ColorScheme(
    val projectBackgroundColor: Int,
    val closedProjectBackgroundColor: Int,
    /** Tracker colours, handed out in turn. */
    val palette: List<String>
)
