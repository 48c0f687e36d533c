package com.cmcm.ad.interfaces;

/**
 * Accessors only; the values and their meaning come from each implementing class.
 */
public interface AdConstants {
    /*字符常量*/
    String getElseName();
    String getCaseName();
    String getCharName();
    String getIntName();
    String getByteName();
    String getInstanceOfName();
    String getStrictfpName();
    String getVolatileName();

    /*数字常量*/
    int getCatchSize();
    int getDoCode();
    int getClassSize();

    /*布尔常量*/
    boolean isImplements();
}
