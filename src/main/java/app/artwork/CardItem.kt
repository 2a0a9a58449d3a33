/*
 * Holds a card's title and image string, both fixed at construction.
 */
package app.artwork

class CardItem(val title: String, val image: String)
