/*
 * Converts breakpoint data to and from compact JSON with one- or two-letter keys: a
 * BreakPointModel to a JSON object string, and BreakPointBlock lists to a JSON array of objects.
 * Parsing is all-or-nothing per record: a model or block missing a required key is rejected as
 * null, and a block list skips rejected elements. JSON errors are printed rather than thrown, so a
 * bad model string gives null and a bad block array gives the blocks read before the error. The
 * key constants are the stored format, so changing one breaks reading records saved under the old
 * key.
 */
package com.dianping.starman.breakpoint;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BreakPointUtil {

	/**
	 * Short keys for block fields; all four must be present for a block to be read back.
	 */
	final private static String BLOCK_STARTOFFSET_KEY = "s";
	final private static String BLOCK_TOTALLENGTH_KEY = "t";
	final private static String BLOCK_INDEX_KEY = "i";
	final private static String BLOCK_CURRENTPOSITION_KEY = "c";

	/**
	 * Short keys for model fields; every key the model writer emits is required on parse except
	 * MODEL_ETAG_KEY.
	 */
	final private static String MODEL_URL_KEY = "U";
	final private static String MODEL_ID_KEY = "I";
	final private static String MODEL_DESK_KEY = "D";
	final private static String MODEL_TOTALLENGTH_KEY = "L";
	final private static String MODEL_ISSUPPORTBP_KEY = "S";
	final private static String MODEL_ETAG_KEY = "E";
	final private static String MODEL_BLOCKS_KEY = "B";
	final private static String MODEL_INDEXNUMBER_KEY = "N";
	final private static String MODEL_STATUS_KEY = "ST";
	final private static String MODEL_FILENAME_KEY = "F";
	final private static String MODEL_ABSOLUTEPATH_KEY = "A";
	final private static String MODEL_POSITION_KEY = "p";


	/**
	 * Each absent key sets isNew to false, so a block is built only when all four are present;
	 * e.g. {"s":0,"t":1024,"i":0} without "c" returns null, and the -1 defaults never reach a
	 * returned block.
	 */
	public static BreakPointBlock getBreakPointBlockObjectByString(
			JSONObject breakPointBlock) {
		boolean isNew = true;
		BreakPointBlock bValue = null;
		long startOffset = -1;
		long totalLength = -1;
		int index = -1;
		int currentPosition = -1;
		if (breakPointBlock.has(BLOCK_STARTOFFSET_KEY)) {
			startOffset = breakPointBlock.optLong(BLOCK_STARTOFFSET_KEY);
		} else {
			isNew = false;
		}

		if (breakPointBlock.has(BLOCK_TOTALLENGTH_KEY)) {
			totalLength = breakPointBlock.optLong(BLOCK_TOTALLENGTH_KEY);
		} else {
			isNew = false;
		}

		if (breakPointBlock.has(BLOCK_INDEX_KEY)) {
			index = breakPointBlock.optInt(BLOCK_INDEX_KEY);
		} else {
			isNew = false;
		}

		if (breakPointBlock.has(BLOCK_CURRENTPOSITION_KEY)) {
			currentPosition = breakPointBlock
					.optInt(BLOCK_CURRENTPOSITION_KEY);
		} else {
			isNew = false;
		}

		if (isNew) {
			bValue = new BreakPointBlock(startOffset, totalLength, index);
			bValue.setCurrentPosition(currentPosition);
		}
		return bValue;
	}

	/**
	 * Reads a whole JSON array text; null results from the single-object reader are dropped, so
	 * the list can be shorter than the array, and input that is not an array gives an empty list,
	 * never null.
	 */
	public static List<BreakPointBlock> getBreakPointBlockObjectByString(
			String breakPointBlockJson) {
		List<BreakPointBlock> bValue = new LinkedList<BreakPointBlock>();
		try {
			JSONArray jsonArray = new JSONArray(breakPointBlockJson);
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject breakPointBlock = jsonArray.getJSONObject(i);
				BreakPointBlock breakPoint = getBreakPointBlockObjectByString(breakPointBlock);
				if (breakPoint != null) {
					bValue.add(breakPoint);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bValue;
	}

	/**
	 * Inverse of the single-object reader: writes all four keys, so the result passes that
	 * reader's presence checks.
	 */
	public static JSONObject getBreakPointBlockStringByObject(
			BreakPointBlock breakPointBlockObject) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(BLOCK_STARTOFFSET_KEY,
					breakPointBlockObject.getStartOffset());
			jsonObject.put(BLOCK_TOTALLENGTH_KEY,
					breakPointBlockObject.getTotalLength());
			jsonObject.put(BLOCK_INDEX_KEY, breakPointBlockObject.getIndex());
			jsonObject.put(BLOCK_CURRENTPOSITION_KEY,
					breakPointBlockObject.getCurrentPosition());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * A null or empty list gives "[]", which reads back as an empty list.
	 */
	public static String getBreakPointBlockStringByObject(
			List<BreakPointBlock> arrayBreakPoint) {
		JSONArray jsonArray = new JSONArray();

		if (arrayBreakPoint != null && !arrayBreakPoint.isEmpty()) {
			for (BreakPointBlock item : arrayBreakPoint) {
				JSONObject obj = getBreakPointBlockStringByObject(item);
				jsonArray.put(obj);
			}
		}
		return jsonArray.toString();
	}

	/**
	 * A missing required key clears isValid but parsing goes on, and the model is returned only if
	 * every required key was found; e.g. a record lacking "p" yields null even with all other
	 * fields set. Etag is optional, since optString gives "" when it is absent. Position and
	 * status use getLong and getInt, which throw on a non-numeric value; that lands in the catch
	 * and also yields null.
	 */
	public static BreakPointModel parseBreakPointModelByString(String jsonStr) {
		BreakPointModel breakPointModelObj = null;
		try {
			JSONObject breakPointModel = new JSONObject(jsonStr);
			boolean isValid = true;
			BreakPointModel btValue = new BreakPointModel();

			if (breakPointModel.has(MODEL_ID_KEY)) {
				String id = breakPointModel.optString(MODEL_ID_KEY);
				btValue.setId(id);
			} else {
				isValid = false;
			}
			if (breakPointModel.has(MODEL_TOTALLENGTH_KEY)) {
				long totalLength = breakPointModel
						.optLong(MODEL_TOTALLENGTH_KEY);
				btValue.setTotalLengthKey(totalLength);
			} else {
				isValid = false;
			}
			String eTag = breakPointModel.optString(MODEL_ETAG_KEY);
			btValue.setEtag(eTag);

			if (breakPointModel.has(MODEL_URL_KEY)) {
				String url = breakPointModel.optString(MODEL_URL_KEY);
				btValue.setUrl(url);
			} else {
				isValid = false;
			}

			if (breakPointModel.has(MODEL_DESK_KEY)) {
				String desk = breakPointModel.optString(MODEL_DESK_KEY);
				btValue.setDesk(desk);
			} else {
				isValid = false;
			}

			if (breakPointModel.has(MODEL_ISSUPPORTBP_KEY)) {
				boolean isSupportBreakPoint = breakPointModel
						.optBoolean(MODEL_ISSUPPORTBP_KEY);
				btValue.setIsSupportBpKey(isSupportBreakPoint);
			} else {
				isValid = false;
			}

			if (breakPointModel.has(MODEL_FILENAME_KEY)) {
				String fileName = breakPointModel.optString(MODEL_FILENAME_KEY);
				btValue.setFileName(fileName);
			} else {
				isValid = false;
			}

			if (breakPointModel.has(MODEL_ABSOLUTEPATH_KEY)) {
				String absolutePath = breakPointModel
						.getString(MODEL_ABSOLUTEPATH_KEY);
				btValue.setSavePath(absolutePath);
			} else {
				isValid = false;
			}

			if (breakPointModel.has(MODEL_POSITION_KEY)) {
				long position = breakPointModel
						.getLong(MODEL_POSITION_KEY);
				btValue.setPosition(position);
			} else {
				isValid = false;
			}

			if (breakPointModel.has(MODEL_STATUS_KEY)) {
				int downloadStatus = breakPointModel
						.getInt(MODEL_STATUS_KEY);
				btValue.setDownloadStatus(downloadStatus);
			} else {
				isValid = false;
			}

			if (isValid) {
				breakPointModelObj = btValue;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return breakPointModelObj;
	}

	/**
	 * Writes every key the parser requires plus etag; with org.json, putting a null value removes
	 * the key, so a model whose id, url, desk, file name or save path is null parses back as null,
	 * and a null etag reads back as "".
	 */
	public static String buildBreakPointModelByObject(BreakPointModel jsonObj) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(MODEL_ID_KEY, jsonObj.getId());
			jsonObject.put(MODEL_TOTALLENGTH_KEY, jsonObj.getTotalLength());
			jsonObject.put(MODEL_ETAG_KEY, jsonObj.getEtag());
			jsonObject.put(MODEL_URL_KEY, jsonObj.getUrl());
			jsonObject.put(MODEL_DESK_KEY, jsonObj.getDesk());
			jsonObject.put(MODEL_ISSUPPORTBP_KEY, jsonObj.getIsSupportBpKey());
			jsonObject.put(MODEL_FILENAME_KEY, jsonObj.getFileName());
			jsonObject.put(MODEL_ABSOLUTEPATH_KEY, jsonObj.getSavePath());
			jsonObject.put(MODEL_POSITION_KEY, jsonObj.getPosition());
			jsonObject.put(MODEL_STATUS_KEY, jsonObj.getDownloadStatus());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

}
