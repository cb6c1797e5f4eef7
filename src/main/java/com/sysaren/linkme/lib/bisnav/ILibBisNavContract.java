package com.sysaren.linkme.lib.bisnav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sysaren.linkme.immutable.log.Lg;

/**
 * Stand-in, in part, for the maker's navigation library (replaces the router of the larger app):
 * {@link PageJumper#handlePageJump} with a {@code paxklinkme://} uri names a page of the larger
 * app, which this project does not have, so it only logs. {@link PageJumper#jumpTo} is real: it
 * starts the class it is given with the extras put on the jumper.
 */
public interface ILibBisNavContract {

    PageJumper newPageJumper();

    interface PageJumper {

        PageJumper putExtra(String key, String value);

        void handlePageJump(Context context, String uri);

        void jumpTo(Context context, Class<?> target);
    }

    final class Factory {

        private static final ILibBisNavContract INSTANCE = new ILibBisNavContract() {
            @Override
            public PageJumper newPageJumper() {
                return new IntentPageJumper();
            }
        };

        private Factory() {
        }

        public static ILibBisNavContract getSingleInstance() {
            return INSTANCE;
        }
    }

    final class IntentPageJumper implements PageJumper {

        private final Intent extras = new Intent();

        @Override
        public PageJumper putExtra(String key, String value) {
            extras.putExtra(key, value);
            return this;
        }

        @Override
        public void handlePageJump(Context context, String uri) {
            Lg.i("handlePageJump " + uri + ": a page of the larger app, not part of the wallet");
        }

        @Override
        public void jumpTo(Context context, Class<?> target) {
            Intent intent = new Intent(extras);
            intent.setClass(context, target);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
