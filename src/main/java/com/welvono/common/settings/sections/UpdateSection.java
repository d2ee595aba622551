/*
 * Holds the update-check settings: four boolean switches, a frequency code and three strings, each
 * with a setter that stores the argument as given and a getter that returns it, plus copy() for a
 * duplicate. Nothing here ties the switches to one another or to the strings.
 */
package com.welvono.common.settings.sections;

public class UpdateSection {
    /**
     * Codes 0 to 3 for updatingFreq, whose default is UPDATE_FREQUENCY_EVERY_DAY, that is 1.
     */
    public static final int UPDATE_FREQUENCY_EVERY_LAUNCH = 0;
    public static final int UPDATE_FREQUENCY_EVERY_DAY = 1;
    public static final int UPDATE_FREQUENCY_EVERY_WEEK = 2;
    public static final int UPDATE_FREQUENCY_EVERY_MONTH = 3;

    //проверять обновления
    private boolean updateChecking = false;

    //при проверке обновлений проверять наличие обновлений на сервере
    private boolean serverChecking = true;

    //при проверке обновлений проверять наличие обновлений в сетевой папке
    private boolean networkFolderChecking = false;

    //перекачивать архив на комьепьютер
    private boolean redownloadArchive = true;

    //частота поиска обновлений (одна из констант UPDATE_FREQUENCY_*)
    private int updatingFreq = UPDATE_FREQUENCY_EVERY_DAY;

    /**
     * Start as empty strings, so their getters return non-null text until a setter stores
     * something else.
     */
    private String networkDesk = "";
    private String userName = "";
    private String password = "";

    public UpdateSection() {}

    public UpdateSection copy() {
        final UpdateSection copyOfUpdateSection = new UpdateSection();

        copyOfUpdateSection.updateChecking = updateChecking;
        copyOfUpdateSection.serverChecking = serverChecking;
        copyOfUpdateSection.networkFolderChecking = networkFolderChecking;
        copyOfUpdateSection.redownloadArchive = redownloadArchive;
        copyOfUpdateSection.updatingFreq = updatingFreq;
        // Each new String(...) builds a separate String object with the same characters; if a
        // setter has stored null, this constructor throws NullPointerException and copy() does not
        // return.
        copyOfUpdateSection.networkDesk = new String(networkDesk);
        copyOfUpdateSection.userName = new String(userName);
        copyOfUpdateSection.password = new String(password);

        return copyOfUpdateSection;
    }

    public void setUpdateChecking(final boolean updateChecking) {
        this.updateChecking = updateChecking;
    }

    public void setServerChecking(final boolean serverChecking) {
        this.serverChecking = serverChecking;
    }

    public void setNetworkFolderChecking(final boolean networkFolderChecking) {
        this.networkFolderChecking = networkFolderChecking;
    }

    public void setRedownloadArchive(final boolean redownloadArchive) {
        this.redownloadArchive = redownloadArchive;
    }

    /**
     * Stores any int; a value outside 0 to 3, such as 7, is kept even though no constant names it.
     */
    public void setUpdatingFreq(final int updatingFreq) {
        this.updatingFreq = updatingFreq;
    }

    /**
     * Keeps the reference as passed, null included.
     */
    public void setNetworkDesk(final String networkDesk) {
        this.networkDesk = networkDesk;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public boolean isUpdateChecking() {
        return updateChecking;
    }

    public boolean isServerChecking() {
        return serverChecking;
    }

    public boolean isNetworkFolderChecking() {
        return networkFolderChecking;
    }

    public boolean isRedownloadArchive() {
        return redownloadArchive;
    }

    /**
     * Returns the stored code, 1 on a fresh instance.
     */
    public int getUpdatingFreq() {
        return updatingFreq;
    }

    public String getNetworkDesk() {
        return networkDesk;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Returns the stored reference itself; the field starts as an empty string.
     */
    public String getPassword() {
        return password;
    }
}
