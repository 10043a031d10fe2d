/*
 * Collects serving and neighboring cell tower data for one of two SIM slots through a
 * DualTelephonyInfoProvider, keeps each slot's list for up to a minute, and writes it into a JSON
 * request object. addCellInfoForLocate clamps the slot and calls getCellInfos, which calls
 * getCells; getCells builds the main cell from the slot's CellLocation and the MCC/MNC from
 * getMccMnc, then, for GSM outside a CDMA network type, adds neighbors. cgiUseful decides which
 * locations are valid, and both hasRadioInfo overloads reuse it. The MCC/MNC cache and last
 * network type are static, so all instances share them.
 */
package com.meituan.android.common.locate.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.meituan.android.common.locate.log.Alog;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.Reflect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DualCellInfoProvider {
	private static final String TAG = "DualCellInfoProvider ";
	private TelephonyManager mTeleManager;
	private Context context = null;
	private static long mCgiAge = -1;
	/**
	 * Static and used only to log the network type when it differs from the previous call, across
	 * all instances and both slots.
	 */
	private static int lastNetworkType = -1;

	/** Cell info of default sim card */
	private List<CellInfo> cellInfos;
	/** Cell info of another sim card */
	private List<CellInfo> anotherCellInfos;
	private long lastCollectTime;
	private long anotherLastCollectTime;
	private DualTelephonyInfoProvider mDualTelephonyProvider;

	/**
	 * If getSystemService throws, mTeleManager stays null and getMccMnc then never asks the
	 * provider for the operator; all per-slot queries go through dualSimInfoProvider.
	 */
	public DualCellInfoProvider(Context context, DualTelephonyInfoProvider dualSimInfoProvider) {
		this.context = context;
		try {
			mTeleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		} catch (Exception e) {
			LogUtils.d(TAG + "init exception: " + e.getMessage());
		}
		cellInfos = new ArrayList<CellInfo>();
		anotherCellInfos = new ArrayList<CellInfo>();
		lastCollectTime = 0;
		mDualTelephonyProvider = dualSimInfoProvider;
	}

	/**
	 * Slot 0 is the default SIM and any other value the second one; on an exception it returns
	 * null and leaves the stored list as it was. getCells normally returns the stored list object
	 * itself, so the assignment usually keeps the same reference.
	 */
	public List<CellInfo> getCellInfos(int simid) {
		List<CellInfo> cells = null;
		try {
			cells = getCells(simid);
		} catch (Exception e) {
			LogUtils.log(getClass(), e);
			return null;
		}
		if (simid == 0) {
			this.cellInfos = cells;
		} else {
			this.anotherCellInfos = cells;
		}
		return cells;
	}

	/**
	 * Out-of-range slots fall back to 1, e.g. simid 5 gives currSim 1 and the key cell_towers2.
	 * The return value reflects only the first cell's validity and is computed even if building
	 * the JSON fails partway.
	 */
	public boolean addCellInfoForLocate(JSONObject holder, int simid) {
		boolean hasRadioInfo = false;
		int currSim = 1;
		if (simid > 1 || simid < 0) {
			currSim = 1;
		} else {
			currSim = simid;
		}
		List<CellInfo> cells = getCellInfos(currSim);
		JSONArray jsarray = new JSONArray();
		if (cells != null && cells.size() != 0) {
			try {
				// getCells always adds the serving cell first, so header fields come from it; MCC
				// 460 selects zh_CN, any other en_US.
				CellInfo main = cells.get(0);
				holder.put("home_mobile_country_code", main.mcc);
				holder.put("home_mobile_network_code", main.mnc);
				if (main.mcc == 460) {
					holder.put("address_language", "zh_CN");
				} else {
					holder.put("address_language", "en_US");
				}
				holder.put("radio_type", main.radio_type);
				for (CellInfo cell : cells) {
					// Cells whose identifying fields are all zero carry no position and are left
					// out of the array, though the header fields were already written from the
					// first cell.
					if ("cdma".equals(cell.radio_type) && cell.sid == 0 && cell.nid == 0 && cell.bid == 0) {
						LogUtils.d(TAG + "cell info cdma all zero");
						continue;
					}
					if ("gsm".equals(cell.radio_type) && cell.lac == 0 && cell.cid == 0) {
						LogUtils.d(TAG + "cell info gsm all zero");
						continue;
					}
					JSONObject jsbase = new JSONObject();
					jsbase.put("mobile_country_code", cell.mcc);
					jsbase.put("mobile_network_code", cell.mnc);
					jsbase.put("location_area_code", cell.lac);
					jsbase.put("cell_id", cell.cid);
					jsbase.put("system_id", cell.sid);
					jsbase.put("network_id", cell.nid);
					jsbase.put("base_station_id", cell.bid);
					jsbase.put("cdma_lat", cell.cdmalat);
					jsbase.put("cdma_lon", cell.cdmalon);
					jsbase.put("signal_strength", cell.rss);
					jsarray.put(jsbase);
				}
				if (currSim == 0) {
					holder.put("cell_towers", jsarray);
				} else {
					holder.put("cell_towers2", jsarray);
				}
			} catch (Throwable e) {
				LogUtils.d("DualCellInfoProvider add cellInfo error: " + e.getMessage());
			}
			hasRadioInfo = hasRadioInfo(cells);
		} else {
			LogUtils.d(TAG + "no support sim" + currSim + "or no cellinfo scanned");
		}
		return hasRadioInfo;
	}

	@SuppressWarnings("deprecation")
	private List<CellInfo> getCells(int simid) {
		// Placeholder signal strength between -100 and -50
		int rss = (int) (-50.0 * Math.random() - 50.0);
		CellLocation cellLocation = null;
		List<CellInfo> targetInfoList = null;

		// Choose the corresponding infoList of cell
		if (simid == 0) {
			// The target is the field itself, so the clear and adds below change the cached list
			// in place.
			targetInfoList = this.cellInfos;
		} else {
			targetInfoList = this.anotherCellInfos;
		}

		long currTime = SystemClock.elapsedRealtime();
		// Each SIM keeps its own timestamp, so a collect for one SIM does not delay the other.
		long simLastCollectTime = (simid == 0) ? this.lastCollectTime : this.anotherLastCollectTime;
		// Example: last collect at 10 000 ms and now 65 000 ms gives 55 000 < 60 000, so the
		// cached list is returned unchanged.
		if (currTime - simLastCollectTime < 60 * 1000) {
			// Collected within the last minute, return the cached result.
			LogUtils.d(TAG + "cellid gson time not out");
			return targetInfoList;
		} else {
			// If the location below is invalid, the list stays empty and the timestamp is not
			// updated, so the next call collects again.
			targetInfoList.clear();
		}
		// A null provider is only logged; the call below then throws inside the try, cellLocation
		// stays null and an empty list is returned.
		if (this.mDualTelephonyProvider == null) {
			LogUtils.d(TAG + "cellid gson mDualTelephonyProvider null");
		}
		try {
			cellLocation = mDualTelephonyProvider.getCellLocation(simid);
		} catch (Exception e) {
			LogUtils.d("cellLocation exception: " + e.getMessage());
			Alog.w("GearsLocator", "cellLocation exception: " + e.getMessage());
		}
		if (cgiUseful(cellLocation)) {
			CellInfo info = new CellInfo();
			targetInfoList.add(info);
			// The timestamp moves only when a valid serving cell was found.
			if (simid == 0) {
				this.lastCollectTime = SystemClock.elapsedRealtime();
			} else {
				this.anotherLastCollectTime = SystemClock.elapsedRealtime();
			}
			info.rss = rss;
			int networkType = mDualTelephonyProvider.getNetworkType(simid);
			if (lastNetworkType != networkType) {
				lastNetworkType = networkType;
				LogUtils.d(TAG + "cellid gson cellLocation mTeleManager.getNetworkType() "
				+ networkType);
			}
			// On any parse failure the MCC becomes 999 and the MNC 0 for GPRS or EDGE, otherwise
			// 1.
			try {
				String[] mccmnc = this.getMccMnc(simid);
				info.mcc = Integer.parseInt(mccmnc[0]);
				info.mnc = Integer.parseInt(mccmnc[1]);
			} catch (Exception e) {
				// 999 marks an invalid mcc
				info.mcc = 999;
				int currNetworkType = mDualTelephonyProvider.getNetworkType(simid);
				if (currNetworkType == TelephonyManager.NETWORK_TYPE_GPRS
						|| currNetworkType == TelephonyManager.NETWORK_TYPE_EDGE) {
					info.mnc = 0;
				} else {
					info.mnc = 1;
				}
			}
			LogUtils.d(TAG + "cell mcc :" + info.mcc + " mnc:" + info.mnc);
			if (cellLocation instanceof GsmCellLocation) {
				GsmCellLocation myCell = (GsmCellLocation) cellLocation;
				info.cid = myCell.getCid();
				info.lac = myCell.getLac();
				info.radio_type = "gsm";
				// Neighbors are only gathered when the slot's network type is not CDMA; each
				// passes the same range checks as a serving GSM cell and inherits its MCC/MNC.
				if (networkType != TelephonyManager.NETWORK_TYPE_CDMA) {
					List<NeighboringCellInfo> neighbors = this.mDualTelephonyProvider.getNeighboringCellInfo(simid);
					if (neighbors != null && neighbors.size() != 0) {
						for (NeighboringCellInfo neighbor : neighbors) {
							if (cgiUseful(neighbor)) {
								CellInfo ci = new CellInfo();
								ci.mcc = info.mcc;
								ci.mnc = info.mnc;
								ci.cid = neighbor.getCid();
								ci.lac = neighbor.getLac();
								// Converts RSSI in ASU to dBm as 2*asu - 113; e.g. asu 20 gives
								// -73.
								ci.rss = neighbor.getRssi() * 2 - 113;
								ci.radio_type = "gsm";
								targetInfoList.add(ci);
							}
						}
					}
				}
			} else if (cellLocation instanceof CdmaCellLocation) {
				// CDMA cells get system, network and base station ids plus the base station
				// position; no neighbors are added.
				CdmaCellLocation myCell = (CdmaCellLocation) cellLocation;
				info.sid = myCell.getSystemId();
				info.nid = myCell.getNetworkId();
				info.bid = myCell.getBaseStationId();
				info.cdmalat = myCell.getBaseStationLatitude();
				info.cdmalon = myCell.getBaseStationLongitude();
				info.radio_type = "cdma";
				LogUtils.d(TAG + "cdmaCell sid:" + info.sid + " nid:" + info.nid + " bid:" + info.bid);
			}
		} else {
			LogUtils.d(TAG + "cellid gson cellLocation null or invalid");
		}
		return targetInfoList;
	}

	/**
	 * Static, so shared by every instance and both slots; holds the last pair where both MCC and
	 * MNC were non-zero.
	 */
	private static String[] saCacheMccMnc = null;

	/**
	 * The operator string must be all digits and longer than four characters; the first three
	 * digits are the MCC and the rest the MNC, e.g. "46001" gives ["460","01"]. Any failed check
	 * leaves ["0","0"].
	 */
	public String[] getMccMnc(int simid) {
		String[] saMccMnc = new String[]{"0", "0"};
		String strNO = null;
		if (mTeleManager != null) {
			strNO = mDualTelephonyProvider.getNetworkOperator(simid);
		}
		boolean bNoFine = true;
		if (TextUtils.isEmpty(strNO)) {
			bNoFine = false;
			LogUtils.d(TAG + "Network Operator String is null or empty");
		} else if (!TextUtils.isDigitsOnly(strNO)) {
			LogUtils.d(TAG + "Network Operator is illegal,str: " + strNO);
			bNoFine = false;
		} else if (strNO.length() <= 4) {
			LogUtils.d(TAG + "Length of network operator is less than 4,str: " + strNO);
			bNoFine = false;
		}

		if (bNoFine) {
			saMccMnc[0] = strNO.substring(0, 3);
			// isDigitsOnly already passed, so this loop always runs to the end and the MNC is the
			// whole remainder.
			char[] caNo = strNO.substring(3).toCharArray();
			int i = 0;
			for (i = 0; i < caNo.length; ++i) {
				if (!Character.isDigit(caNo[i])) {
					break;
				}
			}
			saMccMnc[1] = strNO.substring(3, 3 + i);
		}

		int iMcc = 0;
		try {
			iMcc = Integer.parseInt(saMccMnc[0]);
		} catch (Exception e) {
		}
		// Normalizes a zero MCC such as "000" to "0" so the cache comparisons below treat it as
		// missing.
		if (iMcc == 0) {
			saMccMnc[0] = "0";
		}

		// The cache is read only when both parts are "0"; a pair with just one "0" is returned as
		// is.
		if (!saMccMnc[0].equals("0") && !saMccMnc[1].equals("0")) {
			saCacheMccMnc = saMccMnc;
		} else if (saMccMnc[0].equals("0") && saMccMnc[1].equals("0") && saCacheMccMnc != null) {
			saMccMnc = saCacheMccMnc;
			LogUtils.d(TAG + "Failed to obtain mcc and mnc,the cache value would be used");
		}

		return saMccMnc;
	}

	/**
	 * Whether the current cell location is usable.
	 */
	@SuppressLint("MissingPermission")
	public boolean hasRadioInfo() {
		// Uses the default TelephonyManager rather than a per-slot query, so it reflects only the
		// default SIM.
		CellLocation cellLocation = null;
		try {
			cellLocation = mTeleManager.getCellLocation();
		} catch (Exception e) {
			LogUtils.log(getClass(), e);
			Alog.w("GearsLocator", "cellLocation exception: " + e.getMessage());
		}
		return cgiUseful(cellLocation);
	}

	/**
	 * Whether the main cell of the list has a usable cell identity.
	 */
	public boolean hasRadioInfo(List<CellInfo> list) {
		// Rebuilds a CellLocation from the first cell so cgiUseful applies the same rules; radio
		// types other than gsm or cdma give false, and CDMA latitude and longitude are passed as
		// 0.
		if (list == null || list.size() == 0) {
			return false;
		}
		boolean result = false;
		CellLocation cellLocation = null;
		try {
			if (list != null && list.size() != 0) {
				CellInfo cell = list.get(0);
				if (cell == null) {
					return false;
				}

				if ("gsm".equals(cell.radio_type)) {
					cellLocation = new GsmCellLocation();
					((GsmCellLocation) cellLocation).setLacAndCid((int) cell.lac, (int) cell.cid);
				} else if ("cdma".equals(cell.radio_type)) {
					cellLocation = new CdmaCellLocation();
					((CdmaCellLocation) cellLocation).setCellLocationData((int) cell.bid, 0, 0, (int) cell.sid,
							(int) cell.nid);
				}
			}
			if (cellLocation != null) {
				result = cgiUseful(cellLocation);
			} else {
				LogUtils.d(TAG + "cellLocation is null");
			}
		} catch (Exception e) {
			LogUtils.d(TAG + "get cellLocation exception: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Returns 10 when the main cells match on lac, cid, bid, nid and sid, else 0; a null list or
	 * main cell gives 10 when not instant and 0 when instant. Lists must be non-empty, since
	 * get(0) is unguarded.
	 */
	private static int getCellScore(List<CellInfo> currCell, List<CellInfo> lastCell, boolean isInstant) {
		int score = 0;
		if (currCell != null && lastCell != null) {
			CellInfo curr = currCell.get(0);
			CellInfo last = lastCell.get(0);
			if (curr == null || last == null) {
				LogUtils.d(TAG + "main cell of curr and last are null");
				if (!isInstant) {
					return 10;
				}
				return 0;
			}
			// lac, cid, bid, nid, sid
			if (curr.lac == last.lac && curr.cid == last.cid && curr.bid == last.bid && curr.nid == last.nid
					&& curr.sid == last.sid) {
				score = 10;
			}
		} else {
			LogUtils.d(TAG + "list of curr and last are null");
			if (!isInstant) {
				return 10;
			}
			return 0;
		}
		return score;
	}

	/**
	 * Scores are only 0 or 10, so this is true when the main cells differ, or in instant mode when
	 * either side is missing.
	 */
	public static boolean cellChanged(List<CellInfo> currCell, List<CellInfo> lastCell, boolean isInstant) {
		int minScore = 6;
		return getCellScore(currCell, lastCell, isInstant) < minScore;
	}

	public long getCgiAge() {
		return mCgiAge;
	}

	/**
	 * The radio type comes from LocationUtils.getCellLocT. GSM needs lac 1..65535 and cid other
	 * than -1, 0 and 65535 and below 268435455, e.g. lac 0 fails; cids 8, 10 and 33 are only
	 * logged and still count as useful. CDMA needs system id above 0 and non-negative network and
	 * base station ids; an exception in those calls leaves the result true, as does any other
	 * type.
	 */
	private boolean cgiUseful(final CellLocation cellLocation) {
		boolean useful = true;
		if (cellLocation == null) {
			useful = false;
		} else {
			CellLocation oCdma;
			int type = LocationUtils.getCellLocT(cellLocation, context);
			switch (type) {
				case TelephonyManager.PHONE_TYPE_GSM:
					GsmCellLocation gsmCL = (GsmCellLocation) cellLocation;
					// Reject missing or out-of-range lac and cid values
					if (gsmCL.getLac() == -1) {
						useful = false;
					} else if (gsmCL.getLac() == 0) {
						useful = false;
					} else if (gsmCL.getLac() > 65535) {
						useful = false;
					} else if (gsmCL.getCid() == -1) {
						useful = false;
					} else if (gsmCL.getCid() == 0) {
						useful = false;
					} else if (gsmCL.getCid() == 65535) {
						useful = false;
					} else if (gsmCL.getCid() >= 268435455) {
						useful = false;
					}

					switch (gsmCL.getCid()) {
						case 8:
						case 10:
						case 33:
							LogUtils.d(TAG + "cgi|fake");
							break;
						default:
							break;
					}
					break;
				case TelephonyManager.PHONE_TYPE_CDMA:
					oCdma = cellLocation;
					try {
						int sysid = Reflect.invokeIntMethod(oCdma, "getSystemId");
						if (sysid <= 0) {
							useful = false;
						} else if (Reflect.invokeIntMethod(oCdma, "getNetworkId") < 0) {
							useful = false;
						} else if (Reflect.invokeIntMethod(oCdma, "getBaseStationId") < 0) {
							useful = false;
						}
					} catch (Exception e) {
						LogUtils.d(TAG + e.getMessage());
					}
					break;
				default:
					LogUtils.d(TAG + "cgiUseful into default: " + type);

			}
		}
		return useful;
	}

	/**
	 * Applies the same lac and cid ranges as the GSM branch of the CellLocation check; null is not
	 * useful.
	 */
	public boolean cgiUseful(final NeighboringCellInfo nbCellInfo) {
		boolean useful = true;
		if (nbCellInfo == null) {
			useful = false;
		} else {
			// Reject missing or out-of-range lac and cid values
			if (nbCellInfo.getLac() == -1) {
				useful = false;
			} else if (nbCellInfo.getLac() == 0) {
				useful = false;
			} else if (nbCellInfo.getLac() > 65535) {
				useful = false;
			} else if (nbCellInfo.getCid() == -1) {
				useful = false;
			} else if (nbCellInfo.getCid() == 0) {
				useful = false;
			} else if (nbCellInfo.getCid() == 65535) {
				useful = false;
			} else if (nbCellInfo.getCid() >= 268435455) {
				useful = false;
			}
		}
		return useful;
	}

}
