package com.gartavia.callback;

/**
 * Result of a channel extension call (doJuHeChannelExtendsApi); this channel calls none.
 */
public interface JHCommonCb {
}
