package app.config

import com.dropbox.core.DbxRequestConfig

/** The Dropbox request config, made from the app's client identifier. */
typealias RequestConfig = DbxRequestConfig
