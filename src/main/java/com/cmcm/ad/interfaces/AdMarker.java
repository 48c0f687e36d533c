package com.cmcm.ad.interfaces;

/**
 * 标记接口
 */
public interface AdMarker {
}
