package web.config

/**
 * The page the web module shows and the ecpm its ads earn, as in the webConfig JSON.
 */
class H5URL(val url: String?, val ecpm: Double?)
