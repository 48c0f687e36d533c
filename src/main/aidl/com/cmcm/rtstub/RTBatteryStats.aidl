package com.cmcm.rtstub;

parcelable RTBatteryStats;
