package app.torretix

/** What a request brought: its data, or none while it is missing. */
class Resource<T>(val data: T?)
