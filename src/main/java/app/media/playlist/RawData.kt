/*
 * Wraps a single string in data, with no other state or behavior.
 */
package app.media.playlist

class RawData(val data: String)
