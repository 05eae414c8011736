package com.melrizo.player.util;

import com.melrizo.player.vo.EsperInfo;

import io.reactivex.Observable;

/**
 * Esper is an outside device-management service, reached through its agent on managed devices.
 * This stand-in has no agent: it answers the Esper info it was configured with, and nothing
 * (an empty stream) when it has none.
 */
public class EsperApi {
    private final EsperInfo info;

    public EsperApi() {
        this(null);
    }

    public EsperApi(EsperInfo info) {
        this.info = info;
    }

    public Observable<EsperInfo> getEsperInfo() {
        // The empty stream completes without an item, so subscribers get only onComplete.
        return info != null ? Observable.just(info) : Observable.empty();
    }
}
