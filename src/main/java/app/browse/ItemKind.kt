package app.browse

/**
 * What a folder browser row stands for: a playable file or a folder that opens.
 */
enum class ItemKind {
    FILE,
    FOLDER
}

/** The adapters name the kind of a row its type. */
typealias ItemType = ItemKind
