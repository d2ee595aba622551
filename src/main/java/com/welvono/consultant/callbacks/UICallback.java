package com.welvono.consultant.callbacks;

public interface UICallback {
    /**
     * Message mode codes. Note that ERROR_MODE is 0, below INFO and WARNING.
     */
    int INFO_MODE = 1;
    int WARNING_MODE = 2;
    int ERROR_MODE = 0;

    /**
     * @implNote Реализация обязана происходить <b>в EDT</b>.
     */
    @RequiresEDT
    void showProgressDialog(String title, int maximum, Runnable cancelAction);

    /**
     * @implNote Реализация обязана происходить <b>в EDT</b>.
     */
    @RequiresEDT
    void addProgressIteration();

    /**
     * @implNote Реализация обязана происходить <b>в EDT</b>.
     */
    @RequiresEDT
    void closeProgressDialog();
}
