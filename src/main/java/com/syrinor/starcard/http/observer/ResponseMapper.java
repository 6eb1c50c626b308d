package com.syrinor.starcard.http.observer;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.syrinor.starcard.entities.RespondInfo;

/**
 * A flatMap step: a code of 0 or more passes the data to transform, and a negative code passes its
 * code and message on, so the observer reports the server's failure.
 */
public abstract class ResponseMapper<T, R> implements Function<RespondInfo<T>,
        Observable<RespondInfo<R>>> {

    @Override
    public Observable<RespondInfo<R>> apply(RespondInfo<T> holder) throws Exception {
        return mapResponse(holder);
    }

    public Observable<RespondInfo<R>> mapResponse(RespondInfo<T> holder) throws Exception {
        if (holder.getCode() >= 0) {
            return transform(holder.getData());
        }
        RespondInfo<R> failure = new RespondInfo<>();
        failure.setCode(holder.getCode());
        failure.setMsg(holder.getMsg());
        return Observable.just(failure);
    }

    protected abstract Observable<RespondInfo<R>> transform(T data);
}
