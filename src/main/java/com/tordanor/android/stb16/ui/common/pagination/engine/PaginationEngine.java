/*
 * Turns load requests from a DataLoader into a stream of fetched pages, with retries.
 * getPagingObservable merges the configured start offsets with offsets reported by the loader and
 * drops repeats. On a background executor it maps each offset to a page fetched through DoRequest,
 * retrying failed fetches. The subscriber from createSubscriber hands each page to a DataKeeper
 * and to DoRequest and tells the loader that the load finished. The plannedRequests set is shared:
 * offsets are recorded as they are fetched, later load events for them are ignored, and the set is
 * emptied on each new subscription.
 */
package com.tordanor.android.stb16.ui.common.pagination.engine;

import android.support.annotation.Nullable;
import android.util.Log;

import com.tordanor.android.core.AppTordanor;
import com.tordanor.android.core.network.OnResponseListener;
import com.tordanor.android.core.network.TordanorServerException;
import com.tordanor.android.core.ui.common.pagination.DataKeeper;
import com.tordanor.android.core.ui.common.pagination.DataLoader;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class PaginationEngine<T> {

    /**
     * Retries allowed after the first failure, so a single offset is fetched at most four times.
     */
    private static final int MAX_ATTEMPTS_TO_RETRY_LOADING = 3;
    public static final String PAG = "pag";
    private DataLoader dataLoader;
    private PagingListener<T> pagingListener;
    private DoRequest<T> doRequest;
    private int retryCount = MAX_ATTEMPTS_TO_RETRY_LOADING;
    /**
     * Offsets already passed to onNextPage; the loader listener reads it to skip repeated load
     * events, and subscribing to the data-loader observable clears it.
     */
    private HashSet<Integer> plannedRequests = new HashSet<>();


    public PaginationEngine(final AppTordanor appTordanor, DataLoader dataLoader, DoRequest<T> doRequest, int limitOnPage) {
        this.dataLoader = dataLoader;
        this.doRequest = doRequest;

        pagingListener = new PagingListener<T>() {
            @Override
            public Observable<T> onNextPage(final int offset) {
                Observable<T> observable;
                plannedRequests.add(offset);
                Log.d(PAG, "onNextPage offset " + offset + " plannedRequests " + plannedRequests.size() + " plannedRequests " + plannedRequests + " limitOnPage " + limitOnPage);
                try {
                    final T content = doRequest.doRequest(appTordanor, offset, limitOnPage);
                    observable = Observable.defer(new Func0<Observable<T>>() {
                        @Override
                        public Observable<T> call() {
                            Log.d(PAG, "just normal offset " + offset);
                            return Observable.just(content);
                        }
                    });
                } catch (IOException | TordanorServerException e) {
                    observable = Observable.error(e);
                }
                return observable;
            }
        };
    }

    /**
     * Offsets emitted as soon as the paging stream is subscribed; with the four-argument
     * constructor it stays empty, and then nothing loads until the DataLoader reports an offset.
     */
    private Set<Integer> startPositions = new HashSet<>();

    public PaginationEngine(final AppTordanor appTordanor, DataLoader dataLoader, DoRequest<T> doRequest, int limitOnPage, int startPosition) {
        this(appTordanor, dataLoader, doRequest, limitOnPage);
        startPositions.clear();
        startPositions.add(startPosition);
    }

    public PaginationEngine(final AppTordanor appTordanor, DataLoader dataLoader, DoRequest<T> doRequest, int limitOnPage, List<Integer> startPositions) {
        this(appTordanor, dataLoader, doRequest, limitOnPage);
        this.startPositions.clear();
        for (Integer startPosition : startPositions) {
            this.startPositions.add(startPosition);
        }
    }

    /**
     * Only onNext and onCompleted call loadFinish; onError just passes the throwable to
     * doRequest.error.
     */
    public Subscriber<T> createSubscriber(final DataKeeper<T> adapter) {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
                Log.d(PAG, "onCompleted ");
                dataLoader.loadFinish();
            }

            @Override
            public void onError(Throwable e) {
                Log.e(PAG, "onError " + e);
                doRequest.error(e);
            }

            @Override
            public void onNext(T result) {
                adapter.addMediaData(result);
                doRequest.response(result);
                dataLoader.loadFinish();
            }
        };
    }


    /**
     * Offsets are buffered without limit, produced on the main thread, and deduplicated for the
     * whole life of the subscription. They are then moved to the background executor, where
     * switchMap performs the fetch. switchMap unsubscribes from the previous page's observable
     * when a newer offset arrives, and an error that outlasts all retries ends the entire stream.
     */
    public Observable<T> getPagingObservable() {
        Observable<Integer> scrollObservable = getDataLoaderObservable()
                .onBackpressureBuffer(Integer.MAX_VALUE)
                .subscribeOn(AndroidSchedulers.mainThread())
                .distinct()
                .observeOn(Schedulers.from(BackgroundExecutor.getSafeBackgroundExecutor()));

        return scrollObservable
                .switchMap(new Func1<Integer, Observable<? extends T>>() {
                    @Override
                    public Observable<? extends T> call(final Integer offset) {

                        Log.d("keeper", " switchMap " + offset);

                        // The first try is attempt 0, and up to retryCount retries are allowed.
                        return getPagingObservable(
                                pagingListener,
                                pagingListener.onNextPage(offset),
                                0,
                                offset,
                                retryCount);
                    }
                });
    }

    private Observable<Integer> getDataLoaderObservable() {

        Observable.OnSubscribe<Integer> onSubscribe = new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(final Subscriber<? super Integer> subscriber) {
                Log.d(PAG, " create DataLoader.OnLoadListener ");
                DataLoader.OnLoadListener onLoadListener = new DataLoader.OnLoadListener() {
                    @Override
                    public void OnLoadEvent(int offset) {
                        // Events are dropped after unsubscribe and for offsets that onNextPage has
                        // already recorded.
                        if (!subscriber.isUnsubscribed()) {
                            if (!plannedRequests.contains(offset)) {
                                Log.d(PAG, " OnLoadEvent " + offset);
                                subscriber.onNext(offset);
                            }
                        }
                    }
                };
                // Clearing here lets a fresh subscription request offsets that an earlier
                // subscription already fetched.
                plannedRequests.clear();
                dataLoader.addOnLoadListener(onLoadListener);

                final DataLoader.OnLoadListener finalOnLoadListener = onLoadListener;
                Action0 action0 = new Action0() {
                    @Override
                    public void call() {
                        Log.d("keeper", " Action0 call");
                        dataLoader.removeOnLoadListener(finalOnLoadListener);
                    }
                };

                // Unsubscribing removes the listener from the DataLoader, so load events stop
                // reaching this stream.
                Subscription subscription = Subscriptions.create(action0);
                subscriber.add(subscription);

                // Start positions bypass the plannedRequests check and are emitted synchronously
                // during subscription.
                for (Integer startPosition : startPositions) {
                    subscriber.onNext(startPosition);
                }
            }
        };

        return Observable.create(onSubscribe);
    }

    /**
     * Retries by recursion: on error, onNextPage is called again for the same offset with the
     * attempt number plus one. With retryCount 3, the failures of attempts 0, 1 and 2 each trigger
     * a retry, and the failure of attempt 3 is passed on as the error, so there are four fetches
     * in total.
     */
    private Observable<T> getPagingObservable(final PagingListener<T> listener,
                                              final Observable<T> observable,
                                              final int numberOfAttemptToRetry,
                                              final int offset,
                                              final int retryCount) {
        return observable.onErrorResumeNext(
                new Func1<Throwable, Observable<? extends T>>() {
                    @Override
                    public Observable<? extends T> call(Throwable throwable) {
                        Log.d("keeper", " onErrorResumeNext " + throwable.getMessage());
                        return numberOfAttemptToRetry < retryCount ? getPagingObservable(
                                listener,
                                listener.onNextPage(offset),
                                numberOfAttemptToRetry + 1,
                                offset,
                                retryCount) : Observable.<T>error(throwable);
                    }
                });
    }

    /**
     * Supplies the actual page fetch and receives its outcome; doRequest may run several times for
     * one offset when a fetch is retried.
     */
    public interface DoRequest<T> {
        @Nullable
        OnResponseListener getOnResponseListener();

        T doRequest(AppTordanor appTordanor, int offset, int limit)
                throws IOException, TordanorServerException;

        void error(Throwable error);

        void response(T result);
    }
}
