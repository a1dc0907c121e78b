package m

object TemplateFormatter {
    /** Joins the parts in order. */
    fun format(vararg parts: Any?): String = parts.joinToString("")
}
