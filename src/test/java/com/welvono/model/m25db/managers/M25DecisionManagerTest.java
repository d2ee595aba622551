package com.welvono.model.m25db.managers;

import com.welvono.common.model.objects.DecisionObject;
import com.welvono.common.model.objects.DecisionTextObject;
import com.welvono.model.m25db.entities.DecisionEntity;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class M25DecisionManagerTest {
    @Test
    void decisionGoesToEntityAndBack() throws Exception {
        DecisionObject d = new DecisionObject(List.of(new DecisionTextObject("Ритм синусовый", 1, 2, 1),
                new DecisionTextObject("ЭОС не отклонена", 0, 0, 2)), new Date(1_700_000_000_000L), 1, 0, 3);
        d.setAuthor("Петров");
        d.setEds(new byte[]{1, 2});
        d.setEdsCert(new byte[]{3});
        d.setHr(72);
        d.setQtsf(401.5);
        d.setElAxisDirection(2);
        Map<Object, Object> cache = new HashMap<>();
        DecisionEntity entity = M25DecisionManager.toEntity(d, cache);
        assertSame(entity, cache.get(d));
        entity.setId(BigInteger.TEN);

        DecisionObject back = M25DecisionManager.toCommonObject(entity);
        assertEquals(10L, back.getId());
        assertEquals(2, back.getDecision().size());
        DecisionTextObject first = back.getDecision().get(0);
        assertEquals(List.of("Ритм синусовый", 1, 2, 1), List.of(first.getText(), first.getStyle(), first.getAlignment(), first.getRow()));
        assertEquals("ЭОС не отклонена", back.getDecision().get(1).getText());
        assertEquals(d.getDecisionDate(), back.getDecisionDate());
        assertEquals(List.of(1, 0, 3), List.of(back.getIsNetwork(), back.getCito(), back.getVersion()));
        assertEquals("Петров", back.getAuthor());
        assertArrayEquals(new byte[]{1, 2}, back.getEds());
        assertArrayEquals(new byte[]{3}, back.getEdsCert());
        assertEquals(72, back.getHr());
        assertEquals(401.5, back.getQtsf());
        assertEquals(2, back.getElAxisDirection());
    }
}
