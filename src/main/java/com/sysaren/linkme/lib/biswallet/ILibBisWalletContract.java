package com.sysaren.linkme.lib.biswallet;

/**
 * Wallet-wide state shared between screens: whether the next "finish" of a pay result should
 * close the wallet and open its main page.
 */
public interface ILibBisWalletContract {

    boolean isFinish();

    void setFinish(boolean finish);

    class Factory {
        private static final ILibBisWalletContract INSTANCE = new ILibBisWalletContract() {
            private volatile boolean finish;

            @Override
            public boolean isFinish() {
                return finish;
            }

            @Override
            public void setFinish(boolean finish) {
                this.finish = finish;
            }
        };

        public static ILibBisWalletContract getSingleInstance() {
            return INSTANCE;
        }
    }
}
