package sc.com.househire.bean

/** The ads answer: status "0" is success; thirdAdType names the ad source, times the duration in ms. */
class AdsShowBean {
    var data: Data = Data()

    class Data {
        var status: String = ""
        var thirdAdType: String = ""
        var adPics: List<MineAdsBean> = ArrayList()
        var times: Int = 0
    }
}
