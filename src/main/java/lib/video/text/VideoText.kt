package lib.video.text

import com.lanlatra.video.modules.user.bean.MessageVideo

/** The video's tags as shown on a card, e.g. "动作,喜剧" → "动作 / 喜剧". */
fun MessageVideo.tagText(): String = tags.orEmpty().split(',').filter { it.isNotBlank() }.joinToString(" / ")

/** "全N集" once every episode is out, else "更新至N集". */
fun MessageVideo.episodeText(): String =
    if (totalEpisode in 1..episode) "全${totalEpisode}集" else "更新至${episode}集"
