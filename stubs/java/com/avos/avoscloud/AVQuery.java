// Stand-in for the LeanCloud SDK's query: filters, orders and pages the rows of a table file.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class AVQuery<T extends AVObject> {

    private final String className;
    // conditions, all of which a row must meet: tests.get(i) on the row's value of keys.get(i)
    private final List<String> keys = new ArrayList<>();
    private final List<Predicate<Object>> tests = new ArrayList<>();
    private String order;
    /**
     * Minus one means no limit, so find returns every match; the LeanCloud SDK returns at most 100
     * rows when no limit is set.
     */
    private int limit = -1;
    private int skip;

    public AVQuery(String className) {
        this.className = className;
    }

    private AVQuery<T> where(String key, Predicate<Object> test) {
        keys.add(key);
        tests.add(test);
        return this;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        return where(key, v -> v instanceof Number && value instanceof Number
                ? num(v) == num(value) : value.equals(v));
    }

    public AVQuery<T> whereContains(String key, String substring) {
        return where(key, v -> v instanceof String && ((String) v).contains(substring));
    }

    public AVQuery<T> whereStartsWith(String key, String prefix) {
        return where(key, v -> v instanceof String && ((String) v).startsWith(prefix));
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        return where(key, v -> v instanceof Number && num(v) > num(value));
    }

    public AVQuery<T> orderByDescending(String key) {
        order = key;
        return this;
    }

    public AVQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> setSkip(int skip) {
        this.skip = skip;
        return this;
    }

    // Rows that match, ignoring limit and skip.
    public int count() throws AVException {
        return match().size();
    }

    @SuppressWarnings("unchecked")
    public List<T> find() throws AVException {
        List<JSONObject> rows = match();
        if (order != null)
            Collections.sort(rows, (a, b) -> compare(b.opt(order), a.opt(order)));
        List<T> list = new ArrayList<>();
        for (int i = skip; i < rows.size() && (limit < 0 || list.size() < limit); i++)
            list.add((T) new AVObject(className, rows.get(i)));
        return list;
    }

    // Runs find() on a worker thread and answers on the main thread.
    public void findInBackground(final FindCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                List<T> list = find();
                main.post(() -> callback.done(list, null));
            } catch (AVException e) {
                main.post(() -> callback.done(null, e));
            }
        }).start();
    }

    private List<JSONObject> match() throws AVException {
        JSONArray rows = AVOSCloud.read(AVOSCloud.tableFile(className));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            boolean ok = row != null;
            for (int c = 0; ok && c < keys.size(); c++)
                ok = tests.get(c).test(row.opt(keys.get(c)));
            if (ok) found.add(row);
        }
        return found;
    }

    private static double num(Object value) {
        return ((Number) value).doubleValue();
    }

    // Numbers by value, other values by text; a missing value is the smallest.
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return Double.compare(num(a), num(b));
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        return a.toString().compareTo(b.toString());
    }
}
