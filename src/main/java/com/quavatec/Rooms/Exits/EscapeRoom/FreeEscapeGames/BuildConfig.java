package com.quavatec.Rooms.Exits.EscapeRoom.FreeEscapeGames;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quavatec.Rooms.Exits.EscapeRoom.FreeEscapeGames";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3075;
  public static final String VERSION_NAME = "2.16.0";
}
