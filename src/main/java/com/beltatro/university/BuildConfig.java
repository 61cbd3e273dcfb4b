package com.beltatro.university;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "it.easystaff.uniupo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "uniupo";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "2.10";
}
