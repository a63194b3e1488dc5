package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.stub.PlaceList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for AMap's Inputtips (com.amap.api:search), whose tips need AMap's servers: the
 * entries of the stand-in's place list whose names hold the keyword (ignoring case), only those
 * in the query's city when it is limited to it, answered on the main thread with code 1000.
 */
public class Inputtips {
    private static final int CODE_SUCCESS = 1000;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        String keyword = query.keyword == null ? "" : query.keyword.trim().toLowerCase(Locale.ROOT);
        for (PlaceList.Place place : PlaceList.all()) {
            if (place.name.toLowerCase(Locale.ROOT).contains(keyword) && (!query.cityLimit || place.isIn(query.city))) {
                tips.add(new Tip(place.name, place.city + place.district, place.street,
                        new LatLonPoint(place.latitude, place.longitude)));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, CODE_SUCCESS);
                }
            }
        });
    }
}
