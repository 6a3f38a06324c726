package app.seedling

/**
 * One seedling update.
 */
data class SeedlingUpdateData(
    val cardId: Int,
    val data: String,
    val compress: Int,
    val forceUpdate: Boolean = true,
)
