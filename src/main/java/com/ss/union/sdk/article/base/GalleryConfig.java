package com.ss.union.sdk.article.base;

/**
 * 图库相关配置
 */
public class GalleryConfig {

    // 图库目录路径
    public static String galleryPath = "/funnygallery";
}
