/*
 * Keeps the models installed through BellKit and merges them with LogisticsCenter's extra models
 * whenever functions are requested.
 */
package com.dianping.parrot.kit.commons;

import com.dianping.parrot.kit.commons.interfaces.IConfig;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.commons.model.BellModel;

import java.util.ArrayList;
import java.util.List;

public class DefaultConfig implements IConfig {
    List<BellModel> baseModels=new ArrayList<>();
     List<IFunction> allFunctions;
    /**
     * baseModels 是通过BellKit install函数加入的BellModel
     * ExtraModels 由LogisticsCenter提供
     * 只返回有名字的functionItem
     */
    @Override
    public List<IFunction> getAllFunctions() {//返回的是所有的functionItem
        // The list is rebuilt on each call: base models first, then extra models, keeping only
        // function items with a non-null name, so an unnamed item, like a model without items,
        // adds nothing. The allFunctions field only holds the latest result.
        allFunctions=new ArrayList<>();
        List<BellModel> models=new ArrayList<>();
        models.addAll(baseModels);
        models.addAll(getExtraModels());
        if(models.size()>0){
            for(BellModel model:models){
                if(model.getFunctionItems()!=null&&model.getFunctionItems().size()>0){
                    for(IFunction function:model.getFunctionItems()){
                        if(function.getName()!=null){
                            allFunctions.add(function);
                        }
                    }
                }

            }
        }
        return allFunctions;
    }

    @Override
    public void addBaseModels(BellModel baseModels) {
        this.baseModels.add(baseModels);
    }

    @Override
    public List<BellModel> getExtraModels() {   //返回的是所有的Model
        return LogisticsCenter.getExtraBellModels();
    }
}
