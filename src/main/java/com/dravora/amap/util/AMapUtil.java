package com.dravora.amap.util;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.dravora.amap.LocationEntity;
import com.dravora.entity.AppInitInfoEntity;
import com.dravora.service.MainService;
import com.dravora.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图工具类: distances and conversions, the operating area and the red-packet areas of the init
 * info, the walking-route search, and the lines and markers drawn on the map.
 */
public class AMapUtil {
    private static final int YUNYING_STROKE_COLOR = 0xff3a8cff;
    private static final int YUNYING_FILL_COLOR = 0x223a8cff;
    private static final int HONGBAO_STROKE_COLOR = 0xffff5a4f;
    private static final int HONGBAO_FILL_COLOR = 0x33ff5a4f;
    private static final float AREA_STROKE_WIDTH = 4f;
    private static final int ROUTE_COLOR = 0xff3a8cff;
    private static final float ROUTE_WIDTH = 14f;
    /**
     * 地图缩放到路线时四周留白, in pixels.
     */
    private static final int SPAN_PADDING = 120;

    /**
     * The operating-area polygon last drawn, which setPolygonVisible shows or hides; a redrawn
     * area keeps the visibility last set.
     */
    private static Polygon mYunYingPolygon;
    private static boolean mPolygonVisible = true;
    /**
     * The start and end icons of the last route search; WalkRouteOverlay draws the route with them.
     */
    private static int mRouteStartIcon;
    private static int mRouteEndIcon;

    /**
     * 两点间直线距离, in metres; 0 when a point is missing.
     */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        return AMapUtils.calculateLineDistance(start, end);
    }

    public static LatLng convertToLatLng2(LocationEntity location) {
        return location == null ? null : new LatLng(location.latitude, location.longitude);
    }

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    private static LatLonPoint convertToLatLonPoint(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }

    /**
     * "经度,纬度" strings (the server's order, as in opreateInfo.area) to points. Entries that do
     * not parse are left out.
     */
    public static List<LatLng> getLatLngListFromStrList(List<String> list) {
        List<LatLng> latLngList = new ArrayList<>();
        if (list == null) {
            return latLngList;
        }
        for (String str : list) {
            String[] split = str == null ? new String[0] : str.split(",");
            try {
                latLngList.add(new LatLng(Double.parseDouble(split[1].trim()), Double.parseDouble(split[0].trim())));
            } catch (RuntimeException e) {
                LogUtil.e("坐标格式错误 -->" + str);
            }
        }
        return latLngList;
    }

    /**
     * 画出运营区域 (opreateInfo.area of the init info)
     */
    public static void drawYunYingArea(AMap aMap) {
        AppInitInfoEntity initInfo = MainService.getInitInfo();
        if (aMap == null || initInfo == null || initInfo.data == null || initInfo.data.opreateInfo == null) {
            return;
        }
        mYunYingPolygon = drawArea(aMap, initInfo.data.opreateInfo.area, YUNYING_STROKE_COLOR, YUNYING_FILL_COLOR);
        if (mYunYingPolygon != null) {
            mYunYingPolygon.setVisible(mPolygonVisible);
        }
    }

    /**
     * 画出停车奖励区域 (coreArea of the init info, one polygon each)
     */
    public static void drawHongBaoArea(AMap aMap) {
        AppInitInfoEntity initInfo = MainService.getInitInfo();
        if (aMap == null || initInfo == null || initInfo.data == null || initInfo.data.coreArea == null) {
            return;
        }
        for (List<String> area : initInfo.data.coreArea) {
            drawArea(aMap, area, HONGBAO_STROKE_COLOR, HONGBAO_FILL_COLOR);
        }
    }

    /**
     * 运营区域显示或隐藏
     */
    public static void setPolygonVisible(boolean visible) {
        mPolygonVisible = visible;
        if (mYunYingPolygon != null) {
            mYunYingPolygon.setVisible(visible);
        }
    }

    private static Polygon drawArea(AMap aMap, List<String> area, int strokeColor, int fillColor) {
        List<LatLng> points = getLatLngListFromStrList(area);
        if (points.size() < 3) {
            return null;
        }
        return aMap.addPolygon(new PolygonOptions().addAll(points)
                .strokeColor(strokeColor).strokeWidth(AREA_STROKE_WIDTH).fillColor(fillColor));
    }

    /**
     * 步行路径规划: puts the start and end markers on the map at once and asks for the walking
     * route; the answer goes to the RouteSearch's listener, which can draw it with WalkRouteOverlay.
     */
    public static void searchRouteResult(LatLng start, LatLng end, int startIcon, int endIcon, AMap aMap, RouteSearch routeSearch) {
        mRouteStartIcon = startIcon;
        mRouteEndIcon = endIcon;
        drawRouteMarker(aMap, start, startIcon);
        drawRouteMarker(aMap, end, endIcon);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(convertToLatLonPoint(start), convertToLatLonPoint(end));
        routeSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault));
    }

    public static int getRouteStartIcon() {
        return mRouteStartIcon;
    }

    public static int getRouteEndIcon() {
        return mRouteEndIcon;
    }

    /**
     * A route's end marker, tagged "-1" like MainActivity's own-location marker, which its marker
     * listener reads as "not a car".
     */
    public static Marker drawRouteMarker(AMap aMap, LatLng latLng, int drawableRes) {
        Marker marker = drawTripMarker(aMap, latLng, drawableRes);
        marker.setObject(String.valueOf(-1));
        return marker;
    }

    /**
     * 画出行程的起点或终点
     */
    public static Marker drawTripMarker(AMap aMap, LatLng latLng, int drawableRes) {
        return aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 1)
                .icon(BitmapDescriptorFactory.fromResource(drawableRes)));
    }

    /**
     * 画出行程轨迹, and moves the camera so that the whole track shows.
     */
    public static void drawTripPolyLine(AMap aMap, List<LatLng> latLngList) {
        drawRouteLine(aMap, latLngList);
        zoomToSpan(aMap, latLngList);
    }

    public static Polyline drawRouteLine(AMap aMap, List<LatLng> latLngList) {
        return aMap.addPolyline(new PolylineOptions().addAll(latLngList).color(ROUTE_COLOR).width(ROUTE_WIDTH));
    }

    /**
     * 地图缩放到能显示所有点
     */
    public static void zoomToSpan(AMap aMap, List<LatLng> latLngList) {
        if (latLngList == null || latLngList.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : latLngList) {
            builder.include(latLng);
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), SPAN_PADDING));
    }
}
