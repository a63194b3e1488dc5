/*
 * Serializes one LocationRecord into the upload JSON. It writes the fix's fields, then two arrays
 * of per-axis and per-feature statistics. Coordinates, bearing, speed, scale and all statistics
 * are written as fixed-decimal strings rather than JSON numbers. Accuracy and altitude are
 * truncated to ints. UploadPayload calls toJson once per trip and collects the results into its
 * "mT" array.
 */
package com.evvirix.journey.http.payload;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.evvirix.journey.model.AccelSampleStats;
import com.evvirix.journey.model.FeatureStats;
import com.evvirix.journey.model.LocationRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripPayload extends BasePayload {
    /**
     * Each instance has its own formatters because DecimalFormat is not thread-safe. Don't
     * serialize one payload from several threads at once. They write a decimal point whatever the
     * phone's language.
     */
    DecimalFormat oneDecimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
    DecimalFormat fiveDecimalFormat = new DecimalFormat("0.00000", DecimalFormatSymbols.getInstance(Locale.US));
    DecimalFormat sixDecimalFormat = new DecimalFormat("0.000000", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Public and also settable directly, which bypasses the null check in setTripRecord.
     */
    public LocationRecord tripRecord;

    public void setTripRecord(LocationRecord tripRecord) {
        // A null argument is ignored, so the previously set record stays and is serialized again.
        if (tripRecord != null) {
            this.tripRecord = tripRecord;
        }
    }

    @Override
    public void toJson(JSONObject jsonObject)
            throws JSONException {
        // Without a record nothing is written, and the caller's object stays empty, for example {}
        // inside UploadPayload's array.
        if (tripRecord != null) {
            jsonObject.put("tp", tripRecord.type);                              //type
            jsonObject.put("saT", tripRecord.timeSeconds);
            // Six decimals with the formatter's default half-even rounding: a longitude of
            // 12.3456789 becomes the string "12.345679".
            jsonObject.put("lon", sixDecimalFormat.format(tripRecord.longitude));                  //longitude
            jsonObject.put("lat", sixDecimalFormat.format(tripRecord.latitude));                  //latitude
            // One decimal: a bearing of 87.26 becomes "87.3", and a whole value of 40 is padded to
            // "40.0".
            jsonObject.put("ori", oneDecimalFormat.format(tripRecord.bearing));                   //bearing
            jsonObject.put("spd", oneDecimalFormat.format(tripRecord.speed));                     //speed
            jsonObject.put("sN", tripRecord.satelliteCount);                    //satellite count
            // The casts drop any fraction toward zero, so 4.9 becomes 4 and -12.7 becomes -12.
            // These two are written as JSON numbers.
            jsonObject.put("acu", (int)tripRecord.accuracy);                        //accuracy
            jsonObject.put("alt", (int)tripRecord.altitude);                        //altitude
            jsonObject.put("sT", tripRecord.recordTime);                        //record time
            jsonObject.put("accV", oneDecimalFormat.format(tripRecord.scale));

            // One object per entry of cellInfos, in list order. An empty list gives an empty "gS"
            // array, while a null list makes the for-each throw NullPointerException out of
            // toJson.
            JSONArray gS = new JSONArray();
            for (AccelSampleStats entry : tripRecord.cellInfos) {
                JSONObject cellJson = new JSONObject();
                cellJson.put("t", entry.type);
                // Five decimals: a median of 0.0123456 becomes "0.01235", and 0 becomes "0.00000".
                cellJson.put("mdX", fiveDecimalFormat.format(entry.medianX));                  //x median
                cellJson.put("mnX", fiveDecimalFormat.format(entry.meanX));                    //x mean
                cellJson.put("q95X", fiveDecimalFormat.format(entry.p95X));                  //x 95th percentile
                cellJson.put("sdX", fiveDecimalFormat.format(entry.stdDevX));                     //x stdDev
                cellJson.put("mdY", fiveDecimalFormat.format(entry.medianY));                  //y median
                cellJson.put("mnY", fiveDecimalFormat.format(entry.meanY));                    //y mean
                cellJson.put("q95Y", fiveDecimalFormat.format(entry.p95Y));                  //y 95th percentile
                cellJson.put("sdY", fiveDecimalFormat.format(entry.stdDevY));                     //y stdDev
                cellJson.put("mdZ", fiveDecimalFormat.format(entry.medianZ));                  //z median
                cellJson.put("mnZ", fiveDecimalFormat.format(entry.meanZ));                    //z mean
                cellJson.put("q95Z", fiveDecimalFormat.format(entry.p95Z));                  //z 95th percentile
                cellJson.put("sdZ", fiveDecimalFormat.format(entry.stdDevZ));                     //z stdDev
                gS.put(cellJson);
            }
            jsonObject.put("gS", gS);

            // Built the same way from wifiInfos: a type plus eleven five-decimal statistics per
            // entry. A null list again throws out of toJson.
            JSONArray gF = new JSONArray();
            for (FeatureStats entry : tripRecord.wifiInfos) {
                JSONObject wifiJson = new JSONObject();
                wifiJson.put("t", entry.type);
                wifiJson.put("eg", fiveDecimalFormat.format(entry.spectralPower));                //spectral power
                wifiJson.put("etr", fiveDecimalFormat.format(entry.spectralEntropy));            //spectral entropy
                wifiJson.put("iqr", fiveDecimalFormat.format(entry.iqr));                         //interquartile range
                wifiJson.put("md", fiveDecimalFormat.format(entry.median));                    //median
                wifiJson.put("mn", fiveDecimalFormat.format(entry.mean));                      //mean
                wifiJson.put("r", fiveDecimalFormat.format(entry.range));                         //range
                wifiJson.put("std", fiveDecimalFormat.format(entry.stdDev));                      //stdDev
                wifiJson.put("l1", fiveDecimalFormat.format(entry.spectrum1));                 //spectrum bin 1
                wifiJson.put("l2", fiveDecimalFormat.format(entry.spectrum2));                 //spectrum bin 2
                wifiJson.put("l3", fiveDecimalFormat.format(entry.spectrum3));                 //spectrum bin 3
                wifiJson.put("l4", fiveDecimalFormat.format(entry.spectrum4));                 //spectrum bin 4
                gF.put(wifiJson);
            }
            jsonObject.put("gF", gF);

        }
    }
}
