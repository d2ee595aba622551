/*
 * A plain data holder for an expert's state on top of Item: processed count, status, role, queue
 * and work-mode settings, extra text, a standby flag and online and offline timestamps. Each field
 * has a getter and a setter that do no checks.
 */
package com.welvono.network.cgm.items;

import java.util.Date;

public class ExpertItem extends Item{
    /**
     * Named status values 0, 1 and 2; nothing in this class ties them to status, and setStatus
     * accepts any int.
     */
    public static final int offline = 0;
    public static final int online = 1;
    public static final int onlineBusy = 2;


    /**
     * All int fields default to 0, which matches offline; standBy defaults to false, and extra and
     * the dates default to null.
     */
    private int ProcessedCount;
    private int status;
    private int role;
    private int processQueue;
    private int workMode;
    private int processQueueItemsToStart;
    private String extra;
    private boolean standBy;
    /**
     * Dates are stored and returned as the same objects passed in, so a caller that changes one
     * also changes this item's value.
     */
    private Date onlineStatusTimestamp;
    private Date offlineStatusTimestamp;


    public int getProcessedCount() {
        return ProcessedCount;
    }

    public int getStatus() {
        return status;
    }

    public int getRole() {
        return role;
    }

    public int getProcessQueue() {
        return processQueue;
    }

    public int getWorkMode() {
        return workMode;
    }

    public int getProcessQueueItemsToStart() {
        return processQueueItemsToStart;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isStandBy() {
        return standBy;
    }

    public Date getOnlineStatusTimestamp() {
        return onlineStatusTimestamp;
    }

    public Date getOfflineStatusTimestamp() {
        return offlineStatusTimestamp;
    }


    public void setProcessedCount(int ProcessedCount) {
        this.ProcessedCount = ProcessedCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setProcessQueue(int processQueue) {
        this.processQueue = processQueue;
    }

    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public void setProcessQueueItemsToStart(int processQueueItemsToStart) {
        this.processQueueItemsToStart = processQueueItemsToStart;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setStandBy(boolean standBy) {
        this.standBy = standBy;
    }

    public void setOnlineStatusTimestamp(Date onlineStatusTimestamp) {
        this.onlineStatusTimestamp = onlineStatusTimestamp;
    }

    public void setOfflineStatusTimestamp(Date offlineStatusTimestamp) {
        this.offlineStatusTimestamp = offlineStatusTimestamp;
    }
}
