package app.auth

/** How a Dropbox sign-in is made; passed through to the auth and sign-in operations. */
interface AuthMethod
