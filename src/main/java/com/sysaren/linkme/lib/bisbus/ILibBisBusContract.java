package com.sysaren.linkme.lib.bisbus;

import com.sysaren.linkme.lib.bisbus.entity.BusEvent;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app-wide event bus. Every subscriber of {@link #toObservable()} receives the events sent
 * after it subscribed, on the thread that sent them.
 */
public interface ILibBisBusContract {

    Observable<BusEvent> toObservable();

    void send(BusEvent event);

    final class Factory {

        private static final ILibBisBusContract INSTANCE = new RxBus();

        private Factory() {
        }

        public static ILibBisBusContract getSingleInstance() {
            return INSTANCE;
        }
    }

    /**
     * A PublishSubject, serialized so that events sent from several threads reach each
     * subscriber one at a time.
     */
    final class RxBus implements ILibBisBusContract {

        private final Subject<BusEvent, BusEvent> subject =
                new SerializedSubject<>(PublishSubject.<BusEvent>create());

        @Override
        public Observable<BusEvent> toObservable() {
            return subject.asObservable();
        }

        @Override
        public void send(BusEvent event) {
            if (event != null) {
                subject.onNext(event);
            }
        }
    }
}
