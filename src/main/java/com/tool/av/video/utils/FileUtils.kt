package com.tool.av.video.utils

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    /** Deletes the folder and everything in it; a missing folder is left as it is. */
    fun deleteDirectory(dir: File): Boolean = dir.deleteRecursively()

    /** Saves the bitmap as a PNG in the app's files folder and returns its path. */
    fun saveBitmap(context: Context, bitmap: Bitmap): String {
        // Files go in filesDir, which is private to the app; nothing here removes them after they
        // are saved.
        val file = File(context.filesDir, "mark_" + System.currentTimeMillis() + ".png")
        // PNG is lossless, so the quality of 100 has no effect. `use` closes the stream even if
        // compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }
}
