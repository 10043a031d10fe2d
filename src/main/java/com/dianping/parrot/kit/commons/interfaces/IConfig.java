package com.dianping.parrot.kit.commons.interfaces;

import com.dianping.parrot.kit.commons.model.BellModel;

import java.util.List;

/**
 * The message models the kit knows: base models installed through BellKit and extra models found
 * by LogisticsCenter, with their send functions.
 */
public interface IConfig {
    List<IFunction> getAllFunctions();

    void addBaseModels(BellModel baseModels);

    List<BellModel> getExtraModels();
}
