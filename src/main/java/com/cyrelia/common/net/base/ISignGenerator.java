package com.cyrelia.common.net.base;

import java.util.TreeMap;

/**
 * Signs a request's params (sorted by key, sign not yet among them).
 */
public interface ISignGenerator {
    String generate(TreeMap<String, String> params);

    /** The param name the sign is sent under. */
    String getSignName();
}
