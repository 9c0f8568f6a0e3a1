/*
 * Defines the contract for one DSP's parsed reply and a shared rule for choosing how each ad is
 * shown. Subclasses fill themselves from a JSONObject through parseJsonObject, then turn that
 * state into ZZAdEntity objects through generateZZAdEntityList. The static getViewType works in
 * three passes. It maps the creative type, and for the generic types also the dspType, to a style
 * code. It then checks that code against the fields the ad actually carries, falling back to
 * handleNoCreativeType when they are missing. Finally it fills in the icon, title or description
 * for image-text codes.
 */
package com.zz.sdk.core.common.dsp;

import android.content.Context;
import android.text.TextUtils;

import com.zz.sdk.core.common.config.response.DspConfigInfoEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 描述：DSP响应基础Entity<br>
 */
public abstract class BaseResponseEntity {

    /**
     * DSP广告类型-->图文
     */
    protected static final int CREATIVE_TYPE_IMAGE_TEXT = 10;
    /**
     * DSP广告类型-->仅文字
     */
    protected static final int CREATIVE_TYPE_TEXT = 1;
    /**
     * DSP广告类型-->仅图片
     */
    protected static final int CREATIVE_TYPE_IMAGE = 20;
    /**
     * DSP广告类型-->Html
     */
    protected static final int CREATIVE_TYPE_HTML = 30;

    /**
     * DSP广告类型-->Banner_图片
     */
    protected static final int CREATIVE_TYPE_BANNER_IMAGE = 22;
    /**
     * DSP广告类型-->Banner_Html
     */
    protected static final int CREATIVE_TYPE_BANNER_HTML = 32;

    /**
     * DSP广告类型-->开屏_图片
     */
    protected static final int CREATIVE_TYPE_OPENING_IMAGE = 24;
    /**
     * DSP广告类型-->开屏_Html
     */
    protected static final int CREATIVE_TYPE_OPENING_HTML = 34;

    /**
     * DSP广告类型-->插屏_图片
     */
    protected static final int CREATIVE_TYPE_INTERSTITIAL_IMAGE = 23;
    /**
     * DSP广告类型-->插屏_Html
     */
    protected static final int CREATIVE_TYPE_INTERSTITIAL_HTML = 33;

    /**
     * DSP广告类型-->Native_图片
     */
    protected static final int CREATIVE_TYPE_NATIVE_IMAGE = 21;
    /**
     * DSP广告类型-->Native_Html
     */
    protected static final int CREATIVE_TYPE_NATIVE_HTML = 31;
    /**
     * DSP广告类型-->Native
     */
    protected static final int CREATIVE_TYPE_NATIVE = 40;

    /**
     * DSP广告类型-->未定义
     */
    public static final int CREATIVE_TYPE_UNKNOWN = -1;



    /**
     * 描述：解析JsonObject对象, 构造ResponseEntity相关属性值.
     *
     * @param json JSONObject
     */
    public abstract void parseJsonObject(final JSONObject json);

    /**
     * 描述：构造对象ZZAdEntity对象集合.
     *
     * @param ac                  Context信息
     * @param dspConfigInfoEntity 当前DSP请求的配置信息
     * @return ZZAdEntity对象集合
     */
    public abstract List<ZZAdEntity> generateZZAdEntityList(final Context ac, final DspConfigInfoEntity dspConfigInfoEntity);

    /**
     * 描述：获取广告展示样式类型.
     *
     * @param creativeType        DSP配置的广告创意类型
     * @param zzAdEntity          广告的实体对象
     * @param dspConfigInfoEntity DSP的配置信息
     * @return 广告展示样式类型
     */
    public static int getViewType(int creativeType, final ZZAdEntity zzAdEntity, final DspConfigInfoEntity dspConfigInfoEntity) {
        // Reads the dsp type from the configuration, so dspConfigInfoEntity must be non-null here:
        // it is dereferenced before the four-argument overload's null check.
        return getViewType(dspConfigInfoEntity.getDspType(), creativeType, zzAdEntity, dspConfigInfoEntity);
    }

