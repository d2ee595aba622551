package com.welvono.model.m25db.utils;

import com.welvono.model.m25db.entities.DecisionEntity;
import com.welvono.model.m25db.entities.DiagnosisEntity;
import com.welvono.model.m25db.entities.ECGEntity;
import com.welvono.model.m25db.entities.ECGFileEntity;
import com.welvono.model.m25db.entities.MedAddressEntity;
import com.welvono.model.m25db.entities.MedPersonalEntity;
import com.welvono.model.m25db.entities.PatientEntity;
import com.welvono.model.m25db.entities.ServerPatientIdEntity;
import com.welvono.model.m25db.entities.ServerStudyIdEntity;
import com.welvono.model.m25db.entities.StudyCacheEntity;
import com.welvono.model.m25db.entities.StudyEntity;
import com.welvono.model.m25db.entities.StudyParametersEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.hibernate.SessionFactory;
import org.hibernate.boot.Metadata;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaValidator;
import org.hibernate.tool.schema.spi.SchemaManagementException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Класс для настройки подключения и работы с базой данных
 */

public class M25HibernateUtil {
    /**
     * Built once and reused. It is reset to null by shutdown and replaced by setEmptyDb, so a
     * changed dbPath takes effect only after one of those calls.
     */
    private static SessionFactory sessionFactory;

    /**
     * Read once and shared by loadProperties and setDBPath.
     */
    private static Properties properties;
    private static String dbPath;

    private final static Logger logger = LoggerFactory.getLogger(M25HibernateUtil.class);

    /**
     * Keeps the last result of checkFreeSpace. M25SessionSingleton compares against it to spot a
     * change of state.
     */
    private static int freeSpaceStatus = 0;

    // возможные состояния свободного места
    public static final int FREE_SPACE_IS_ENOUGH = 0;
    /**
     * Set when free space is below 500 MiB but not below 100 MiB.
     */
    public static final int FREE_SPACE_IS_NOT_ENOUGH = 1;
    /**
     * Set when free space is below 100 MiB.
     */
    public static final int FREE_SPACE_IS_CRITICAL = 2;

    public static int getFreeSpaceStatus() {
        return freeSpaceStatus;
    }

    /**
     * Проверяет свободное место на диске.
     * @return (0) - места достаточно, (1) - места на исходе, (2) - места критически мало.
     */
    public static int checkFreeSpace() {
        // dbPath must be set first by loadProperties or setDBPath, because new File(null) throws
        // NullPointerException.
        File db  = new File(dbPath);
        // The path is made absolute before free space is measured.
        db = new File(db.getAbsolutePath());

        long freeSpace = 0;

        // If the database file is missing, freeSpace stays 0 and the status becomes CRITICAL.
        if(db.exists()) {
            // Free space is measured on the partition that holds the database file.
            freeSpace =  db.getFreeSpace();
        }

        // This converts bytes to MiB. For example, 524288000 bytes gives 500, which counts as
        // ENOUGH because the tests are strict "less than".
        freeSpace = freeSpace / 1024 / 1024;

        if(freeSpace < 100) freeSpaceStatus = FREE_SPACE_IS_CRITICAL;
        else if(freeSpace < 500) freeSpaceStatus = FREE_SPACE_IS_NOT_ENOUGH;
        else freeSpaceStatus = FREE_SPACE_IS_ENOUGH;

        return freeSpaceStatus;
    }

    /**
     * Загрузка свойств приложения из файла properties/databases.properties.
     * Получение пути, по которому находится рабочая база данных приложения (локальная).
     * @throws FileNotFoundException - если база данных не найдена.
     * */


