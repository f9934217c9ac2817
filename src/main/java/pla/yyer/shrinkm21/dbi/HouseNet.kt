/*
 * Opens private house.db and creates the mods table if absent; reading base before speedLink
 * throws, since it is lateinit.
 */
package pla.yyer.shrinkm21.dbi

import android.content.Context
import android.database.sqlite.SQLiteDatabase

object HouseNet {
    lateinit var base: SQLiteDatabase

    fun speedLink(context: Context) {
        base = context.openOrCreateDatabase("house.db", Context.MODE_PRIVATE, null)
        base.execSQL("CREATE TABLE IF NOT EXISTS mods (name TEXT PRIMARY KEY, about TEXT)")
    }
}
