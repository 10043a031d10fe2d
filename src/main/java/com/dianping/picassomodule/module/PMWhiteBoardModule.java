/*
 * Lets script code read, watch and write the host's WhiteBoard key-value store and exchange
 * messages through it, with results sent back through PCSCallback. Reads go through
 * adaptWhiteBoardToJS, which turns maps and arrays held by the board into JSONObject and JSONArray
 * values. Writes go through putObjectToWhiteBoard, which turns JSON values into the typed put
 * calls of the board. The get and observe methods hand their Rx subscriptions to the host through
 * addSubscription. Every bridged method except registMessage defers its work to the UI thread.
 */
package com.dianping.picassomodule.module;

import android.text.TextUtils;

import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PCSCallback;
import com.dianping.picassocontroller.vc.PCSHost;
import com.dianping.picassocontroller.vc.PCSHostWrapper;
import com.dianping.picassomodule.protocols.PicassoModuleHostInterface;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.FuncN;

/**
 * Each bridged method does nothing unless the host is a PicassoModuleHostInterface. The posting
 * methods also cast the host to PCSHostWrapper, so a host used with them must be both.
 */
@PCSBModule(name = "moduleWhiteBoard", stringify = true)
public class PMWhiteBoardModule {

    /**
     * Waits until every key in "requiredKeys" has a value on the board, then answers once with the
     * required and "optionalKeys" values. Optional keys are read as they stand and are never
     * waited for.
     */
    @PCSBMethod
    public void get(final com.dianping.picassocontroller.vc.PCSHost host, final JSONObject jsonObject,
                    final PCSCallback callback) {
        if (host instanceof PicassoModuleHostInterface) {
            ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    JSONArray requireObserve = jsonObject.optJSONArray("requiredKeys");
                    JSONArray optionObserve = jsonObject.optJSONArray("optionalKeys");

                    final List<String> requiredParams = changeJsonArrayToList(requireObserve);
                    List<String> optionalParams = changeJsonArrayToList(optionObserve);

                    final WhiteBoard whiteBoard = ((PicassoModuleHostInterface) host).getWhiteBoard();
                    List<Observable<?>> list = new ArrayList<>();
                    // Each required key adds one observable, so a key listed twice is simply
                    // waited on twice.
                    for (String requiredParam : requiredParams) {
                        list.add(whiteBoard.getObservable(requiredParam));
                    }
                    if (list.size() > 0) {
                        // combineLatest emits only after every observable has emitted at least
                        // once, and take(1) keeps only that first emission. The callback therefore
                        // fires at most once per call. The combined values are discarded because
                        // sendResult reads the board again.
                        Subscription subscription = Observable.combineLatest(list, new FuncN<List>() {
                            @Override
                            public List call(Object... args) {

                                List list = new ArrayList<>();
                                for (Object arg : args) {
                                    list.add(arg);
                                }

                                return list;
                            }
                        }).take(1)
                                .subscribe(new Action1<List>() {
                                    @Override
                                    public void call(List list) {

                                        sendResult(requiredParams, optionalParams, whiteBoard, callback);

                                    }
                                });
                        ((PicassoModuleHostInterface) host).addSubscription(subscription);
                    } else {
                        // With no required keys there is nothing to wait for, so the answer is
                        // sent at once.
                        sendResult(requiredParams, optionalParams, whiteBoard, callback);
                    }
                }
            });
        }
    }


    /**
     * Builds one JSONObject from the current board values of all keys, required keys first. For
     * example, with required ["a"], optional ["b"] and only "a" set, the result holds just "a".
     */
    private void sendResult(List<String> requiredParams, List<String> optionalParams, WhiteBoard whiteBoard, PCSCallback callback) {
        List<String> allParams = new ArrayList<String>();
        allParams.addAll(requiredParams);
        allParams.addAll(optionalParams);

        JSONObject objResult = new JSONObject();
        for (String key : allParams) {
            Object object = whiteBoard.getData(key);
            // Keys with no value are left out rather than sent as null. A key whose value fails to
            // convert is also left out.
            if (object != null) {
                try {
                    objResult.put(key, adaptWhiteBoardToJS(object));
                } catch (JSONException e) {
                }
            }
        }

        callback.sendSuccess(objResult);
    }

    /**
     * Forwards every non-null value the key's observable emits, for as long as the host keeps the
     * subscription. A missing "key" is not rejected here.
     */
    @PCSBMethod
    public void observe(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback) {
        if (host instanceof PicassoModuleHostInterface) {
            ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    WhiteBoard whiteBoard = ((PicassoModuleHostInterface) host).getWhiteBoard();

                    // A single result object is reused for every emission, so each sendNext passes
                    // the same instance with "value" overwritten.
                    final JSONObject objResult = new JSONObject();
                    String key = jsonObject.optString("key");
                    Subscription subscription = whiteBoard.getObservable(key).subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            if (o != null) {
                                try {
                                    objResult.put("value", adaptWhiteBoardToJS(o));
                                    callback.sendNext(objResult);
                                } catch (JSONException e) {
                                }
                            }
                        }
                    });
                    ((PicassoModuleHostInterface) host).addSubscription(subscription);
                }
            });
        }

    }

    /**
     * Stores "value" under "key" and always answers with an empty object. It answers even when
     * putObjectToWhiteBoard stores nothing, for example for a null, empty or unsupported value.
     */
    @PCSBMethod
    public void set(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback) {
        if (host instanceof PicassoModuleHostInterface) {
            ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {

                    WhiteBoard whiteBoard = ((PicassoModuleHostInterface) host).getWhiteBoard();

                    JSONObject objResult = new JSONObject();

                    String key = jsonObject.optString("key");
                    Object value = jsonObject.opt("value");
                    putObjectToWhiteBoard(whiteBoard, key, value);
                    callback.sendSuccess(objResult);
                }
            });
        }
    }

    //将java白板的数据转成js可以解析的数据
    private Object adaptWhiteBoardToJS(Object object) {
        Object objectStringify = object;
        JSONArray arrayStringify = new JSONArray();
        // Maps go to JSON text through Gson and are parsed back. If the parse fails, the map
        // itself is returned.
        if (object instanceof HashMap) {
            Gson gson = new Gson();
            String strSon = gson.toJson(object);
            try {
                JSONObject jsonObject = new JSONObject(strSon);
                objectStringify = jsonObject;
            } catch (JSONException e) {
                // do nothing
            }
        } else if (object instanceof String[]) {
            String[] arrSon = (String[]) object;
            for (int i = 0; i < arrSon.length; i++) {
                arrayStringify.put(arrSon[i]);
            }
            objectStringify = arrayStringify;
        } else if (object instanceof boolean[]) {
            boolean[] arrSon = (boolean[]) object;
            for (int i = 0; i < arrSon.length; i++) {
                arrayStringify.put(arrSon[i]);
            }
            objectStringify = arrayStringify;
        } else if (object instanceof int[]) {
            int[] arrSon = (int[]) object;
            for (int i = 0; i < arrSon.length; i++) {
                arrayStringify.put(arrSon[i]);
            }
            objectStringify = arrayStringify;
        } else if (object instanceof double[]) {
            double[] arrSon = (double[]) object;
            for (int i = 0; i < arrSon.length; i++) {
                // Boxing selects put(Object), which unlike put(double) declares no JSONException,
                // so no try block is needed here.
                arrayStringify.put(Double.valueOf(arrSon[i]));
            }
            objectStringify = arrayStringify;
        } else if (object instanceof ArrayList) {
            ArrayList arrSon = (ArrayList) object;
            // Only the first element is checked, yet every element is cast to HashMap. Empty lists
            // and lists starting with anything else are returned as they are, and so is any type
            // not matched above.
            if (arrSon.size() > 0 && arrSon.get(0) instanceof HashMap) {
                objectStringify = object;
                for (int i = 0; i < arrSon.size(); i++) {
                    HashMap hashMap = (HashMap) arrSon.get(i);
                    Gson gson = new Gson();
                    String strSon = gson.toJson(hashMap);
                    try {
                        objectStringify = new JSONObject(strSon);
                    } catch (JSONException e) {
                        // do nothing
                    }
                    arrayStringify.put(objectStringify);
                }
                objectStringify = arrayStringify;
            }
        }
        return objectStringify;
    }

    /**
     * Picks the board's typed put from the runtime type of the JSON value. Nothing is stored when
     * the key or value is null, or when the value is of a type not matched here, such as
     * JSONObject.NULL.
     */
    private void putObjectToWhiteBoard(WhiteBoard whiteBoard, String key, Object value) {
        if (key != null && value != null) {
            // When Gson reads into a raw HashMap, JSON numbers become Double. The stored map's
            // values are therefore not all Strings, whatever the declared type says.
            if (value instanceof JSONObject) {
                Gson gson = new Gson();
                whiteBoard.putSerializable(key, (HashMap<String, String>) gson.fromJson(value.toString(), HashMap.class));
            } else if (value instanceof String) {
                whiteBoard.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                whiteBoard.putBoolean(key, (boolean) value);
            } else if (value instanceof Integer) {
                whiteBoard.putInt(key, (int) value);
            } else if (value instanceof Double) {
                whiteBoard.putDouble(key, (double) value);
            } else if (value instanceof Float) {
                whiteBoard.putFloat(key, (float) value);
            } else if (value instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) value;
                if (jsonArray != null) {
                    try {
                        // An empty array stores nothing, because no element type can be chosen.
                        if (jsonArray.length() > 0) {
                            // The first element alone picks the array type, and later elements are
                            // coerced to it. For example, [1, 2.5] is stored as int[] {1, 2],
                            // while [2.5, 1] becomes double[] {2.5, 1.0}. An element that cannot
                            // be coerced throws before any put, so nothing is stored.
                            if (jsonArray.get(0) instanceof String) {
                                String[] arr = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    arr[i] = jsonArray.getString(i);
                                }
                                whiteBoard.putStringArray(key, arr);
                            } else if (jsonArray.get(0) instanceof Boolean) {
                                boolean[] arr = new boolean[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    arr[i] = jsonArray.getBoolean(i);
                                }
                                whiteBoard.putBooleanArray(key, arr);
                            } else if (jsonArray.get(0) instanceof Integer) {
                                int[] arr = new int[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    arr[i] = jsonArray.getInt(i);
                                }
                                whiteBoard.putIntArray(key, arr);
                            } else if (jsonArray.get(0) instanceof Double) {
                                double[] arr = new double[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    arr[i] = jsonArray.getDouble(i);
                                }
                                whiteBoard.putDoubleArray(key, arr);
                            } else if (((JSONArray) value).get(0) instanceof JSONObject) {
                                String tagForceToString = ":forceToString";
                                if (key.endsWith(tagForceToString)) {
                                    //key以":forceToString"结尾时，去掉该后缀，把数组按字符串原样存入白板
                                    whiteBoard.putSerializable(key.substring(0, key.indexOf(tagForceToString)), value.toString());
                                } else {
                                    // Storing an ArrayList of HashMap matches the list branch of
                                    // adaptWhiteBoardToJS, so the value reads back as an array of
                                    // objects. A later element that is not a JSONObject fails the
                                    // cast, and the catch below leaves the key unset.
                                    ArrayList<HashMap> arrayList = new ArrayList<>();
                                    Gson gson = new Gson();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                                        HashMap<String, String> map = gson.fromJson(jsonObject.toString(), HashMap.class);
                                        arrayList.add(map);
                                    }
                                    whiteBoard.putSerializable(key, arrayList);
                                }
                            } else {
                                // Arrays whose first element is of any other type, such as a
                                // nested array, are stored as their JSON text.
                                whiteBoard.putString(key, value.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Passes "key" and the optional "param" object to the board's queryMessage and answers with
     * the collected results under "result". Any exception is only printed, and then no answer is
     * sent.
     */
    @PCSBMethod
    public void queryMessage(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback) {
        if (host instanceof PicassoModuleHostInterface) {
            ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WhiteBoard whiteBoard = ((PicassoModuleHostInterface) host).getWhiteBoard();
                        JSONObject objResult = new JSONObject();
                        String key = jsonObject.optString("key");
                        JSONObject param = jsonObject.optJSONObject("param");
                        ArrayList<Object> queryMessageResult = whiteBoard.queryMessage(key, param);

                        objResult.put("result", queryMessageResult);
                        callback.sendSuccess(objResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Unlike the other methods, this one runs on the calling thread, because the handler id must
     * be returned directly. The id is a String from registerMessageHandlerWithId, the same type
     * removeMessageHandler takes as "handleId".
     */
    @PCSBMethod
    public String registMessage(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback) {
        if (host instanceof PicassoModuleHostInterface) {
            WhiteBoard whiteBoard = ((PicassoModuleHostInterface) host).getWhiteBoard();
            String key = jsonObject.optString("key");
            if (!TextUtils.isEmpty(key)) {
                return whiteBoard.registerMessageHandlerWithId(key, new WhiteBoard.MessageHandler() {

                    @Override
                    public Object handleMessage(Object param) {
                        try {
                            JSONObject objResult = new JSONObject();
                            // A null message parameter is sent as an empty object, so the script
                            // always receives a "param" field.
                            objResult.put("param", param == null ? new JSONObject() : param);
                            callback.sendNext(objResult);
                        } catch (JSONException e) {
                        }
                        // The handler gives the sender nothing back. It only forwards each message
                        // to the script through sendNext.
                        return null;
                    }
                });
            }
        }
        // Null is returned both for a host of the wrong kind and for an empty "key".
        return null;
    }

    @PCSBMethod
    public void unRegistMessage(final PCSHost host, final JSONObject jsonObject, final PCSCallback callback) {
        if (host instanceof PicassoModuleHostInterface) {
            ((PCSHostWrapper) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // The handler is removed by the "handleId" the script supplies, and success is
                    // reported whether or not any handler was removed.
                    WhiteBoard whiteBoard = ((PicassoModuleHostInterface) host).getWhiteBoard();
                    String identifier = jsonObject.optString("handleId");
                    whiteBoard.removeMessageHandler(identifier);
                    callback.sendSuccess(new JSONObject());
                }
            });
        }
    }


    /**
     * Null gives an empty list. Elements are read with optString, so a number such as 5 becomes
     * "5", and order and duplicates are kept.
     */
    private List<String> changeJsonArrayToList(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String key = jsonArray.optString(i);
                list.add(key);
            }
        }

        return list;
    }
}
