/*
 * Registers the "Card" function item: loadFunction appends one model pairing that key with a class
 * named only by a string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;

import java.util.List;

public class Card_Function implements IFunctionItem {
    @Override
    public void loadFunction(List<FunctionItemModel> modelList) {
        // Each call appends another entry, so loading twice into one list leaves two "Card"
        // models.
        modelList.add(FunctionItemModel.build(
"Card",
"com.dianping.communication.plugins.card.CardFunctionItem"));
    }
}
