package com.gartavia.container;

/**
 * Gives the channel container that this build is made for.
 */
public class JuHeSdkContainer {

    private static IContainer container;

    public static IContainer getInstance() {
        if (container == null)
            container = new JuHeSdkContainer_WangYiMuMu();
        return container;
    }
}
