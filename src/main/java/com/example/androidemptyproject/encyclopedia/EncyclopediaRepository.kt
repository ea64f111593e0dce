/*
 * Loads a fishing encyclopedia from two JSON assets into this process-wide singleton, then answers
 * category, tab, keyword, id and daily lookups from the in-memory lists. load must succeed first:
 * until then both lists are empty, queries return nothing and articleForDay throws. Cover lookup
 * gathers candidate asset paths, keeps the largest one that decodes, and swaps in a per-category
 * illustration when even that one is below the size threshold.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.json.JSONArray
import org.json.JSONObject

object EncyclopediaRepository {
    private const val ASSET_JSON = "fishing_encyclopedia.json"
    private const val ASSET_STUDY_EXTRAS = "fishing_study_extras.json"
    /** 低于此字节数的封面视为占位图，优先用分类插画 */
    private const val PLACEHOLDER_COVER_MAX_BYTES = 25_000L

    /** 封面过小或缺失时，按分类兜底的插画 */
    private val categoryIllustrationFallback: Map<String, String> = mapOf(
        "jingyan" to "images/study_merge/d4_jingyan-06.webp",
        "mingci" to "images/study_merge/d2_mingci-01.webp",
        "yulei" to "images/yulei/yulei-01.webp",
        "daquan" to "images/study_merge/d2_daquan-01.webp",
        "jiqiao" to "images/jiqiao/jiqiao-01.webp",
        "zhuangbei" to "images/zhuangbei/zhuangbei-01.webp",
        "rumen" to "images/rumen/rumen-01.webp",
        "mingren" to "images/mingren/mingren-01.webp",
    )

    var categories: List<Category> = emptyList()
        private set

    var articles: List<Article> = emptyList()
        private set

    /** 加载百科 JSON，成功返回 true */
    fun load(context: Context): Boolean {
        // Once articles are loaded, later calls return at once without rereading. If parsing fails
        // after categories is set, articles stays empty and the next call retries.
        if (articles.isNotEmpty()) return true
        // Any exception, such as a missing asset, a missing required key or a wrong value type, is
        // caught and turned into false.
        return runCatching {
            val text = context.assets.open(ASSET_JSON).bufferedReader(Charsets.UTF_8).use { it.readText() }
            val root = JSONObject(text)
            val catArr = root.getJSONArray("categories")
            categories = (0 until catArr.length()).map { i ->
                val o = catArr.getJSONObject(i)
                Category(
                    id = o.getString("id"),
                    name = o.getString("name"),
                    desc = o.optString("desc"),
                    intro = o.optString("intro"),
                    articleCount = o.getInt("article_count"),
                    cover = o.getString("cover"),
                )
            }
            val artArr = root.getJSONArray("articles")
            // Extras come after the main articles, so byId and the daily pick meet main entries
            // first.
            articles = (0 until artArr.length()).map { i ->
                parseArticle(artArr.getJSONObject(i))
            } + loadStudyExtras(context)
            // Succeeds only when both lists ended up non-empty.
            categories.isNotEmpty() && articles.isNotEmpty()
        }.getOrDefault(false)
    }

    /**
     * A missing or malformed extras file gives an empty list, so the main load can still succeed
     * without it.
     */
    private fun loadStudyExtras(context: Context): List<Article> = runCatching {
        val text = context.assets.open(ASSET_STUDY_EXTRAS).bufferedReader(Charsets.UTF_8).use { it.readText() }
        val root = JSONObject(text)
        val artArr = root.getJSONArray("articles")
        (0 until artArr.length()).map { i -> parseArticle(artArr.getJSONObject(i), fromExtras = true) }
    }.getOrDefault(emptyList())

    /** 按标签取最多 10 条：本标签条目在前，再补分类条目（去重后截断） */
    fun studyForTab(tab: String): List<Article> {
        val primary = articles.filter { it.studyTab == tab }
        val pick = when (tab) {
            "line" -> byCategory("zhuangbei").take(3) + byCategory("jiqiao").take(1)
            "pond" -> byCategory("jingyan").take(2) + byCategory("jiqiao").take(2)
            "catch" -> byCategory("yulei").take(3) + byCategory("jingyan").take(2)
            "stock" -> byCategory("mingci").take(2) + byCategory("daquan").take(2)
            else -> emptyList()
        }
        // distinctBy keeps the first occurrence, so an entry tagged with this tab wins over the
        // same id in the category picks. For example, "pond" with 8 tagged entries plus 4 picks
        // gives at most 10 after dedupe.
        return (primary + pick).distinctBy { it.id }.take(10)
    }

    /**
     * Fields read with getString or getInt are required and throw when absent. The opt fields
     * default to an empty string or 0, and sourcePack is read only for extras entries.
     */
    private fun parseArticle(o: JSONObject, fromExtras: Boolean = false): Article = Article(
        id = o.getString("id"),
        categoryId = o.getString("category_id"),
        category = o.getString("category"),
        index = o.getInt("index"),
        title = o.getString("title"),
        summary = o.optString("summary"),
        tags = o.optJSONArray("tags")?.toStringList().orEmpty(),
        cover = o.getString("cover"),
        content = o.getString("content"),
        charCount = o.optInt("char_count"),
        studyTab = o.optString("study_tab"),
        sourcePack = if (fromExtras) o.optString("source_pack") else "",
    )

    fun byCategory(categoryId: String): List<Article> =
        articles.filter { it.categoryId == categoryId }

    fun categoriesReversed(): List<Category> =
        categories.asReversed()

    /** 篇号大者在前 */
    fun byCategoryReversed(categoryId: String): List<Article> =
        byCategory(categoryId).sortedByDescending { it.index }

    /**
     * The sort is stable, so articles with equal index keep their search order.
     */
    fun searchReversed(keyword: String): List<Article> =
        search(keyword).sortedByDescending { it.index }

    fun byId(id: String): Article? = articles.firstOrNull { it.id == id }

    fun search(keyword: String): List<Article> {
        val q = keyword.trim()
        // A blank keyword matches nothing rather than everything.
        if (q.isEmpty()) return emptyList()
        return articles.filter { a ->
            a.title.contains(q, ignoreCase = true) ||
                a.summary.contains(q, ignoreCase = true) ||
                a.tags.any { it.contains(q, ignoreCase = true) } ||
                a.content.contains(q, ignoreCase = true)
        }
    }

    /** 每日一文：按 epoch day 固定取一篇 */
    fun articleForDay(epochDay: Long): Article {
        check(articles.isNotEmpty()) { "encyclopedia not loaded" }
        // Kotlin's % keeps the sign of the dividend, so negative days are shifted up. With 7
        // articles and day -3: -3 % 7 = -3, then +7 gives 4.
        val idx = (epochDay % articles.size).toInt().let { if (it < 0) it + articles.size else it }
        return articles[idx]
    }

    fun articleForToday(): Article {
        // Whole days since the epoch in UTC, so the daily article changes at UTC midnight.
        val epochDay = System.currentTimeMillis() / 86_400_000L
        return articleForDay(epochDay)
    }

    /**
     * Assumes 300 characters per minute, rounded up: 301 characters give 2 minutes, and 0
     * characters still give 1.
     */
    fun readingMinutes(article: Article): Int =
        kotlin.math.ceil(article.charCount / 300.0).toInt().coerceAtLeast(1)

    /** 按分类与篇号拼出的封面路径 */
    fun canonicalCoverPath(article: Article): String {
        // The index is clamped to 1..99 and zero-padded. Index 7 in "yulei" gives
        // images/yulei/yulei-07.webp, and index 150 gives -99.
        val n = article.index.coerceIn(1, 99).toString().padStart(2, '0')
        return "images/${article.categoryId}/${article.categoryId}-$n.webp"
    }

    /** merge-* 条目：id=merge-{a}-{b}-{n}，封面在 images/study_merge/{a}_{b}-{n}.webp */
    fun studyMergeCoverPath(article: Article): String? {
        if (!article.id.startsWith("merge-")) return null
        // For "merge-d2-mingci-1" the parts are d2, mingci, 1, which gives
        // images/study_merge/d2_mingci-01.webp. Any parts past the third are ignored.
        val parts = article.id.removePrefix("merge-").split("-")
        if (parts.size < 3) return null
        val n = parts[2].padStart(2, '0')
        return "images/study_merge/${parts[0]}_${parts[1]}-$n.webp"
    }

    /**
     * 条目内配图：在候选路径中取文件体积最大的图，避免误用小占位。
     */
    fun coverBitmapForArticle(context: Context, article: Article): Bitmap? {
        // The linked set keeps insertion order and drops repeated paths, so each asset is checked
        // once.
        val candidates = linkedSetOf<String>()
        candidates.add(article.cover)
        studyMergeCoverPath(article)?.let { candidates.add(it) }
        candidates.add(canonicalCoverPath(article))

        // Only the first other article with the same title adds its paths as extra candidates.
        articles.firstOrNull { it.title == article.title && it.id != article.id }?.let { twin ->
            candidates.add(twin.cover)
            studyMergeCoverPath(twin)?.let { candidates.add(it) }
            candidates.add(canonicalCoverPath(twin))
        }

        var best: Bitmap? = null
        var bestLen = 0L
        for (path in candidates) {
            // A path is skipped when its length can't be read or its image doesn't decode.
            val len = assetLength(context, path) ?: continue
            val bmp = coverBitmap(context, path) ?: continue
            // The strict comparison means that on equal sizes the earlier candidate is kept.
            if (len > bestLen) {
                best = bmp
                bestLen = len
            }
        }
        // A 40,000-byte best is returned here, while a 12,000-byte best falls through to the
        // fallback.
        if (best != null && bestLen >= PLACEHOLDER_COVER_MAX_BYTES) return best

        // If the category has no mapping, or its illustration is already a candidate or fails to
        // decode, the small best (or null) is returned.
        categoryIllustrationFallback[article.categoryId]?.let { fallback ->
            if (fallback !in candidates) {
                coverBitmap(context, fallback)?.let { return it }
            }
        }
        return best
    }

    private fun assetLength(context: Context, path: String): Long? = runCatching {
        // The size comes from the asset's file descriptor.
        context.assets.openFd(path).use { it.length }
    }.getOrNull()

    fun coverBitmap(context: Context, cover: String): Bitmap? = runCatching {
        context.assets.open(cover).use { BitmapFactory.decodeStream(it) }
    }.getOrNull()

    /**
     * Each element is converted with optString rather than getString.
     */
    private fun JSONArray.toStringList(): List<String> =
        (0 until length()).map { optString(it) }
}
