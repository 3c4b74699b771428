package com.allalin.articlelibrary.data.room.interfaces

/** The style of a collection's cell. */
interface TWXIStyle {
    /** The cell's height in dp. */
    val cellHeight: Int
}
