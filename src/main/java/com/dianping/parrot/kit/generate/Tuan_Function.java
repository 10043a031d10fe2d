/*
 * Registers the "Tuan" function item: loadFunction appends one model pairing that key with a class
 * named only by a string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;

import java.util.List;

public class Tuan_Function implements IFunctionItem {
    @Override
    public void loadFunction(List<FunctionItemModel> modelList) {
        // Each call appends a new model, so loading twice into one list duplicates "Tuan".
        modelList.add(FunctionItemModel.build(
"Tuan",
"com.dianping.communication.plugins.tuan.TuanFuntionItem"));
    }
}
