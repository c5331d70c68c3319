package com.zalbemex.frogvpnfree.network;

import f.g0;

import h.x.f_2;
import h.x.s;

public interface CatalogApi {
    @f_2("cat-live.json")
    h.b<g0> fetchCatalog();

    /**
     * The path is marked encoded, so callers must escape it themselves.
     */
    @f_2("{path}")
    h.b<g0> fetchPath(@s(encoded = true, value = "path") String path);
}
