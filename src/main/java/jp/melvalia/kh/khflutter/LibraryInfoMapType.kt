/*
 * Gson TypeToken subclass that keeps the Map of String to LibraryInfo lists type at runtime.
 */
package jp.melvalia.kh.khflutter

import com.google.gson.reflect.TypeToken

internal class LibraryInfoMapType : TypeToken<Map<String, List<LibraryInfo>>>()
