/*
 * Client facade over the server API. It holds a YbitHttpApiV1, built by the static createHttpApi
 * factories, and forwards location reports and update checks to it. Location is a plain holder of
 * string coordinates whose package-visible fields SendLocation reads directly.
 */
package com.dravovia.liangjiaju.common;

import android.content.Context;

import com.dravovia.liangjiaju.common.error.YbitError;
import com.dravovia.liangjiaju.common.error.YbitException;
import com.dravovia.liangjiaju.common.types.UpdateResult;

import java.io.IOException;

import org.json.JSONException;

/**
 * Exposes the server API to the caller.
 */
public class Ybit {

    /**
     * encapsulates a location
     * 
     */
    public static class Location {

        /**
         * ${LATITUDE}
         * 
         */
        String geolat = null;

        /**
         * ${LONGITUDE}
         * 
         */
        String geolong = null;

        /**
         * ${HORIZONTAL_ACCURACY}
         * 
         */
        String geohacc = null;

        /**
         * ${VERTICAL_ACCURACY}
         * 
         */
        String geovacc = null;

        /**
         * ${ALTITUDE}
         * 
         */
        String geoalt = null;

        /**
         * Every field stays null, and because the fields are package-visible, a Location made this
         * way can only be filled from inside this package.
         */
        public Location() {
        }

        public Location(String geolat, String geolong) {
            this(geolat, geolong, null, null, null);
        }
        /**
         * 
         * @param geolat ${LATITUDE}
         * @param geolong ${LONGITUDE}
         * @param geohacc ${HORIZONTAL_ACCURACY}
         * @param geovacc ${VERTICAL_ACCURACY}
         * @param geoalt ${ALTITUDE}
         */
        public Location(String geolat, String geolong, String geohacc, String geovacc, String geoalt) {
            this.geolat = geolat;
            this.geolong = geolong;
            this.geohacc = geohacc;
            this.geovacc = geovacc;
            this.geoalt = geoalt;
        }
        
    }

    public static final String YBIT_DOMAIN = "http://www.shop.example/";
    public static final String YBIT_API_DOMAIN = "www.shop.example/mapi";

    private YbitHttpApiV1 mYbitV1;

    public Ybit(YbitHttpApiV1 httpApi) {
        mYbitV1 = httpApi;
    }

    public void SendLocation(String uid, String admin_id, Location location)
            throws YbitError, YbitException, IOException, JSONException {
        // Only latitude, longitude and horizontal accuracy are sent, and vertical accuracy and
        // altitude are not passed on; a null location throws NullPointerException.
        mYbitV1.sendLocation(uid, admin_id, location.geolat, location.geolong, location.geohacc);
    }
    public UpdateResult Update() throws YbitError, YbitException, IOException, JSONException {
        // Checked exceptions from the HTTP layer and JSON parsing reach the caller unchanged.
        return mYbitV1.update();
    }
    public static final YbitHttpApiV1 createHttpApi(String apiDomain, String appName, Context context) {
        return new YbitHttpApiV1(apiDomain, appName, context);
    }
    public static final YbitHttpApiV1 createHttpApi(String appName, Context context) {
        return createHttpApi(YBIT_API_DOMAIN, appName, context);
    }

}
