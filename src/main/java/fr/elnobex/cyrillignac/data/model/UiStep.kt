/*
 * Holds one recipe step's text, animation path and optional timer.
 */
package fr.elnobex.cyrillignac.data.model

data class UiStep(val text: String, val animatedImagePath: String, val timer: UiTimer?)