    public static void loadProperties() throws FileNotFoundException {
        if (properties == null) {
            properties = new Properties();

            try (InputStream in = M25HibernateUtil.class.getClassLoader().getResourceAsStream("properties/databases.properties")) {
                properties.load(in);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }

        // dbPath is reset to db.local on every call, replacing any path set by setDBPath.
        dbPath = properties.getProperty("db.local");

        File db = new File(dbPath);
        // dbPath is already assigned here, so it keeps the missing path after the exception.
        if(!db.exists()) throw new FileNotFoundException("\u0411\u0430\u0437\u0430 \u0434\u0430\u043d\u043d\u044b\u0445 \u043f\u0440\u043e\u0433\u0440\u0430\u043c\u043c\u044b \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430 \u0432 \u0440\u0430\u0431\u043e\u0447\u0435\u0439 \u0434\u0438\u0440\u0435\u043a\u0442\u043e\u0440\u0438\u0438: " + properties.getProperty("db.local") + "!");
    }

    /**
     * Создание пула потоков для рабочей базы данных по текущему пути dbPath.
     *
     * @return - возвращает пул потоков для рабочей базы данных.
     */
    public static SessionFactory getSessionFactory() {

        if (sessionFactory == null) {
            Configuration configuration = new Configuration();

            configuration.configure("config/m25hibernate.cfg.xml");
            // This URL replaces the one in the config file and points the factory at dbPath.
            configuration.setProperty("hibernate.connection.url", "jdbc:sqlite:" + dbPath);

            sessionFactory = configuration.buildSessionFactory();
        }

        return sessionFactory;
    }

    /**
     * Сохранение резервной копии текущей базы данных в папку backups
     * и создание пула потоков для пустой базы данных.
     */
    public static SessionFactory setEmptyDb() throws IOException {
        // The current factory is closed before the file is copied, so the copy is not taken while
        // its connections are still open.
        if(sessionFactory != null && sessionFactory.isOpen()) sessionFactory.close();
        File oldDb = new File(dbPath);

        if(oldDb.exists()) {
            // hh is the 12-hour field, so two backups made twelve hours apart at the same clock
            // time get the same name.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy-hh-mm-ss");
            // The backups folder sits next to the database file.
            File cfDir = new File(new File(dbPath).getAbsoluteFile().getParentFile().getPath() + "/backups");
            if(!cfDir.exists()) {
                // A failed mkdir is only logged; the copy below then throws IOException.
                if(!cfDir.mkdir()) logger.error("! Can't create " + cfDir.getPath() + "directory !");
            }
            File backup = new File(cfDir.getPath() + "/backup" + sdf.format(new Date()) + ".db");

            // Passing true keeps the source file's last-modified time on the backup.
            if(oldDb.exists()) FileUtils.copyFile(oldDb, backup, true);
        }

        Configuration configuration = new Configuration();
        configuration.configure("config/m25hibernate.cfg.xml");
        // The new database is built at dbPath. create builds the schema now and keeps it when
        // this factory is closed.
        configuration.setProperty("hibernate.connection.url", "jdbc:sqlite:" + dbPath);
        configuration.setProperty("hibernate.hbm2ddl.auto", "create");
        sessionFactory = configuration.buildSessionFactory();

        return sessionFactory;
    }

    /**
     * Валидация базы данных. Проверка связности отображения в базе данных
     * с отображением, определенным в классах сущностей
     */
    public static void validateSchema() throws SchemaManagementException {
        Configuration configuration = new Configuration();
        configuration.configure("config/m25hibernate.cfg.xml");
        configuration.setProperty("hibernate.connection.url", "jdbc:sqlite:" + dbPath);

        // The registry is destroyed in the finally block below, even when validation throws.
        final StandardServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder().applySettings(configuration.getProperties()).build();

        // Only these entity classes are checked, so a new entity must be added here to be
        // validated.
        Metadata metadata = new MetadataSources(serviceRegistry)
                .addAnnotatedClass(DiagnosisEntity.class)
                .addAnnotatedClass(DecisionEntity.class)
                .addAnnotatedClass(ECGEntity.class)
                .addAnnotatedClass(ECGFileEntity.class)
                .addAnnotatedClass(MedAddressEntity.class)
                .addAnnotatedClass(MedPersonalEntity.class)
                .addAnnotatedClass(PatientEntity.class)
                .addAnnotatedClass(ServerPatientIdEntity.class)
                .addAnnotatedClass(ServerStudyIdEntity.class)
                .addAnnotatedClass(StudyCacheEntity.class)
                .addAnnotatedClass(StudyEntity.class)
                .addAnnotatedClass(StudyParametersEntity.class)
                .buildMetadata();

        try {
            final SchemaValidator schemaValidator = new SchemaValidator();
            // Throws SchemaManagementException when tables or columns do not match the entity
            // mappings.
            schemaValidator.validate(metadata, serviceRegistry);
        } finally {
            StandardServiceRegistryBuilder.destroy(serviceRegistry);
        }
    }

    /**
     * Установка пути, по которому находится рабочая база данных приложения (локальная).
     * @throws FileNotFoundException - если база данных не найдена.
     * */


    public static void setDBPath(String path) throws FileNotFoundException {
        if (properties == null) {
            properties = new Properties();

            try (InputStream in = M25HibernateUtil.class.getClassLoader().getResourceAsStream("properties/databases.properties")) {
                properties.load(in);
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
            }
        }

        // An empty path selects db.local. A null path throws NullPointerException.
        if (!path.equals("")) {
            if (!new File(path).exists()) {
                // dbPath falls back to db.local before throwing, so it never keeps a missing path.
                dbPath = properties.getProperty("db.local");
                throw new FileNotFoundException("\u0411\u0430\u0437\u0430 \u0434\u0430\u043d\u043d\u044b\u0445 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430: " + path + "!");
            } else dbPath = path;
        }
        else dbPath = properties.getProperty("db.local");
    }

    /**
     * Создание пула потоков для импортируемой базы данных.
     *
     * @return - возвращает пул потоков для импортируемой базы данных.
     */
    public static SessionFactory getImportSessionFactory(File db) throws FileNotFoundException {
        // The import file must exist, and its tables are used as they are. The factory is not
        // stored, so the caller must close it.
        if(!db.exists())
            throw new FileNotFoundException("\u0418\u043c\u043f\u043e\u0440\u0442\u0438\u0440\u0443\u0435\u043c\u0430\u044f \u0431\u0430\u0437\u0430 \u0434\u0430\u043d\u043d\u044b\u0445 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430: " +
                    db.getAbsolutePath() + "!");

        Configuration configuration = new Configuration();
        configuration.configure("config/m25hibernate.cfg.xml");
        configuration.setProperty("hibernate.connection.url", "jdbc:sqlite:" + db.getPath());
        return configuration.buildSessionFactory();
    }

    /**
     * Создание пула потоков для экспорта базы данных.
     *
     * @return - возвращает пул потоков для экспортируемой базы данных.
     */
    public static SessionFactory getExportSessionFactory(String path) {
        Configuration configuration = new Configuration();
        configuration.configure("config/m25hibernate.cfg.xml");
        configuration.setProperty("hibernate.connection.url", "jdbc:sqlite:" + path);
        // create drops and rebuilds the tables at path when the factory is built, so any data
        // already in that file is lost. The caller owns and closes this factory.
        configuration.setProperty("hibernate.hbm2ddl.auto","create");

        return configuration.buildSessionFactory();
    }

    /**
     * Закрытие пула потоков, в конце работы приложения.
     */
    public static void shutdown() {
        if (sessionFactory != null) {
            sessionFactory.close();

            // Set to null so the next getSessionFactory builds a new factory.
            sessionFactory = null;
        }
    }

    public static String getDbPath() {
        return dbPath;
    }
}
