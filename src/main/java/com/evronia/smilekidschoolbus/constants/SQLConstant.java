/*
 * Collects the SQLite database name and version, the table and column names, and the CREATE TABLE
 * statements built from them. Each statement is concatenated from the same name constants that
 * queries can use, so a column renamed here changes both at once. "IF NOT EXISTS" makes running a
 * statement again harmless when the table is already there. The nested PHOTO class groups the
 * names and statements for the two photo tables.
 */
package com.evronia.smilekidschoolbus.constants;

public class SQLConstant {

    // Declare Select all from table
    public static final String SELECT_ALL_FROM = " SELECT * FROM ";
    /**
     * Keyword fragments carry their own spaces so they can be concatenated directly, e.g.
     * SELECT_ALL_FROM + TABLE_USER gives " SELECT * FROM USER_INFO".
     */
    public static final String SELECT = " SELECT ";
    public static final String FROM = " FROM ";
    /**
     * Deletes rows but keeps the table, e.g. DROP_DATA + TABLE_USER gives "delete from USER_INFO".
     */
    public static final String DROP_DATA = "delete from ";
    public static final String WHERE = " WHERE ";

    // Name and version
    public static final String DB_NAME = "SchoolBus";
    public static final int DB_VERSION = 2;

    /**
     * Used as the last column of USER_INFO.
     */
    public static final String CREATE_DATE = "CreateDate";
    // -------- [USER_INFO] --------//
    public static final String TABLE_USER = "USER_INFO";
    /**
     * Declared INTEGER PRIMARY KEY NOT NULL in CREATE_TABLE_USER, so in SQLite it is the table's
     * rowid and must be unique.
     */
    public static final String USER_ID = "UserID";
    public static final String PHONE = "Phone";
    public static final String PASSWORD = "Password";
    public static final String FIRST_NAME = "FirstName";
    public static final String LAST_NAME = "LastName";
    public static final String EMAIL = "Email";

    // Createe Table
    public static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USER
            + " ("
            + USER_ID
            + " INTEGER PRIMARY KEY NOT NULL ,"
            + PHONE
            + " TEXT,"
            + PASSWORD
            + " TEXT ,"
            + FIRST_NAME
            + " TEXT,"
            + LAST_NAME
            + " TEXT ,"
            + EMAIL
            + " TEXT ,"
            + CREATE_DATE + " TEXT);";
    // -------- [USER_INFO] --------//


    // -------- [TEXTWORD] --------//

    public static final String TABLE_TEXT_WORD = "TEXTWORD";

    //column name
    public static final String TEXT_WORD_TEXTWORD_ID = "TextWordID";
    /**
     * Forms the primary key together with TextWordID; CREATE_TABLE_TEXT_WORD spells the first key
     * column "TextwordID", which SQLite matches case-insensitively.
     */
    public static final String TEXT_WORD_LANG_ID = "langID";
    public static final String TEXT_WORD_LANG_TEXT = "langText";
    public static final String TEXT_WORD_LOAD_TIME = "LoadTime";
    public static final String TEXT_WORD_KEYWORD = "langName";
    /**
     * Declared without a type in CREATE_TABLE_TEXT_WORD, which SQLite allows.
     */
    public static final String TEXT_WORD_PRIVILEGE_ID = "privilegeID";

    // Create Table
    public static final String CREATE_TABLE_TEXT_WORD = "CREATE TABLE IF NOT EXISTS "
            + TABLE_TEXT_WORD
            + " ("
            + TEXT_WORD_TEXTWORD_ID
            + " INTEGER NOT NULL, "
            + TEXT_WORD_LANG_ID
            + " INTEGER, "
            + TEXT_WORD_LANG_TEXT
            + " TEXT, "
            + TEXT_WORD_LOAD_TIME
            + " TEXT, "
            + TEXT_WORD_KEYWORD
            + " TEXT, "
            + TEXT_WORD_PRIVILEGE_ID
            + ", PRIMARY KEY("
            + "TextwordID"
            + "," + TEXT_WORD_LANG_ID + ")" + ");";
// ****************************** PHOTO TABLE *********************************
    public class PHOTO {

        //******** PHOTO_PATH SQL***********//

        public static final String TABLE_PHOTO_PATH = "PHOTO_PATH";

        //column name
        public static final String PERSONPAY_ID = "PersonPayID";
        /**
         * PHOTO_PATH's key is PersonPayID, PersonReceiveID, VolumeID and FileID together, so a row
         * repeating all four is rejected.
         */
        public static final String PERSONRECEIVE_ID = "PersonReceiveID";
        public static final String VOLUME_ID = "VolumeID";
        public static final String FILE_ID = "FileID";
        public static final String FILE_DATE = "FileDate";
        public static final String FILE_TIME = "FileTime";
        public static final String FOLDER_ID = "FolderID";
        public static final String FILE_NAME = "FileName";
        /**
         * Every PHOTO_PATH column, this one included, is NOT NULL with no default, so an insert
         * must supply all nine.
         */
        public static final String UPLOAD_STATUS = "UploadStatus";
        // Create Table
        public static final String CREATE_TABLE_PHOTO = "CREATE TABLE IF NOT EXISTS " + TABLE_PHOTO_PATH + " (" + PERSONPAY_ID + " STRING NOT NULL ," + PERSONRECEIVE_ID + " STRING NOT NULL ," + VOLUME_ID + " STRING NOT NULL ," + FILE_ID
                + " INT NOT NULL ," + FILE_DATE + " VARCHAR NOT NULL ," + FILE_TIME + " VARCHAR NOT NULL ,"
                + FOLDER_ID + " INT NOT NULL ," + FILE_NAME + " VARCHAR NOT NULL ,"
                + UPLOAD_STATUS + " TINYINT NOT NULL ,"
                + "PRIMARY KEY(" + PERSONPAY_ID + "," + PERSONRECEIVE_ID + "," + VOLUME_ID + "," + FILE_ID + ")" + ");";

        //******** PHOTO_PIC_PATH SQL*********//
        public static final String TABLE_PHOTO_PIC_PATH = "PHOTO_PIC_PATH";
        //column name
        public static final String PHOTO_PATH_ID = "PhotoPathId";
        /**
         * CREATE_TABLE_PHOTO_PATH creates the table named by TABLE_PHOTO_PIC_PATH; the PHOTO_PATH
         * table itself comes from CREATE_TABLE_PHOTO.
         */
        public static final String PHOTO_PATH_NAME = "PhotoPathName";

        // Create Table
        public static final String CREATE_TABLE_PHOTO_PATH = "CREATE TABLE IF NOT EXISTS " + TABLE_PHOTO_PIC_PATH + " (  " + PHOTO_PATH_ID + " BIGINT PRIMARY KEY NOT NULL  ," + PHOTO_PATH_NAME + " VARCHAR NOT NULL  )";

    }
}
