/*
 * Holds a constructor reference that builds a new DownloadFragment on each call.
 */
package app.actions2

import app.download.DownloadFragment

object NewInstanceFactory {
  val factory: () -> DownloadFragment = ::DownloadFragment
}
