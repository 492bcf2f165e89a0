package sc.com.househire.bean

/** One ad of the app's own: its image and the link a tap opens. */
class MineAdsBean {
    var adImgUrl: String = ""
    var linksUrl: String = ""
}
