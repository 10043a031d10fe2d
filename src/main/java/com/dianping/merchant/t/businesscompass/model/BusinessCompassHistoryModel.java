// Row model of the business compass: one day of a shop's consumption history, its date and the
// formatted count.
package com.dianping.merchant.t.businesscompass.model;

public class BusinessCompassHistoryModel {
    private String historyDate;
    private String historyConsume;

    public String getHistoryDate() {
        return historyDate;
    }

    public void setHistoryDate(String historyDate) {
        this.historyDate = historyDate;
    }

    public String getHistoryConsume() {
        return historyConsume;
    }

    public void setHistoryConsume(String historyConsume) {
        this.historyConsume = historyConsume;
    }
}
