/*
 * Holds one walking route as a point list that runs from the start, through the path's polyline
 * points in order, to the target. It draws that list as a line with start and end markers, removes
 * them again, and moves the camera to fit them. The icons come from AMapUtil's last route search,
 * so a route search must come first.
 */
package com.dravora.amap;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.dravora.amap.util.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线图层: the walking path as a line from the start to the target, with start and end
 * markers in the icons of the last route search (AMapUtil.searchRouteResult).
 */
public class WalkRouteOverlay {
    private final AMap mAMap;
    /**
     * Always holds at least two points, the start and the target, even when the path is empty.
     */
    private final List<LatLng> mPoints = new ArrayList<>();
    /**
     * The two markers from addToMap, kept so removeFromMap can take them off the map.
     */
    private final List<Marker> mMarkers = new ArrayList<>();
    private Polyline mPolyline;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint start, LatLonPoint target) {
        mAMap = aMap;
        mPoints.add(AMapUtil.convertToLatLng(start));
        // With no path or no polyline, the route is drawn as a straight line from start to target.
        if (walkPath != null && walkPath.getPolyline() != null) {
            for (LatLonPoint point : walkPath.getPolyline()) {
                mPoints.add(AMapUtil.convertToLatLng(point));
            }
        }
        mPoints.add(AMapUtil.convertToLatLng(target));
    }

    public void addToMap() {
        mPolyline = AMapUtil.drawRouteLine(mAMap, mPoints);
        // Marker icons are read from AMapUtil at draw time, so they are those of the latest
        // searchRouteResult call.
        mMarkers.add(AMapUtil.drawRouteMarker(mAMap, mPoints.get(0), AMapUtil.getRouteStartIcon()));
        mMarkers.add(AMapUtil.drawRouteMarker(mAMap, mPoints.get(mPoints.size() - 1), AMapUtil.getRouteEndIcon()));
    }

    public void removeFromMap() {
        // Safe to call before addToMap or twice: the line is nulled and the markers cleared after
        // removal.
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
    }

    /**
     * 地图缩放到能显示整条路线
     */
    public void zoomToSpan() {
        // Fits the camera to every route point, not only the two ends.
        AMapUtil.zoomToSpan(mAMap, mPoints);
    }
}
