package sc.com.househire.base

/** A failed request: its code and message. */
class BaseServerBean(val code: Int, val msg: String)
