// Stand-in for the SDK's small ORM library: a holder for a value a callback or an update hands back.
package com.sankuai.xm.base.tinyorm;

public class ResultValue<T> {
    private T mValue;

    public ResultValue() {
    }

    public ResultValue(T value) {
        mValue = value;
    }

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
    }
}
