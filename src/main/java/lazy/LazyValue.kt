package lazy

/** Text computed once, on its first read (AppConstants.defaultFilter). */
interface LazyValue : Lazy<String>