    /**
     * 描述：获取广告展示样式类型.
     * 展示样式：1图片、2图文、3文字、4Html，按dspType(4/1/2/3)分别加0/20/40/60.
     *
     * @param dspType             DSP的类型
     * @param creativeType        DSP配置的广告创意类型
     * @param zzAdEntity          广告的实体对象
     * @param dspConfigInfoEntity DSP的配置信息
     * @return 广告展示样式类型
     */
    public static int getViewType(int dspType, int creativeType, final ZZAdEntity zzAdEntity, final DspConfigInfoEntity dspConfigInfoEntity) {
        // 0 is the result when no style fits. That happens when either argument is null, when
        // dspType is outside 1 to 4 for a generic creative type, or when the ad carries none of
        // the fields any style needs.
        int retVal = 0;
        if (null != zzAdEntity && null != dspConfigInfoEntity) {
            // First pass: pick a candidate code. The generic types 20, 1, 10 and 30 depend on
            // dspType. The placement types 21 to 24 and 31 to 34 map to fixed codes, equal to what
            // dspType 4, 1, 2 and 3 respectively would give, whatever dspType is passed.
            switch (creativeType) {
                // For example, creativeType 20 with dspType 2 gives 41. With dspType 5 no branch
                // matches and the code stays 0, which the later passes leave untouched.
                case CREATIVE_TYPE_IMAGE:
                    if (4 == dspType) {
                        retVal = 1;
                    } else if (1 == dspType) {
                        retVal = 21;
                    } else if (2 == dspType) {
                        retVal = 41;
                    } else if (3 == dspType) {
                        retVal = 61;
                    }
                    break;
                case CREATIVE_TYPE_TEXT:
                    if (4 == dspType) {
                        retVal = 3;
                    } else if (1 == dspType) {
                        retVal = 23;
                    } else if (2 == dspType) {
                        retVal = 43;
                    } else if (3 == dspType) {
                        retVal = 63;
                    }
                    break;
                case CREATIVE_TYPE_IMAGE_TEXT:
                    if (4 == dspType) {
                        retVal = 2;
                    } else if (1 == dspType) {
                        retVal = 22;
                    } else if (2 == dspType) {
                        retVal = 42;
                    } else if (3 == dspType) {
                        retVal = 62;
                    }
                    break;
                case CREATIVE_TYPE_HTML:
                    if (4 == dspType) {
                        retVal = 4;
                    } else if (1 == dspType) {
                        retVal = 24;
                    } else if (2 == dspType) {
                        retVal = 44;
                    } else if (3 == dspType) {
                        retVal = 64;
                    }
                    break;
                case CREATIVE_TYPE_NATIVE_IMAGE:
                    retVal = 1;
                    break;
                case CREATIVE_TYPE_BANNER_IMAGE:
                    retVal = 21;
                    break;
                case CREATIVE_TYPE_INTERSTITIAL_IMAGE:
                    retVal = 41;
                    break;
                case CREATIVE_TYPE_OPENING_IMAGE:
                    retVal = 61;
                    break;
                case CREATIVE_TYPE_NATIVE_HTML:
                    retVal = 4;
                    break;
                case CREATIVE_TYPE_BANNER_HTML:
                    retVal = 24;
                    break;
                case CREATIVE_TYPE_INTERSTITIAL_HTML:
                    retVal = 44;
                    break;
                case CREATIVE_TYPE_OPENING_HTML:
                    retVal = 64;
                    break;
                // Native ignores dspType and yields an unshifted code from 1 to 4. It uses the
                // same priority as handleNoCreativeType: image, then icon with a title or
                // description, then HTML, then text alone. An ad with none of these stays 0.
                case CREATIVE_TYPE_NATIVE:
                    if (!TextUtils.isEmpty(zzAdEntity.getImgUrl())) {
                        retVal = 1;
                    } else if (!TextUtils.isEmpty(zzAdEntity.getIconUrl())
                            && (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc()))) {
                        retVal = 2;
                    } else if (!TextUtils.isEmpty(zzAdEntity.getHtml())) {
                        retVal = 4;
                    } else if (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc())) {
                        retVal = 3;
                    }
                    break;
                // Any other creative type, including CREATIVE_TYPE_UNKNOWN, takes its code from
                // the ad's fields alone.
                default:
                    // 未指定的创意类型，根据广告数据动态决定展示样式
                    retVal = handleNoCreativeType(dspType, zzAdEntity);
                    break;
            }

            // Second pass: the candidate is kept only if the ad has the fields its style needs;
            // otherwise handleNoCreativeType chooses again from the fields present. That result is
            // not re-checked, which holds up because it only picks a style whose fields it has
            // just tested.
            switch (retVal) {
                case 1:
                case 21:
                case 41:
                case 61:
                    //仅图片
                    if (TextUtils.isEmpty(zzAdEntity.getImgUrl())) {
                        // Example: dspType 2 with creativeType 20 gives 41. With an empty image
                        // URL but an icon URL and a title, the fallback returns 42.
                        retVal = handleNoCreativeType(dspType, zzAdEntity);
                    }
                    break;
                case 2:
                case 22:
                case 42:
                case 62:
                    // 图文
                    if ((TextUtils.isEmpty(zzAdEntity.getImgUrl()) && TextUtils.isEmpty(zzAdEntity.getIconUrl()))
                            || (TextUtils.isEmpty(zzAdEntity.getTitle()) && TextUtils.isEmpty(zzAdEntity.getDesc()))) {
                        // Image-text needs an image or icon URL and also a title or description;
                        // if either side is missing, the fallback runs.
                        retVal = handleNoCreativeType(dspType, zzAdEntity);
                    }
                    break;
                case 3:
                case 23:
                case 43:
                case 63:
                    // 仅文字
                    if ((TextUtils.isEmpty(zzAdEntity.getTitle()) && TextUtils.isEmpty(zzAdEntity.getDesc()))) {
                        retVal = handleNoCreativeType(dspType, zzAdEntity);
                    }
                    break;
                case 4:
                case 24:
                case 44:
                case 64:
                    // Html
                    if (TextUtils.isEmpty(zzAdEntity.getHtml())) {
                        retVal = handleNoCreativeType(dspType, zzAdEntity);
                    }
                    break;
            }

