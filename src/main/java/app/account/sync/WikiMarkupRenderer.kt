/*
 * Orders wiki pages depth-first as a tree with indent levels, and rewrites a page's original
 * contents so double-bracket wiki links and http(s) URLs become HTML anchors. buildTokenList takes
 * each page without a parent and calls addAllChildren recursively, which appends descendants to
 * one shared result list.
 */
package app.account.sync

import app.network.ApiClient
import jp.co.valraro.redminepm.dto.WikiDTO

/**
 * Turns wiki links and URLs in page contents into HTML anchors, and orders wiki pages
 * as a tree with indentation levels.
 */
class WikiMarkupRenderer {

    val apiClient = ApiClient(false)

    /**
     * Each root is followed at once by all its descendants, so the list reads like an outline;
     * roots keep whatever indent they already had.
     */
    fun buildTokenList(pages: ArrayList<WikiDTO>): ArrayList<WikiDTO> {
        return pages.filter { it.parent == null }.fold(ArrayList(), { acc, wikiDTOTree ->
            acc.add(wikiDTOTree)
            addAllChildren(pages, wikiDTOTree, 1, acc)
            acc
        })
    }

    fun addAllChildren(
        originalDTO: ArrayList<WikiDTO>,
        currentDTO: WikiDTO,
        level: Int,
        currentResult: ArrayList<WikiDTO>,
    ) {
        originalDTO.forEach { item ->
            if ((currentResult.none { it.title == item.title }) && item.parentTitle == currentDTO.title) {
                item.indent = level
                currentResult.add(item)
                addAllChildren(originalDTO, item, level + 1, currentResult)
            }
        }
    }

    fun renderLinks(page: WikiDTO): WikiDTO {
        var content = page.originalContents ?: return page
        val links =
            LINK_PATTERN
                .findAll(content)
                .mapNotNull { it.groups[1]?.value }

        // Example: [[Help:Start|Guide]] gives href Help:Start and label Guide; [[Help:Start]]
        // gives label Start; [[Help:]] gives label Help.
        links.forEach { target ->
            val separator = target.indexOf("|")
            // A '|' at index 0 is not taken as a separator.
            val href = if (separator > 0) target.substring(0, separator) else target
            var label = if (separator > 0) target.substring(separator + 1) else target

            // For a 'Prefix:Target' link, use the part after ':' as the label
            val prefixIndex = label.indexOf(":")
            if (prefixIndex > 0) {
                val suffix = label.substring(prefixIndex + 1)
                // If nothing follows ':', keep the prefix as the label.
                label = if (suffix.isEmpty()) label.substring(0, prefixIndex) else suffix
            }

            content = content!!.replace("[[${target}]]", "<a href='wiki://${href}'>${label}</a>")
        }

        content = URL_PATTERN.replace(content) { "<a href='${it.value}'>${it.value}</a>" }

        return page.copy(convertedContents = content)
    }

    companion object {
        private val LINK_PATTERN = Regex("\\[\\[(.*?)]]")
        private val URL_PATTERN = Regex("http(s)?://([^ \\r\\n])+", RegexOption.IGNORE_CASE)
    }
}
