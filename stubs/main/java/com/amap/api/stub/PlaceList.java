package com.amap.api.stub;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the AMap stand-in, in place of AMap's servers: a small list of named places in and
 * around Beijing, the app's operating area. The location stand-in takes the address and city of a
 * fix from the nearest place; the input-tips stand-in offers the places whose names hold the
 * keyword. Each entry: name|city|district|street|latitude|longitude.
 */
public class PlaceList {
    private static final String[] ENTRIES = {
            "天安门|北京市|东城区|东长安街|39.908692|116.397477",
            "王府井|北京市|东城区|王府井大街|39.914600|116.410800",
            "北京站|北京市|东城区|毛家湾胡同甲13号|39.902900|116.427000",
            "天坛公园|北京市|东城区|天坛东里甲1号|39.882200|116.406600",
            "雍和宫|北京市|东城区|雍和宫大街12号|39.947000|116.417300",
            "南锣鼓巷|北京市|东城区|南锣鼓巷|39.937000|116.403000",
            "西单|北京市|西城区|西单北大街|39.913000|116.374000",
            "金融街|北京市|西城区|金融大街|39.915300|116.358300",
            "北京动物园|北京市|西城区|西直门外大街137号|39.938800|116.339200",
            "什刹海|北京市|西城区|地安门西大街|39.940500|116.388000",
            "国贸|北京市|朝阳区|建国门外大街1号|39.908800|116.460500",
            "三里屯太古里|北京市|朝阳区|三里屯路19号|39.933600|116.454800",
            "朝阳公园|北京市|朝阳区|朝阳公园南路1号|39.944700|116.478200",
            "望京SOHO|北京市|朝阳区|阜通东大街1号|39.996300|116.481000",
            "798艺术区|北京市|朝阳区|酒仙桥路4号|39.984200|116.495000",
            "国家体育场鸟巢|北京市|朝阳区|国家体育场南路1号|39.992900|116.396500",
            "奥林匹克森林公园|北京市|朝阳区|科荟路33号|40.017000|116.389000",
            "中关村|北京市|海淀区|中关村大街|39.983400|116.316200",
            "五道口|北京市|海淀区|成府路|39.992700|116.337600",
            "北京大学|北京市|海淀区|颐和园路5号|39.986900|116.305900",
            "清华大学|北京市|海淀区|双清路30号|40.000000|116.326400",
            "颐和园|北京市|海淀区|新建宫门路19号|39.999900|116.275500",
            "北京西站|北京市|丰台区|莲花池东路118号|39.894600|116.322000",
            "北京南站|北京市|丰台区|永外大街车站路12号|39.865200|116.378600",
            "宋家庄|北京市|丰台区|宋家庄路|39.845800|116.428700",
            "丽泽商务区|北京市|丰台区|丽泽路|39.865500|116.308000",
            "南苑机场|北京市|丰台区|警备东路|39.782800|116.387500",
            "首都国际机场T2航站楼|北京市|顺义区|首都机场路|40.078700|116.588400",
            "首都国际机场T3航站楼|北京市|顺义区|首都机场路|40.052200|116.610300",
            "天津站|天津市|河北区|新纬路1号|39.136500|117.210600",
            "天津滨海国际机场|天津市|东丽区|机场大道|39.124400|117.346200",
    };
    private static List<Place> sPlaces;

    public static class Place {
        public final String name;
        public final String city;
        public final String district;
        public final String street;
        public final double latitude;
        public final double longitude;

        Place(String entry) {
            String[] fields = entry.split("\\|");
            name = fields[0];
            city = fields[1];
            district = fields[2];
            street = fields[3];
            latitude = Double.parseDouble(fields[4]);
            longitude = Double.parseDouble(fields[5]);
        }

        /**
         * Whether the place lies in the city, named with or without its "市".
         */
        public boolean isIn(String cityName) {
            return cityName != null && city.replace("市", "").equals(cityName.replace("市", ""));
        }
    }

    public static synchronized List<Place> all() {
        if (sPlaces == null) {
            List<Place> places = new ArrayList<>();
            for (String entry : ENTRIES) {
                places.add(new Place(entry));
            }
            sPlaces = Collections.unmodifiableList(places);
        }
        return sPlaces;
    }

    public static Place nearest(double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        Place nearest = null;
        float best = Float.MAX_VALUE;
        for (Place place : all()) {
            float distance = AMapUtils.calculateLineDistance(point, new LatLng(place.latitude, place.longitude));
            if (distance < best) {
                best = distance;
                nearest = place;
            }
        }
        return nearest;
    }
}
