/*
 * Turns the JSON text of a 200 answer into an UpdateResult for doHttpRequest.
 */
package com.dravovia.liangjiaju.common.parsers.json;

import com.dravovia.liangjiaju.common.types.UpdateResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answer of updatesoft.php: {"versionCode": 2, "url": "http://.../liangjiaju-2.apk"}.
 */
public class UpdateResultParser {

    /**
     * getInt and getString throw JSONException when a key is absent, which doHttpRequest turns
     * into YbitError.
     */
    public UpdateResult parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new UpdateResult(object.getInt("versionCode"), object.getString("url"));
    }
}
