/*
 * A manager variant that changes only the display name used in logs and matches one fixed DSP id.
 */
package com.zz.sdk.core.common.dsp.huzhong;

/**
 * <p>功能描述:<媒体DSP拉取>的互众 广点通广告拉取,相关操作管理器类.</p>
 */
public class HuZhongGDTManager extends BaseHuZhongManager {

    @Override
    public String getDspName() {
        return "互众-广点通";
    }

    public static boolean isCurrentDsp(String dspId) {
        return "dsp_24332988".equals(dspId);
    }
}
