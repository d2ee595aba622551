package com.welvono.network.integration.ecp;

public class EcpDoctor {
    /**
     * ECP doctor ID
     */
    private final Long id;
    /**
     * ECP doctor first name
     */
    private final String firstName;
    /**
     * ECP doctor last name
     */
    private final String lastName;
    /**
     * ECP doctor patronymic
     */
    private final String patronymic;
    /**
     * ECP doctor snils
     */
    private final String snils;

    public EcpDoctor(Long id, String firstName, String lastName, String patronymic, String snils) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.patronymic = patronymic;
        this.snils = snils;
    }

    /**
     * get ECP doctor ID
     * @return ECP doctor ID
     */
    public Long getId() {
        return id;
    }

    /**
     * get ECP doctor first name
     * @return first name
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * get ECP doctor last name
     * @return last name
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * get ECP doctor patronymic
     * @return patronymic
     */
    public String getPatronymic() {
        return patronymic;
    }

    /**
     * get ECP doctor snils
     * @return snils
     */
    public String getSnils() {
        return snils;
    }
}
