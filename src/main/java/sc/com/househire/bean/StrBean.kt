package sc.com.househire.bean

import sc.com.househire.base.BaseResponse

/** An answer whose data is a message, as the order check gives. */
class StrBean : BaseResponse<Any>() {
    var data: String = ""
}
