/*
 * Lets the user pick an address on an AMap map and returns the chosen PoiItem to the caller. A
 * one-shot location fix centers the camera, and every camera stop the user causes starts a chain:
 * reverse geocoding of the center point, then a POI search within 1000 m of it, then the list is
 * filled with the results. A keyword search instead queries the whole current city. The two flags
 * isItemClickAction and isInputKeySearch mark camera moves made by the code, so the camera-stop
 * handler skips them and does not start a new search.
 */
package sc.com.househire.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.Interpolator
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

import kotlinx.android.synthetic.main.activity_map.*

import sc.com.househire.R
import sc.com.househire.base.BaseActivity
import sc.com.househire.ui.adapter.SearchAddrListAdapter
import sc.com.househire.util.lxtool.LxSmallTool

/**
 * Acts as its own location source, location listener and geocode and POI search listener, so every
 * asynchronous result comes back into the methods below.
 */
class MapActivity : BaseActivity(), LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    var aMap:AMap?=null
    var mListener:LocationSource.OnLocationChangedListener?=null
    var mlocationClient:AMapLocationClient?=null
    var mLocationOption:AMapLocationClientOption?=null
    /**
     * Center point used by both reverse geocoding and the nearby POI search; it is set from the
     * location fix and from each user-driven camera stop, and stays null until one of those
     * happens.
     */
    var searchLatlonPoint: LatLonPoint?=null
    /**
     * Marker pinned to screen pixels rather than to a coordinate, so it stays at the map center
     * while the map pans; startJumpAnimation only logs while it is null.
     */
    var locationMarker: Marker?=null
    var geocoderSearch: GeocodeSearch?=null
    var firstItem: PoiItem?=null
    var searchAddrListAdapter: SearchAddrListAdapter?=null
    override fun initView() {
        setNoStatusBar()

        searchAddrListAdapter = SearchAddrListAdapter(this)
        rv_position.layoutManager = LinearLayoutManager(this)
        rv_position.adapter = searchAddrListAdapter

        // A tap on either the row or its radio button selects that row.
        searchAddrListAdapter!!.addChildClickViewIds(R.id.rl)
        searchAddrListAdapter!!.addChildClickViewIds(R.id.rb)
        searchAddrListAdapter!!.setOnItemChildClickListener { adapter, view, i ->
            searchAddrListAdapter!!.selected = i
            searchAddrListAdapter!!.notifyDataSetChanged()
            val item = searchAddrListAdapter!!.data.get(i)
            // Set before the move so that onCameraChangeFinish skips reverse geocoding and keeps
            // the list the user is choosing from.
            isItemClickAction = true
            aMap!!.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(LatLng(item.latLonPoint.latitude,
                            item.latLonPoint.longitude), 16f))
        }




    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
        // Stops and releases the location client each time the activity pauses.
        deactivate()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
        // Safe call because deactivate in onPause has usually already released the client and set
        // it to null.
        mlocationClient?.onDestroy()
    }

    override fun initData() {
        init()
    }

    override fun initListener() {
        iv_back.setOnClickListener {
            finish()
        }

        iv_clear.setOnClickListener {
            et_search.setText("")
        }

        tv_search.setOnClickListener {
            searchKey = et_search.text.toString()
            isInputKeySearch = true
            doSearchQuery()
        }

        tv_select.setOnClickListener {
            // selected is reset to -1 whenever a new result list arrives, so a row must be tapped
            // again before it can be confirmed.
            if (searchAddrListAdapter!=null&&searchAddrListAdapter!!.data.size>=1&&searchAddrListAdapter!!.selected>=0){
                val intent=Intent()
                intent.putExtra("data",searchAddrListAdapter!!.data[searchAddrListAdapter!!.selected])
                // Result code 2001 carries the selected PoiItem under "data"; the companion starts
                // this screen with request code 200.
                setResult(2001,intent)
                finish()
            }else{
                toast("请选择一个地址")
            }
        }

        et_search.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(et_search.text.toString())){
                    iv_clear.visibility=View.GONE
                }else{
                    iv_clear.visibility=View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // geoAddress uses this searcher with a non-null assertion, so it must exist before any
        // camera stop triggers reverse geocoding.
        geocoderSearch = GeocodeSearch(this)
        geocoderSearch!!.setOnGeocodeSearchListener(this)

    }


    private fun init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        aMap!!.setOnCameraChangeListener( object :AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                // Example: the user drags the map, both flags are false, so geocoding starts;
                // after a list tap or a result-driven move, one flag is true, so both are cleared
                // and nothing is searched.
                if (!isItemClickAction && !isInputKeySearch) {
                    searchLatlonPoint = LatLonPoint(cameraPosition.target.latitude,cameraPosition.target.longitude)
                    isInputKeySearch = false;
                    isItemClickAction = false;
                    geoAddress();
                    startJumpAnimation();
                } else {
                    isItemClickAction = false;
                    isInputKeySearch = false;
                }
            }

            override fun onCameraChange(cameraPosition: CameraPosition) {
            }

        })


        // The center marker is placed at the camera target's screen position once the map has
        // loaded.
        aMap!!.setOnMapLoadedListener {
            addMarkerInScreenCenter(null);
        }
    }

    /**
     * 屏幕中心marker跳动一下
     */
    fun startJumpAnimation() {
        if (locationMarker != null) {
                //根据屏幕距离计算需要移动的目标点
                val markerLatlng = locationMarker!!.getPosition()
                val point = aMap!!.projection
                        .toScreenLocation(markerLatlng)
                // The target is 125 dp above the marker on screen, converted back to a map
                // coordinate.
                point.y -= LxSmallTool.dip2px(this, 125f)
                val target = aMap!!.projection
                        .fromScreenLocation(point)
                //使用TranslateAnimation,填写一个需要移动的目标点
                val animation = TranslateAnimation(target)
                // Takes the marker from its position toward the target and back: input 0 gives 0,
                // input 0.5 peaks at 0.5 (about 62 dp up), input 0.75 gives about 0.07 and input 1
                // returns to 0.
                animation.setInterpolator(Interpolator { input ->
                    // 模拟重加速度的interpolator
                    if (input <= 0.5) {
                        (0.5f - 2 * (0.5 - input) * (0.5 - input)).toFloat()
                    } else {
                        (0.5f - Math.sqrt(((input - 0.5f) * (1.5f - input)).toDouble())).toFloat()
                    }
                })
                //整个移动所需要的时间
                animation.setDuration(600)
                //设置动画
                locationMarker!!.setAnimation(animation)
                //开始动画
                locationMarker!!.startAnimation()

        } else {
            Log.e("ama", "screenMarker is null")
        }
    }

    private fun addMarkerInScreenCenter(locationLatLng: LatLng?) {
        val latLng = aMap!!.cameraPosition.target
        var screenPosition = aMap!!.getProjection()
                .toScreenLocation(locationLatLng ?: latLng)
        val markerOption = MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.purple_pin))
        locationMarker = aMap!!.addMarker(markerOption)
        // Pixel positioning keeps the marker fixed on screen instead of moving with the map.
        locationMarker!!.setPositionByPixels(screenPosition.x, screenPosition.y)
        locationMarker!!.setZIndex(1f)
    }

    private fun setUpMap() {
        aMap!!.getUiSettings().setZoomControlsEnabled(false)
        aMap!!.setLocationSource(this)// 设置定位监听
        aMap!!.getUiSettings().setMyLocationButtonEnabled(true)// 设置默认定位按钮是否显示
        // With this map as its own LocationSource, enabling the location layer makes the map call
        // activate, which starts the fix.
        aMap!!.setMyLocationEnabled(true)// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
        aMap!!.setMyLocationType(
                AMap.LOCATION_TYPE_LOCATE)

    }

    /**
     * Clears the map's listener and releases the client, so a later activate builds a new client.
     */
    override fun deactivate() {
        mListener=null
        if(mlocationClient!=null){
            mlocationClient!!.stopLocation()
            mlocationClient!!.onDestroy()
        }
        mlocationClient = null;
    }

    /**
     * Builds a client only when none exists, which prevents a second client from running while one
     * is active.
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = AMapLocationClient(this);
            mLocationOption = AMapLocationClientOption();
            //设置定位监听
            mlocationClient!!.setLocationListener(this);
            //设置为单次、高精度定位模式
            mLocationOption!!.setOnceLocation(true);
            // This is a single high-accuracy fix, so onLocationChanged fires once for each client
            // created.
            mLocationOption!!.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient!!.setLocationOption(mLocationOption);
            mlocationClient!!.startLocation();
        }
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // The result is dropped if deactivate has already cleared mListener.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.errorCode == 0) {
                mListener!!.onLocationChanged(amapLocation);// 显示系统小蓝点
                val lng = LatLng(amapLocation.latitude, amapLocation.longitude)
                searchLatlonPoint = LatLonPoint(lng.latitude, lng.longitude)
                // Stored so that later POI queries are limited to the located city.
                cityCode = amapLocation.cityCode
                // This move reaches onCameraChangeFinish with both flags false, so it triggers
                // reverse geocoding and a nearby search around the fix.
                aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(lng, 16f))
                isInputKeySearch = false
                et_search.setText("")
            } else {
                val errText = "定位失败," + amapLocation.errorCode + ": " + amapLocation
                        .errorInfo
                Log.e("AmapErr", errText)
            }
        }
    }

    /**
     * Stays empty until a successful location fix supplies the city.
     */
    var cityCode = ""

    //坐标转地址
    fun geoAddress(){
        // The loading shown here is dismissed in onRegeocodeSearched.
        showLoading()
        et_search.setText("")
        if(searchLatlonPoint!=null){
            // Reverse geocodes within a 200 m radius of the center point, in AMap coordinates.
            val query = RegeocodeQuery(searchLatlonPoint, 200f, GeocodeSearch.AMAP)
            geocoderSearch!!.getFromLocationAsyn(query)
        }
    }


    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        dismissLoading()
        // Codes other than success show the raw code in a toast.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.regeocodeAddress != null && result.regeocodeAddress.formatAddress != null) {
                // A display name built by joining the province, city, district and township.
                val addressName = result.regeocodeAddress.province +
                        result.regeocodeAddress.city +
                        result.regeocodeAddress.district + result.regeocodeAddress.township
                firstItem = PoiItem("regeo", searchLatlonPoint, addressName,
                        addressName)
                // An empty keyword with the flag cleared makes doSearchQuery run the search
                // bounded to 1000 m around the point.
                searchKey=""
                isInputKeySearch=false
                doSearchQuery()
            }
        } else {
            Toast.makeText(this@MapActivity, "error code is $rCode", Toast.LENGTH_SHORT).show()
        }
    }

    private var currentPage = 0// 当前页面，从0开始计数
    private var query: PoiSearch.Query? = null// Poi查询条件类
    private var poiSearch: PoiSearch? = null
    private var poiItems // poi数据
            : List<PoiItem>? = null

    private var searchKey = ""
    private var searchType = "住宅区"
    private var isInputKeySearch = false
    private var isItemClickAction = false

    /**
     * 开始进行poi搜索
     */
    protected fun doSearchQuery() {
        showLoading()

        currentPage = 0
        // Each call replaces query and starts again at page 0 with 20 results per page, using an
        // empty type filter and the located city.
        query = PoiSearch.Query(searchKey, "", cityCode)
        // 仅在当前城市内搜索
        query!!.setCityLimit(true)

        query!!.setPageSize(20)
        // 设置查第一页
        query!!.setPageNum(currentPage)

        // With no point yet, no search is sent: the loading closes and the keyword flag is cleared,
        // since no result will move the camera.
        if (searchLatlonPoint != null) {
            poiSearch = PoiSearch(this, query)
            poiSearch!!.setOnPoiSearchListener(this)
            if (!isInputKeySearch) {
                // The 1000 m circle applies only to searches driven by the map; keyword searches
                // cover the whole city.
                poiSearch!!.setBound(PoiSearch.SearchBound(
                        searchLatlonPoint, 1000, true))
                // 设置搜索区域为以searchLatlonPoint为圆心，其周围1000米范围
            }
            poiSearch!!.searchPOIAsyn()// 异步搜索
        } else {
            isInputKeySearch = false
            dismissLoading()
        }
    }

    override fun onPoiSearched(poiResult: PoiResult?, resultCode: Int) {
        dismissLoading()
        // The search is over; without results the camera does not move, so the flag is cleared here.
        isInputKeySearch = false
        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.query != null) {// 搜索poi的结果
                // Results are kept only if they match the latest query, so responses from an older
                // search are ignored.
                if (poiResult.query == query) {// 是否是同一条
                    poiItems = poiResult.pois// 取得第一页的poiitem数据，页数从数字0开始
                    if (poiItems != null && poiItems!!.isNotEmpty()) {
                        updateListview(poiItems!!)
                    } else {
                        toast("无搜索结果")
                    }
                }
            } else {
                toast("无搜索结果")
            }
        }
    }

    private fun updateListview(poiItems: List<PoiItem>) {
        if (poiItems.size > 0) {
            // The camera move to the first result must not trigger another geocode and search, so
            // the flag is set before moving.
            isItemClickAction=true
            aMap!!.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(LatLng(poiItems[0].latLonPoint.latitude,
                            poiItems[0].latLonPoint.longitude), 16f))

            searchAddrListAdapter!!.data.clear()
            searchAddrListAdapter!!.data.addAll(poiItems)
            // No row is preselected, so tv_select refuses to continue until the user taps one.
            searchAddrListAdapter!!.selected=-1
            searchAddrListAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, resultCode: Int) {

    }

    override fun layoutId(): Int = R.layout.activity_map

    companion object {
        fun startActivity(context: BaseActivity) {
            val intent = Intent()
            intent.setClass(context, MapActivity::class.java)
            // Callers should handle request code 200 with result code 2001 in onActivityResult.
            context.startActivityForResult(intent,200)
        }
    }

}
