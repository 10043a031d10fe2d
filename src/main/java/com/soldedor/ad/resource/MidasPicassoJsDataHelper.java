/*
 * Process-wide in-memory cache of JavaScript template text, keyed by cell name and version. init
 * stores the base folder, which must be set before updateJSDataTemplets reads files from base,
 * version and file path joined together. Each method that reads or changes the list locks the list
 * itself. The update service adds entries for new versions and removes those of old ones, and
 * getJsStrFromTemplets returns the cached text for the version in use.
 */
package com.soldedor.ad.resource;

import android.text.TextUtils;

import com.soldedor.ad.resource.model.MidasPicassoJSDataTempletModel;
import com.soldedor.ad.util.MidasFileTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MidasPicassoJsDataHelper {
    /**
     * Static and shared by all callers, and guarded by synchronizing on the list object.
     */
    private static List<MidasPicassoJSDataTempletModel> picassoTempletModelList = new ArrayList<>();
    private static String fileParPath;
    public static void init(String fileParentPath){
        fileParPath = fileParentPath;
    }
    public static String getFileParentPath(){
        return fileParPath;
    }
    //更新模板库
    public static void updateJSDataTemplets(List<Map<String,String>> mapList){
        if (mapList!=null) {
            synchronized (picassoTempletModelList) {
                for (int i = 0; i < mapList.size(); i++) {
                    String cellName = mapList.get(i).get("name");
                    String jsFilePath = mapList.get(i).get("filepath");
                    String version = mapList.get(i).get("version");
                    // A pair that is already cached is skipped, so repeated calls neither
                    // duplicate entries nor reread files.
                    if (judgeNoSame(cellName,version)) {
                        MidasPicassoJSDataTempletModel midasPicassoJSDataTempletModel = new MidasPicassoJSDataTempletModel();
                        // Example: base /res/, version 3 and file a.js read /res/3/a.js. Text that
                        // reads back empty is not cached, so the next call tries that file again.
                        String jsStr = MidasFileTool.readFromFile(fileParPath+version+"/"+jsFilePath);
                        if (!TextUtils.isEmpty(jsStr)) {
                            midasPicassoJSDataTempletModel.setCellName(cellName);
                            midasPicassoJSDataTempletModel.setVersion(version);
                            midasPicassoJSDataTempletModel.setJsFilePath(jsFilePath);
                            midasPicassoJSDataTempletModel.setJsData(jsStr);
                            picassoTempletModelList.add(midasPicassoJSDataTempletModel);
                        }
                    }
                }

            }
        }
    }


    /**
     * Linear scan over the shared list; it has to run while the list lock is held, as it does
     * inside updateJSDataTemplets.
     */
    private static boolean judgeNoSame(String cellName,String version){
        boolean isNoRepeat = true;
        for (int m =0;m<picassoTempletModelList.size();m++){
            if (picassoTempletModelList.get(m).getCellName().equals(cellName)&&picassoTempletModelList.get(m).getVersion().equals(version)){
                isNoRepeat = false;
                break;
            }

        }
        return isNoRepeat;
    }


    public static void clearTemplets(){
        synchronized (picassoTempletModelList) {
            picassoTempletModelList.clear();
        }

    }
    public static void deleteTempletsIsOldVersion(List<String> versionList){
        synchronized (picassoTempletModelList) {
            for (int b = 0; b < versionList.size(); b++) {
                for (int a = 0; a < picassoTempletModelList.size(); a++) {
                    if (picassoTempletModelList.get(a).getVersion().equals(versionList.get(b))) {
                        // Decrementing a after a removal re-checks the index that now holds the
                        // next element, so adjacent matches are not skipped.
                        picassoTempletModelList.remove(a);
                        a--;
                    }
                }
            }
        }
    }
    /**
     * Returns one map per cached entry whose cell name was requested and whose version equals
     * curVersion, with keys cell_name and js_string. Names that are not cached produce nothing,
     * and a name listed twice appears twice.
     */
    public static List<Map<String,String>> getJsStrFromTemplets(String curVersion, List<String> picassoNameList){
        List<Map<String, String>> searchPicassoJsDataMapList = new ArrayList<>();
        synchronized (picassoTempletModelList) {
            for (int f = 0; f < picassoNameList.size(); f++) {
                for (int z = 0; z < picassoTempletModelList.size(); z++) {
                    if (picassoTempletModelList.get(z).getCellName().equals(picassoNameList.get(f))) {
                        if (picassoTempletModelList.get(z).getVersion().equals(curVersion)) {
                            Map<String, String> map = new HashMap<>();

                            map.put("cell_name", picassoNameList.get(f));
                            map.put("js_string", picassoTempletModelList.get(z).getJsData());
                            searchPicassoJsDataMapList.add(map);
                        }

                    }
                }
            }
        return searchPicassoJsDataMapList;
        }
    }

    //注入过context的jsStr
    public static String injectContext(String cellName,String jsStr,String contextMapKey,String context){

        String curJsStr = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(contextMapKey,context);
            String contextJsStr = cellName+".context="+jsonObject.toString();
            curJsStr = jsStr+"\n"+contextJsStr;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return curJsStr;
    }
}
