/*
 * Registers the "Physician" function item: loadFunction appends one model pairing that key with a
 * class named only by a string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;

import java.util.List;

public class Physician_Function implements IFunctionItem {
    @Override
    public void loadFunction(List<FunctionItemModel> modelList) {
        // Each call appends a new model, so loading twice duplicates the "Physician" entry.
        modelList.add(FunctionItemModel.build(
"Physician",
"com.dianping.communication.plugins.physician.PhysicianFunctionItem"));
    }
}
