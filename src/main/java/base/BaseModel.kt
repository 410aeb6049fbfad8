package base

/** The common type of the items the station and vehicle-type lists hold. */
open class BaseModel
