package com.zalbemex.frogvpnfree.network;

import f.g0;

import h.x.f_2;
import h.x.t;

public interface ProxyApi {
    /**
     * The parameters go in under the names id and locale.
     */
    @f_2("proxy2")
    h.b<g0> fetchProxy(@t("id") String id, @t("locale") String locale);
}
