package jalvito.match

/**
 * What recognition matches against.
 */
interface Catalog
