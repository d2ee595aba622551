package com.lanvetro.esnprinter.ECGPrinter.data;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * OLE Automation date: days since 1899-12-30 00:00 as a double, the fraction being the time of day.
 * Local time, except UTCCurrentTimestamp.
 */
public class OleDate {

    private static final LocalDateTime EPOCH = LocalDateTime.of(1899, 12, 30, 0, 0);
    private static final double MS_PER_DAY = 86400000.0;

    private double value;

    public OleDate() {
    }

    public OleDate(double value) {
        this.value = value;
    }

    public void SetDateTime(Date date) {
        LocalDateTime local = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
        value = Duration.between(EPOCH, local).toMillis() / MS_PER_DAY;
    }

    public Date GetDateTime() {
        LocalDateTime local = EPOCH.plus(Math.round(value * MS_PER_DAY), ChronoUnit.MILLIS);
        return Date.from(local.atZone(ZoneId.systemDefault()).toInstant());
    }

    public Date asDate() {
        return GetDateTime();
    }

    /** Current UTC time as an OLE date (25569.0 = 1970-01-01). */
    public static double UTCCurrentTimestamp() {
        return System.currentTimeMillis() / MS_PER_DAY + 25569.0;
    }
}
