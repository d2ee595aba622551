package com.welvono.common.model;

import com.welvono.common.model.objects.PatientObject;
import com.welvono.common.model.objects.StudyObject;
import com.welvono.common.model.objects.StudyServerIdObject;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Storage for patients, studies and their per-server send state. Lookups complete through futures,
 * while writes, the last study id and the task count are returned directly.
 */
public interface Database {

    CompletableFuture<PatientObject> getPatientByStudyId(long studyId);

    CompletableFuture<PatientObject> getPatientByServerId(long studyId, String serverName);

    /**
     * Находит всех пациентов, которые имеют неотправленные исследования
     *
     * @param serverName имя сервера, на который отнравляем
     */
    CompletableFuture<List<PatientObject>> findPatientsWithUnsentStudies(String serverName);

    /**
     * Находит все неотправленные исследования в указанный период
     * Если не указывать один из периодов(или два периода) получаем все неотправленные исследования
     *
     * @param from       - с указанного времени в секундах
     * @param to         - до указанного времени в секундах
     * @param serverName имя сервера, на который отправляем
     */
    CompletableFuture<List<StudyObject>> findUnsentStudies(String serverName, Long from, Long to);

    /**
     * Производит поиск пациентов в БД по фильтру
     *
     * @param lastName   - фамилия пациента
     * @param firstName  -имя пациента
     * @param middleName - отчество пациента
     * @param birthDate  - дата рождения пациента
     */
    CompletableFuture<List<PatientObject>> findPatients(String lastName, String firstName, String middleName, long birthDate, int size);

    /**
     * Both bounds are boxed and may be passed as null.
     */
    CompletableFuture<List<StudyObject>> findStudiesInPeriod(Long timeA, Long timeB);

    /**
     * Находит исследование по времени его добавления в базу в секундах
     */
    CompletableFuture<StudyObject> findStudyByDatetime(Long datetime);

    CompletableFuture<StudyObject> findStudyByServerId(Long idServerArchive, String serverName);

    /**
     * Every in-progress lookup is scoped to one server name.
     */
    CompletableFuture<List<StudyServerIdObject>> findAllStudyServerIdsInProgress(String serverName);

    CompletableFuture<List<StudyServerIdObject>> findStudyServerIdsInProgressByStudyIds(List<Long> listId, String serverName);

    CompletableFuture<StudyServerIdObject> findStudyServerIdInProgressByStudyId(Long id, String serverName);

    long getLastStudyId();

    /**
     * Writes return nothing, so the caller gets no completion signal or result from them.
     */
    void writeStudyServerId(StudyServerIdObject studyServerId);

    void writePatient(PatientObject patientObject);

    void writeStudy(StudyObject studyObject);

    int getTasksCount();

}
