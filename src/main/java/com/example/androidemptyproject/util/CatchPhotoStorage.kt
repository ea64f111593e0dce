/*
 * Saves a picked image as a JPEG named after its record id, shrinking wide images first, and
 * offers helpers to find, check and remove such files by path. copyFromUri returns the absolute
 * path to store, or null when the image fails to decode or any step throws.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import kotlin.math.roundToInt

/** 日志渔获照片存于应用私有目录。 */
object CatchPhotoStorage {

    private const val DIR = "catch_records"
    private const val MAX_WIDTH = 1280
    private const val JPEG_QUALITY = 88

    /**
     * Creates the folder on first use, so fileForRecord points into a directory that has already
     * been made.
     */
    fun dir(context: Context): File =
        File(context.filesDir, DIR).apply { if (!exists()) mkdirs() }

    fun fileForRecord(context: Context, recordId: String): File =
        File(dir(context), "$recordId.jpg")

    fun copyFromUri(context: Context, uri: Uri, recordId: String): String? {
        return try {
            val target = fileForRecord(context, recordId)
            context.contentResolver.openInputStream(uri)?.use { input ->
                val bitmap = BitmapFactory.decodeStream(input) ?: return null
                val scaled = scaleDown(bitmap, MAX_WIDTH)
                // The original is freed as soon as a scaled copy exists. When no scaling happened,
                // both names refer to the same bitmap, so it is kept for compress.
                if (scaled !== bitmap) bitmap.recycle()
                target.outputStream().use { out ->
                    scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
                }
                if (scaled !== bitmap) scaled.recycle()
            }
            target.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    fun delete(path: String?) {
        if (path.isNullOrBlank()) return
        runCatching { File(path).delete() }
    }

    fun exists(path: String?): Boolean =
        !path.isNullOrBlank() && File(path).exists()

    private fun scaleDown(source: Bitmap, maxWidth: Int): Bitmap {
        if (source.width <= maxWidth) return source
        // Keeps the aspect ratio: 4000x3000 becomes 1280x960, and 4000x1 rounds to height 0, which
        // is raised to 1.
        val ratio = maxWidth.toFloat() / source.width
        val height = (source.height * ratio).roundToInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(source, maxWidth, height, true)
    }
}
