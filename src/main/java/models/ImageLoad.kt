package models

/**
 * One image of the image pager: the address it is loaded from.
 */
data class ImageLoad(val url: String?)
