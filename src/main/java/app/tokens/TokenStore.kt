package app.tokens

/** Keeps the tokens an auth flow hands back. */
interface TokenStore
