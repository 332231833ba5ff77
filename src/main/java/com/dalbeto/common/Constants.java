package com.dalbeto.common;

public class Constants {
    /**
     * Empty, so DataBaseHelper keeps the database in the app's default location.
     */
    public static final String DATABASE_DIRECTORY_PATH = "";
}
