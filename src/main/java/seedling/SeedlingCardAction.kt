/*
 * Holds a widget code, an action number and optional string parameters.
 */
package seedling

data class SeedlingCardAction(
    val widgetCode: String,
    val action: Int,
    val param: Map<String, String>?
) {
    companion object
}
