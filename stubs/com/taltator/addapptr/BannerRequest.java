// Stand-in for AATKit's BannerRequest: the sizes a banner request accepts, its keyword targeting,
// and its state (cancelled, used, the listener it completes).
package com.taltator.addapptr;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class BannerRequest {
    private final Map<String, List<String>> keywordTargeting;
    private Set<BannerSize> bannerSizes;
    private boolean cancelled;
    private boolean wasUtilized;
    private BannerRequestCompletionListener completionListener;

    public BannerRequest(Map<String, List<String>> keywordTargeting) {
        this.keywordTargeting = keywordTargeting;
    }

    public Map<String, List<String>> getKeywordTargeting() {
        return keywordTargeting;
    }

    public Set<BannerSize> getBannerSizes() {
        return bannerSizes;
    }

    public void setBannerSizes(Set<BannerSize> bannerSizes) {
        this.bannerSizes = bannerSizes;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean getWasUtilized() {
        return wasUtilized;
    }

    public void setWasUtilized(boolean wasUtilized) {
        this.wasUtilized = wasUtilized;
    }

    public BannerRequestCompletionListener getCompletionListener() {
        return completionListener;
    }

    public void setCompletionListener(BannerRequestCompletionListener completionListener) {
        this.completionListener = completionListener;
    }
}
