/*
 * Shows the launcher screen, with two spinners preset from the stored ant amount and speed. Start
 * saves the current picks and then asks ServiceManager to start the ants service. On a launch
 * without overlay rights, it opens the system overlay settings if they have not been opened
 * before.
 */
package com.dornetec.antsonscreen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.Spinner
import com.dornetec.antsonscreen.service.ServiceManager

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val antsAmount = findViewById<Spinner>(R.id.antsAmount)!!
        val speed = findViewById<Spinner>(R.id.speed)!!
        // The stored string is looked up among the spinner's array entries to get its position, so
        // a stored "50" selects wherever "50" sits in ants_amounts.
        antsAmount.setSelection(resources.getStringArray(R.array.ants_amounts).indexOf(AppSettings.getAntsAmount(this)))
        speed.setSelection(resources.getStringArray(R.array.speeds).indexOf(AppSettings.getSpeed(this)))

        findViewById<Button>(R.id.startButton)!!.setOnClickListener {
            // The selected entry's text is stored as is, so the indexOf lookup in onCreate finds
            // it again on the next launch.
            AppSettings.setAntsAmount(this, antsAmount.selectedItem.toString())
            AppSettings.setSpeed(this, speed.selectedItem.toString())
            ServiceManager.startService(this)
        }

        // The overlay permission screen opens once only; without the permission AntsService
        // stops itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this) && !AppSettings.getOverlayPermissionAsked(this)) {
            // The flag is written before the settings screen opens, so coming back to this screen
            // does not open it again.
            AppSettings.setOverlayPermissionAsked(this, true)
            // The "package:" URI points the settings screen at this app's own entry.
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
        }
    }
}
