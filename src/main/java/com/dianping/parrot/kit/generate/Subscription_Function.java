/*
 * Registers the "Subscription" function item: loadFunction appends one model pairing that key with
 * a class named only by a string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.parrot.annotation.model.FunctionItemModel;
import com.dianping.parrot.kit.template.IFunctionItem;

import java.util.List;

public class Subscription_Function implements IFunctionItem {
    @Override
    public void loadFunction(List<FunctionItemModel> modelList) {
        // Each call adds another entry, so repeated loading into one list duplicates
        // "Subscription".
        modelList.add(FunctionItemModel.build(
"Subscription",
"com.dianping.communication.plugins.subscription.SubscriptionFunctionItem"));
    }
}
