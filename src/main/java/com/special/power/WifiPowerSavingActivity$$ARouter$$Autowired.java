/*
 * Copies the int extra "comefrom" from the launching intent into the activity's field when
 * onCreate calls ARouter's inject. It also looks up ARouter's serialization service.
 */
package com.special.power;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WifiPowerSavingActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        WifiPowerSavingActivity substitute = (WifiPowerSavingActivity)target;
        // The field's current value is the default, so a launch without the extra leaves comefrom
        // unchanged.
        substitute.comefrom = substitute.getIntent().getIntExtra("comefrom", substitute.comefrom);
    }
}
