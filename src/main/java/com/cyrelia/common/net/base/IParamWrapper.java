package com.cyrelia.common.net.base;

import java.util.Map;
import java.util.TreeMap;

/**
 * Reshapes the params of a JSON post before they become the body.
 */
public interface IParamWrapper {
    Map<String, Object> translate(TreeMap<String, Object> params);
}
