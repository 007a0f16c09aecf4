package com.lorvevel.liblogdump.onlinedump;

import java.util.ArrayList;

/** A list of logged items. */
public class LoggerList<T> extends ArrayList<T> {
}
