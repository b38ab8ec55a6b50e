/*
 * Empty marker interface that bounds the model types recipe holders bind.
 */
package fr.elnobex.cyrillignac.app.component.viewholder.recipe

interface RecipeViewHolderModel
