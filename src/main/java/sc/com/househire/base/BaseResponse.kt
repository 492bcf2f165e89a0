package sc.com.househire.base

/** A server answer whose payload is under bodyJSON. */
open class BaseResponse<T : Any> {
    lateinit var bodyJSON: T
}
