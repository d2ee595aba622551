package com.lanvetro.esnprinter.ECGPrinter.data;

import org.junit.jupiter.api.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;

class OleDateTest {

    /** Days since 1899-12-30 (local time) both ways; the UTC timestamp's whole days are those since 1899-12-30 to today in UTC. */
    @Test
    void convertsDaysSince18991230BothWays() throws Exception {
        Date date = new SimpleDateFormat("dd.MM.yyyy HH:mm").parse("01.01.1900 18:00");
        OleDate oleDate = new OleDate();
        oleDate.SetDateTime(date);
        assertEquals(date, new OleDate(2.75).asDate());
        assertEquals(date, oleDate.GetDateTime());
        assertEquals(ChronoUnit.DAYS.between(LocalDate.of(1899, 12, 30), LocalDate.now(ZoneOffset.UTC)),
                (long) OleDate.UTCCurrentTimestamp());
    }
}
