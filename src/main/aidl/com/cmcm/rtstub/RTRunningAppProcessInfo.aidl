package com.cmcm.rtstub;

parcelable RTRunningAppProcessInfo;
