/*
 * Converts DPObject report records into entities, each holding a title, a URL, a time, an id and a
 * flattened list of item strings.
 */
package com.dianping.entity;

import com.dianping.archive.DPObject;
import com.dianping.wedmer.entity.PullToRefreshListBaseEntity;

import java.io.Serializable;
import java.util.ArrayList;

public class DataDialyReportEntity extends PullToRefreshListBaseEntity implements Serializable {

	public String reportTitle;
	public String reportUrl;
	public String reportTime;
	public int reportId;
	
	//Name，BaseName，Stats，BaseValue
	public ArrayList<String> itemList = new ArrayList<String>();
	
	/**
	 * This is an instance method, so the caller needs an existing entity to call it, yet it never
	 * fills this object, only new ones; null or empty input gives a zero-length array.
	 */
	public DataDialyReportEntity[] from(DPObject[] list){
		if(list == null || list.length == 0){
			return new DataDialyReportEntity[0];
		}
		
		DataDialyReportEntity[] dataList = new DataDialyReportEntity[list.length];
		
		for(int i = 0, j = list.length; i<j; i++){
			
			ArrayList<String> itemList = new ArrayList<String>();
			
			DPObject temp = list[i];
			
			dataList[i] = new DataDialyReportEntity();
			dataList[i].reportId = temp.getInt("ReportId");
			dataList[i].reportTitle = temp.getString("ReportTitle");
			dataList[i].reportUrl = temp.getString("ReportUrl");
			dataList[i].reportTime = temp.getString("ReportTime");
			
			DPObject[] itemArray = temp.getArray("ItemList");
			// Each item is flattened into four consecutive strings, so item k occupies indices 4k
			// to 4k+3; for two items the list holds 8 strings in the order given by the comment on
			// the field.
			for(DPObject item : itemArray){
				itemList.add(item.getString("Name"));
				itemList.add(item.getString("BaseName"));
				// Stats is read as an int and turned into its decimal text, for example 12 becomes
				// "12", so the list holds only strings.
				itemList.add("" + item.getInt("Stats"));
				itemList.add(item.getString("BaseValue"));
			}
			dataList[i].itemList = itemList;
		}
		
		return dataList;
	}
}
