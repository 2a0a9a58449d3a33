package app.dialogs

/** The adapter of the add-to-playlist dialog's list, as its search box names it. */
typealias TitleDataAdapterPlaylistAddTodo = PlaylistSearchAdapter

/** The adapter of the select-list dialog's list, as its search box names it. */
typealias TitleDataAdapter = AutocompleteItemAdapter
