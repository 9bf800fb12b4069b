// Stand-in for the AppsFlyer 4.x SDK's conversion listener (com.appsflyer:af-android-sdk 4.x),
// not served at this API: the four callbacks AppsFlyerHelper implements.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
