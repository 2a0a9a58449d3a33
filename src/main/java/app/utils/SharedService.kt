package app.utils

/** The shared service instance that AppUtil.sharedService holds once it is made. */
class SharedService
