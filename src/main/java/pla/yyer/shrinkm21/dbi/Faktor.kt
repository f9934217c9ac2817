/*
 * Copies each entry of the bundled mods.json array into HouseNet's mods table on the IO
 * dispatcher; speedLink must run first, and names already stored are skipped.
 */
package pla.yyer.shrinkm21.dbi

import android.app.Application
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

object Faktor {
    suspend fun loadMods(app: Application) = withContext(Dispatchers.IO) {
        val mods = JSONArray(app.assets.open("mods.json").bufferedReader().use { it.readText() })
        for (i in 0 until mods.length()) {
            val mod = mods.getJSONObject(i)
            HouseNet.base.execSQL("INSERT OR IGNORE INTO mods VALUES (?, ?)", arrayOf(mod["name"], mod["about"]))
        }
    }
}
