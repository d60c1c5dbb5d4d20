// Stand-in for AATKit's AATKitConfiguration: the settings AATKit.init reads (application,
// delegate) and the ones the AdMob adapter sets.
package com.taltator.addapptr;

import android.app.Application;

public class AATKitConfiguration {
    public enum Platform { ANDROID, HUAWEI }

    private final Application application;
    private AATKit.Delegate delegate;
    /**
     * From here down, the fields have only setters in this stub, so nothing reads them back;
     * AATKit's init reads them, for example to turn on test mode or the debug shake.
     */
    private int testModeAccountId;
    private String initialRules;
    private boolean shouldCacheRules = true;
    private String alternativeBundleId;
    private boolean shouldReportUsingAlternativeBundleId;
    private boolean useDebugShake = true;
    private Platform platform = Platform.ANDROID;

    public AATKitConfiguration(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public AATKit.Delegate getDelegate() {
        return delegate;
    }

    public void setDelegate(AATKit.Delegate delegate) {
        this.delegate = delegate;
    }

    public void setTestModeAccountId(int testModeAccountId) {
        this.testModeAccountId = testModeAccountId;
    }

    public void setInitialRules(String initialRules) {
        this.initialRules = initialRules;
    }

    public void setShouldCacheRules(boolean shouldCacheRules) {
        this.shouldCacheRules = shouldCacheRules;
    }

    public void setAlternativeBundleId(String alternativeBundleId) {
        this.alternativeBundleId = alternativeBundleId;
    }

    public void setShouldReportUsingAlternativeBundleId(boolean shouldReportUsingAlternativeBundleId) {
        this.shouldReportUsingAlternativeBundleId = shouldReportUsingAlternativeBundleId;
    }

    public void setUseDebugShake(boolean useDebugShake) {
        this.useDebugShake = useDebugShake;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }
}
