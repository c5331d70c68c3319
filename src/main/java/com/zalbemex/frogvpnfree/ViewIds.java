package com.zalbemex.frogvpnfree;

/**
 * The view ids the screens look up, each the R.id of the same name.
 */
public final class ViewIds {
    public static final int adBody = R.id.adBody;
    public static final int adCallToAction = R.id.adCallToAction;
    public static final int adHeadline = R.id.adHeadline;
    public static final int adIcon = R.id.adIcon;
    public static final int adMedia = R.id.adMedia;
    public static final int adView = R.id.adView;
    public static final int backButton = R.id.backButton;
    public static final int bottomNavigation = R.id.bottomNavigation;
    public static final int closeButton = R.id.closeButton;
    public static final int container = R.id.container;
    public static final int errorLayout = R.id.errorLayout;
    public static final int flagImage = R.id.flagImage;
    public static final int ivAdIcon = R.id.ivAdIcon;
    public static final int ivBack = R.id.ivBack;
    public static final int ivClose = R.id.ivClose;
    public static final int ivEye = R.id.ivEye;
    public static final int ivImage = R.id.ivImage;
    public static final int latencyImage = R.id.latencyImage;
    public static final int lavDownload = R.id.lavDownload;
    public static final int llAd = R.id.llAd;
    public static final int llError = R.id.llError;
    public static final int llThanks = R.id.llThanks;
    public static final int lottieAnimation = R.id.lottieAnimation;
    public static final int mtvTitle = R.id.mtvTitle;
    public static final int playerView = R.id.playerView;
    public static final int progressBar = R.id.progressBar;
    public static final int riv1 = R.id.riv1;
    public static final int riv2 = R.id.riv2;
    public static final int rlAd = R.id.rlAd;
    public static final int rv = R.id.rv;
    public static final int selectionImage = R.id.selectionImage;
    public static final int smartText = R.id.smartText;
    public static final int sv = R.id.sv;
    public static final int titleText = R.id.titleText;
    public static final int tvAction = R.id.tvAction;
    public static final int tvRetry = R.id.tvRetry;
    public static final int tvShowAd = R.id.tvShowAd;
    public static final int viewPager = R.id.viewPager;
    public static final int webView = R.id.webView;

    private ViewIds() {
    }
}
