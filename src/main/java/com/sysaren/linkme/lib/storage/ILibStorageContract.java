package com.sysaren.linkme.lib.storage;

import android.content.Context;

import com.sysaren.linkme.volley.ImageCacheManager;

/**
 * The maker's storage library; the wallet uses only its image cache, which is
 * {@link ImageCacheManager} (Volley with a memory cache).
 */
public interface ILibStorageContract {

    ImageCacheManager getImageCacheManager();

    final class Factory {

        private static final ILibStorageContract INSTANCE = new ILibStorageContract() {
            @Override
            public ImageCacheManager getImageCacheManager() {
                return ImageCacheManager.getInstance();
            }
        };

        private Factory() {
        }

        public static ILibStorageContract getSingleInstance(Context context) {
            ImageCacheManager.init(context);
            return INSTANCE;
        }
    }
}