            //设置相应的参数
            switch (retVal) {
                // This pass writes into the caller's ZZAdEntity, so a call changes the entity as
                // well as returning a code.
                case 2:
                case 22:
                case 42:
                case 62:
                    //IconUrl复制ImgUrl
                    if (TextUtils.isEmpty(zzAdEntity.getIconUrl())) {
                        // If the icon URL is empty here, the image URL is non-empty, because the
                        // second pass required one of the two.
                        zzAdEntity.setIconUrl(zzAdEntity.getImgUrl());
                    }
                    //Title复制Desc，或Desc复制Title
                    if (42 == retVal
                            || 62 == retVal) {
                        // Only codes 42 and 62 (dspType 2 and 3) mirror text. The second pass
                        // guarantees a title or a description, so afterwards both are set.
                        // Continuing the example, 42 with title "t" and no description sets the
                        // description to "t".
                        if (TextUtils.isEmpty(zzAdEntity.getTitle())) {
                            zzAdEntity.setTitle(zzAdEntity.getDesc());
                        } else if (TextUtils.isEmpty(zzAdEntity.getDesc())) {
                            zzAdEntity.setDesc(zzAdEntity.getTitle());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return retVal;
    }

    /**
     * 描述：处理未知的广告创意类型，动态决定广告展示样式.
     *
     * @param dspType    广告来源
     * @param zzAdEntity 广告实体对象
     * @return 广告展示样式类型
     */
    private static int handleNoCreativeType(final int dspType, final ZZAdEntity zzAdEntity) {
        // Uses one priority for every dspType: image URL (style 1), then icon URL with a title or
        // description (style 2), then HTML (style 4), then a title or description alone (style 3).
        // The dspType adds the offset described on getViewType. Any other dspType, or a null
        // entity, gives 0.
        int retVal = 0;
        if (null != zzAdEntity) {
            if (4 == dspType) {
                if (!TextUtils.isEmpty(zzAdEntity.getImgUrl())) {
                    retVal = 1;
                } else if (!TextUtils.isEmpty(zzAdEntity.getIconUrl())
                        && (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc()))) {
                    retVal = 2;
                } else if (!TextUtils.isEmpty(zzAdEntity.getHtml())) {
                    retVal = 4;
                } else if (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc())) {
                    retVal = 3;
                }
            } else if (1 == dspType) {
                if (!TextUtils.isEmpty(zzAdEntity.getImgUrl())) {
                    retVal = 21;
                } else if (!TextUtils.isEmpty(zzAdEntity.getIconUrl())
                        && (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc()))) {
                    retVal = 22;
                } else if (!TextUtils.isEmpty(zzAdEntity.getHtml())) {
                    // With dspType 1, an ad holding only HTML and a title returns 24: HTML is
                    // tested before plain text, so 23 is chosen only when HTML is empty.
                    retVal = 24;
                } else if (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc())) {
                    retVal = 23;
                }
            } else if (2 == dspType) {
                if (!TextUtils.isEmpty(zzAdEntity.getImgUrl())) {
                    retVal = 41;
                } else if (!TextUtils.isEmpty(zzAdEntity.getIconUrl())
                        && (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc()))) {
                    retVal = 42;
                } else if (!TextUtils.isEmpty(zzAdEntity.getHtml())) {
                    retVal = 44;
                } else if (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc())) {
                    retVal = 43;
                }
            } else if (3 == dspType) {
                if (!TextUtils.isEmpty(zzAdEntity.getImgUrl())) {
                    retVal = 61;
                } else if (!TextUtils.isEmpty(zzAdEntity.getIconUrl())
                        && (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc()))) {
                    retVal = 62;
                } else if (!TextUtils.isEmpty(zzAdEntity.getHtml())) {
                    retVal = 64;
                } else if (!TextUtils.isEmpty(zzAdEntity.getTitle()) || !TextUtils.isEmpty(zzAdEntity.getDesc())) {
                    retVal = 63;
                }
            }
        }
        return retVal;
    }
}
