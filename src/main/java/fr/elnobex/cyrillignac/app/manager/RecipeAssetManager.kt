/*
 * Adds AssetManager helpers that decode a drawable from an asset and parse a JSON asset into a
 * given type with Gson.
 */
package fr.elnobex.cyrillignac.app.manager

import android.content.res.AssetManager
import android.graphics.drawable.Drawable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStreamReader
import kotlin.io.readText

fun AssetManager.openDrawable(path: String): Drawable =
    open(path).use { Drawable.createFromStream(it, path) }!!

/**
 * The reified type feeds a TypeToken, so generic targets such as List<UiRecipe> keep their element
 * type.
 */
private inline fun <reified T> AssetManager.openModel(path: String): T = InputStreamReader(open(path)).let {
    val text = it.readText()
    it.close()
    return@let Gson().fromJson<T>(text, object : TypeToken<T>() {}.type)
}
