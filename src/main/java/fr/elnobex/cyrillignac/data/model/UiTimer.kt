/*
 * Pairs a timer kind with its duration, kept as an integer.
 */
package fr.elnobex.cyrillignac.data.model

data class UiTimer(val type: UiTimerType, val duration: Int)
