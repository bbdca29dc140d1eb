/*
 * Keeps the favourite wallpaper ids in private shared preferences as one comma-joined string.
 * Every read splits that string again, and add and remove rewrite the whole string through save.
 */
package com.eltevel

import android.content.Context

/**
 * The favourite wallpaper ids, kept in the order they were added.
 */
class FavoriteManager(context: Context) {

    private val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * A missing key gives no ids, because the empty pieces of the split are dropped.
     */
    val all: Array<String>
        get() = prefs.getString(KEY_IDS, "")!!.split(",").filter { it.isNotEmpty() }.toTypedArray()

    fun isFavorite(id: String): Boolean = id in all

    fun add(id: String) {
        if (!isFavorite(id)) {
            save(all + id)
        }
    }

    fun remove(id: String) {
        save(all.filter { it != id }.toTypedArray())
    }

    private fun save(ids: Array<String>) {
        prefs.edit().putString(KEY_IDS, ids.joinToString(",")).apply()
    }

    companion object {
        private const val PREFERENCES = "favorites"
        private const val KEY_IDS = "ids"
    }
}
