package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for AMap's RouteSearch (com.amap.api:search), whose routes need AMap's servers: a
 * walking query is answered on the main thread with a straight-line WalkPath and code 1000
 * (AMap's success), or code 1901 (AMap's "invalid parameter") when a point is missing.
 */
public class RouteSearch {
    public static final int WalkDefault = 0;
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_INVALID_PARAMETER = 1901;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        /**
         * AMap's walking modes all give the same straight line here.
         */
        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                FromAndTo fromAndTo = query.fromAndTo;
                if (fromAndTo == null || fromAndTo.from == null || fromAndTo.to == null) {
                    listener.onWalkRouteSearched(null, CODE_INVALID_PARAMETER);
                } else {
                    listener.onWalkRouteSearched(new WalkRouteResult(fromAndTo.from, fromAndTo.to), CODE_SUCCESS);
                }
            }
        });
    }
}
