/*
 * Appends the path to the API base URL; for example, medal 3, level 2 and style "s" give
 * medal/icon/3_2_s.png after the base.
 */
package lib.image.medal

import com.lanlatra.basic.config.URLConfig

/** Where a medal's picture is served: one per medal, level and style. */
object MedalIcons {
    @JvmStatic
    fun iconUrl(medalId: Int, level: Int, style: String): String =
        "${URLConfig.URL_API}medal/icon/${medalId}_${level}_$style.png"
}
