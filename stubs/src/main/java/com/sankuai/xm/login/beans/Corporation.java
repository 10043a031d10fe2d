// Stand-in for the SDK's login beans: the corporation (merchant) an account is bound to; id 0 and an empty name when none.
package com.sankuai.xm.login.beans;

public class Corporation {
    private int mCorpId;
    private String mCorpName;

    public static Corporation obtain() {
        return obtain(0, "");
    }

    public static Corporation obtain(int corpId, String corpName) {
        Corporation corporation = new Corporation();
        corporation.mCorpId = corpId;
        corporation.mCorpName = corpName == null ? "" : corpName;
        return corporation;
    }

    public int getCorpId() {
        return mCorpId;
    }

    public String getCorpName() {
        return mCorpName;
    }

    @Override
    public String toString() {
        return "Corporation{id=" + mCorpId + ", name=" + mCorpName + "}";
    }
}
