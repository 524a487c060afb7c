/*
 * Stores three user settings in the app's default shared preferences: the ant amount and speed as
 * strings, and a flag for whether overlay permission was asked. Each getter reads its key with a
 * default ("10", "2" or false), and each setter writes through an editor with apply(). The class
 * holds no state of its own, so every call fetches the preferences from the given context.
 */
package com.dornetec.antsonscreen

import android.content.Context
import android.preference.PreferenceManager

class AppSettings {
    companion object {
        const val ANTS_AMOUNT = "ANTS_AMOUNT"
        const val SPEED = "SPEED"
        const val OVERLAY_ASKED = "OVERLAY_ASKED"

        @JvmStatic
        fun getAntsAmount(context: Context): String {
            // getString has a nullable return type, so the elvis fallback guarantees a non-null
            // "10".
            return PreferenceManager.getDefaultSharedPreferences(context).getString(ANTS_AMOUNT, "10") ?: "10"
        }

        @JvmStatic
        fun setAntsAmount(context: Context, amount: String) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = preferences.edit()
            editor.putString(ANTS_AMOUNT, amount)
            // apply() updates memory at once and writes to disk in the background.
            editor.apply()
        }

        @JvmStatic
        fun getSpeed(context: Context): String {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(SPEED, "2") ?: "2"
        }

        @JvmStatic
        fun setSpeed(context: Context, speed: String) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = preferences.edit()
            editor.putString(SPEED, speed)
            editor.apply()
        }

        @JvmStatic
        fun getOverlayPermissionAsked(context: Context): Boolean {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            return preferences.getBoolean(OVERLAY_ASKED, false)
        }

        @JvmStatic
        fun setOverlayPermissionAsked(context: Context, asked: Boolean) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = preferences.edit()
            editor.putBoolean(OVERLAY_ASKED, asked)
            editor.apply()
        }
    }

}
