package imageviewer

import android.graphics.drawable.Drawable
import java.io.File

/** One image of a chat's gallery. */
data class ImageViewerItem(
    val id: String,
    val senderName: String,
    val sentTimeStamp: Long?,
    val fileSize: Long,
    val fileName: String?,
    val file: File?,
    val thumbNail: Drawable?,
)
