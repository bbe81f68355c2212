package com.zoho.livechat.android.utils

/** Names a stored file after its base name and an id, so that files of one name do not clash. */
object FileNameGenerator {
    /** "report.txt" with 42 gives "report_42.txt". */
    fun getFileName(baseFileName: String, utsMillis: Long): String {
        val dot = baseFileName.lastIndexOf('.')
        // A dot must come after the first character to count as an extension. ".env" with 42 gives
        // ".env_42", and "a.tar.gz" gives "a.tar_42.gz".
        return if (dot > 0) "${baseFileName.substring(0, dot)}_$utsMillis${baseFileName.substring(dot)}" else "${baseFileName}_$utsMillis"
    }
}
