// Stand-in for the LeanCloud SDK's object: one row (JSON object) of a table file.
package com.avos.avoscloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AVObject {

    private final String className;
    private final JSONObject data;
    // fields put since the object was made, written by saveInBackground
    private final Map<String, Object> changes = new HashMap<>();

    AVObject(String className, JSONObject data) {
        this.className = className;
        this.data = data;
    }

    public static AVObject createWithoutData(String className, String objectId) {
        return new AVObject(className, new JSONObject(Collections.singletonMap("objectId", objectId)));
    }

    public Object get(String key) {
        Object value = data.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public String getObjectId() {
        return getString("objectId");
    }

    public void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        changes.put(key, value);
    }

    // Sets the put fields into the table file's row with this objectId, on a worker thread.
    public void saveInBackground() {
        // Only existing rows with a matching objectId are updated, so an object without an
        // objectId is never added as a new row, as the LeanCloud SDK would add it; errors are only
        // printed.
        final File file = AVOSCloud.tableFile(className);
        final Map<String, Object> fields = new HashMap<>(changes);
        final String objectId = getObjectId();
        new Thread(() -> {
            try {
                synchronized (AVOSCloud.class) {
                    JSONArray rows = AVOSCloud.read(file);
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        if (row.optString("objectId").equals(objectId)) {
                            for (Map.Entry<String, Object> field : fields.entrySet())
                                row.put(field.getKey(), field.getValue());
                        }
                    }
                    AVOSCloud.write(file, rows);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
