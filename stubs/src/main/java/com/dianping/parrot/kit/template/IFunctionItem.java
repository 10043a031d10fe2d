// Stand-in for the chat kit's templates: generated function item loaders.
package com.dianping.parrot.kit.template;

import com.dianping.parrot.annotation.model.FunctionItemModel;

import java.util.List;

/**
 * A generated class (name ending "_Function" in the generate package) that adds the function item
 * model of one message kind.
 */
public interface IFunctionItem {
    void loadFunction(List<FunctionItemModel> modelList);
}
