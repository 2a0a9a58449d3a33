package app.redirect

/** Where the browser sends the user back to once an auth flow ends. */
interface RedirectTarget
