/*
 * A manager variant with its own log display name and DSP id, exposed as a single lazily created
 * instance.
 */
package com.zz.sdk.core.common.dsp.huzhong;

/**
 * <p>功能描述:<媒体DSP拉取>的互众 聚合广告拉取,相关操作管理器类.</p>
 */
public class HuZhongJHManager extends BaseHuZhongManager{

    private HuZhongJHManager() {

    }
    private static volatile HuZhongJHManager sInstance = null;
    /**
     * Uses double-checked locking: the lock is taken only while no instance exists, and volatile
     * ensures other threads see a fully constructed object.
     */
    public static HuZhongJHManager getInstance(){
        if(null == sInstance){
            synchronized (HuZhongJHManager.class){
                if(null == sInstance){
                    sInstance = new HuZhongJHManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public String getDspName() {
        return "互众-聚合";
    }

    public static boolean isCurrentDsp(String dspId) {
        return "dsp_24332989".equals(dspId);
    }
}
