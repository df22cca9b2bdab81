/*
 * Maps each colour key to its project backgrounds and tracker palette, and picks the scheme of the
 * session's account on each call.
 */
package app.network

import android.graphics.Color
import jp.co.valraro.redminepm.common.ColorKeys

/**
 * The colour schemes by key; the current one follows the current account's colour key.
 */
object ColorSchemes {
    private val schemes = mapOf(
        ColorKeys.BASE to ColorScheme(Color.parseColor("#E3EDF9"), Color.parseColor("#DDDDDD"),
            listOf("#1E5AA8", "#2E7D32", "#F57C00", "#6A1B9A", "#C62828", "#00838F")),
        ColorKeys.POP to ColorScheme(Color.parseColor("#FFF3E0"), Color.parseColor("#DDDDDD"),
            listOf("#FF7043", "#FFCA28", "#66BB6A", "#29B6F6", "#AB47BC", "#EC407A")),
        ColorKeys.IMPACT to ColorScheme(Color.parseColor("#FCE4EC"), Color.parseColor("#DDDDDD"),
            listOf("#B71C1C", "#1A237E", "#004D40", "#E65100", "#4A148C", "#263238"))
    )

    /**
     * With no session account the BASE scheme is used; a colour key that is not in the map makes
     * getValue throw.
     */
    fun getCurrentScheme(): ColorScheme = schemes.getValue(Session.account?.colorKey ?: ColorKeys.BASE)

    fun getPalette(): List<String> = getCurrentScheme().palette
}
