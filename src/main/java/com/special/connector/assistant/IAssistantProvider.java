/*
 * Provider contract to open the assistant panel and to handle launches from outside a scene.
 */
package com.special.connector.assistant;

import com.special.connector.ICommon;

public interface IAssistantProvider extends ICommon {

    /**
     * 展示神盾面板
     */
    void showAssistant();

    /**
     * 从场景外拉起应用时调用
     */
    void onOutSceneLaunch();
}
