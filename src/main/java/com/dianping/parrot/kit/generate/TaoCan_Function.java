/*
 * Registers the "TaoCan" function item by appending one model that pairs the key with a class
 * given as a name string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;

import java.util.List;

public class TaoCan_Function implements IFunctionItem {
    @Override
    public void loadFunction(List<FunctionItemModel> modelList) {
        // A null list throws here, and each extra call appends another "TaoCan" entry.
        modelList.add(FunctionItemModel.build(
"TaoCan",
"com.dianping.communication.plugins.taocan.TaoCanFuntionItem"));
    }
}
