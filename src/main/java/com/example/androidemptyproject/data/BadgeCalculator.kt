/*
 * Turns journal and reading data into a fixed list of six badges, each flagged unlocked or locked.
 * The badge wall calls compute with the repository's data and then counts the unlocked ones for
 * its summary. The thresholds sit in constants so the rule checks and the descriptions shown to
 * the user use the same numbers.
 */
package com.example.androidemptyproject.data

import androidx.annotation.DrawableRes
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.data.local.TripEntity

/** One badge of the badge wall; unlocked once its rule holds. */
data class Badge(
    val id: String,
    val title: String,
    val desc: String,
    @DrawableRes val iconRes: Int,
    val unlocked: Boolean,
)

/** Badge rules over the ended trips, all catches, the spot count and the read articles. */
object BadgeCalculator {
    /**
     * Each threshold is inclusive, since every check uses >=.
     */
    const val REGULAR_TRIPS = 5
    const val EXPLORER_SPOTS = 3
    const val READER_ARTICLES = 5
    const val VARIETY_SPECIES = 3

    /**
     * Returns the badges in the same order on every call, so the grid order never changes. For
     * variety, species are compared by equality after distinct(): the species carp, carp and
     * crucian give two kinds, which is below 3, so that badge stays locked. With empty lists and
     * spotCount 0, every badge is locked.
     */
    fun compute(
        trips: List<TripEntity>,
        catches: List<CatchEntity>,
        spotCount: Int,
        readProgress: List<ReadProgressEntity>,
    ): List<Badge> = listOf(
        Badge("first_trip", "首次出钓", "记录第一场出钓", R.drawable.ic_badge_first_trip, trips.isNotEmpty()),
        Badge("regular", "钓场常客", "累计出钓 $REGULAR_TRIPS 场", R.drawable.ic_badge_regular, trips.size >= REGULAR_TRIPS),
        Badge("explorer", "钓点探索者", "记录 $EXPLORER_SPOTS 个钓点", R.drawable.ic_badge_explorer, spotCount >= EXPLORER_SPOTS),
        Badge("reader", "百科读者", "读完 $READER_ARTICLES 篇百科", R.drawable.ic_badge_reader, readProgress.size >= READER_ARTICLES),
        Badge("release", "放流有道", "放生一次渔获", R.drawable.ic_badge_release, catches.any { it.released }),
        Badge(
            "variety", "百鱼图鉴", "钓到 $VARIETY_SPECIES 种鱼", R.drawable.ic_badge_variety,
            catches.map { it.species }.distinct().size >= VARIETY_SPECIES,
        ),
    )

    /**
     * With a list from compute the result runs from 0 to 6.
     */
    fun unlockedCount(badges: List<Badge>): Int = badges.count { it.unlocked }
}
