package com.welvono.common.model.objects;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class PairTest {
    @Test
    void cacheKeyMatchesByIdAndClass() {
        Map<Object, String> cache = new HashMap<>();
        cache.put(new Pair<>(5L, String.class), "area");
        assertEquals("area", cache.get(new Pair<>(5L, String.class)));
        assertNull(cache.get(new Pair<>(5L, Integer.class)));
        assertNull(cache.get(new Pair<>(6L, String.class)));
    }
}
