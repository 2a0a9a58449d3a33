package app.cloud

/** The Dropbox account's file requests the folder listing reads ([model.Model]). */
typealias CloudClient = model.Model
