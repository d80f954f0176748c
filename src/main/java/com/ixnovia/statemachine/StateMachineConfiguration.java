package com.ixnovia.statemachine;

import com.ixnovia.active.ActiveConfiguration;

import java.util.Map;

/**
 * Configuration of a state machine: the model it runs, its metastates (the stored state it is
 * restored from) and the bundle its state names are localized from.
 */
public interface StateMachineConfiguration extends ActiveConfiguration {

    String getModelId();

    void setModelId(String modelId);

    Map getMetastates();

    void setMetastates(Map metastates);

    String getStatesBundlePrefix();

    void setStatesBundlePrefix(String prefix);

    String getBundleName();

    void setBundleName(String bundleName);
}
