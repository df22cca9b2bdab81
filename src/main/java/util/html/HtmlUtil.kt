package util.html

import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * Parses fetched HTML pages with jsoup.
 */
object HtmlUtil {
    /** The page as a jsoup Document, or null when there is no text to parse. */
    @JvmStatic
    fun parse(html: String?): Document? {
        if (html == null) return null
        return Jsoup.parse(html)
    }
}
