/*
 * Sets up the main menu screen with its navigation host. It calls HouseNet.speedLink with the
 * application context, then runs Faktor.loadMods in a coroutine tied to this activity's lifecycle.
 */
package pla.yyer.shrinkm21

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import kotlinx.coroutines.launch
import pla.yyer.shrinkm21.dbi.Faktor
import pla.yyer.shrinkm21.dbi.HouseNet

class MnCtvt : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.glav_menu)
        findNavController(R.id.host_fr)

        HouseNet.speedLink(applicationContext)

        lifecycleScope.launch {
            Faktor.loadMods(application)
        }
    }
}
